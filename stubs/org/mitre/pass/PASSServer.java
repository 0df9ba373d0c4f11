/*
 * Stand-in for the PASS publish/subscribe server, which cannot be had: an HTTP server (default port
 * 8888, path /PASS) that takes the SOAP publish request sent by org.mitre.pass.wsdl2java.PASSPortType,
 * asks for a user (HTTP Basic, any password), keeps and prints each item (its id, classification
 * and the text of every leaf element of its payload), and answers a Status. A request it cannot
 * read gets a SOAP fault.
 *
 *   java -cp target/classes:$(cat target/classpath.txt) org.mitre.pass.PASSServer [port]
 */
package org.mitre.pass;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PASSServer {

	/** Every item published so far: item_id, classification, then the payload's leaf elements. */
	public static final List<Map<String, String>> items = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		start(port);
		System.out.println("PASS stand-in listening on http://127.0.0.1:" + port + "/PASS");
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/PASS", PASSServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) {
		String answer;
		int code = 200;
		try {
			String user = ex.getRequestHeaders().getFirst("Authorization");
			if (user == null || !user.startsWith("Basic ")) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"PASS\"");
				ex.sendResponseHeaders(401, -1);
				ex.close();
				return;
			}
			user = new String(Base64.getDecoder().decode(user.substring(6)), StandardCharsets.UTF_8).split(":")[0];
			InputStream in = ex.getRequestBody();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(in);
			Element publish = (Element) doc.getElementsByTagNameNS("*", "publish").item(0);
			if (publish == null)
				throw new Exception("no publish request");
			String topic = childText(publish, "topic");
			System.out.println("publish on " + topic + " by " + childText(publish, "publisher_id") + " (user " + user + ")");
			List<String> ids = new ArrayList<String>();
			NodeList list = publish.getElementsByTagNameNS("*", "item");
			for (int i = 0; i < list.getLength(); i++) {
				Element item = (Element) list.item(i);
				Element data = (Element) item.getElementsByTagNameNS("*", "item_data").item(0);
				Map<String, String> kept = new LinkedHashMap<String, String>();
				kept.put("item_id", childText(item, "item_id"));
				kept.put("classification", data.getAttribute("classification"));
				leaves(data, kept);
				items.add(kept);
				ids.add(kept.get("item_id"));
				System.out.println("  item " + kept);
			}
			answer = "<p:publishResponse xmlns:p=\"urn:PASS\"><command>publish</command><topic>" + escape(topic)
					+ "</topic><item_id>" + escape(String.join(" ", ids)) + "</item_id><subscription_id></subscription_id>"
					+ "<status_phrase>" + ids.size() + " items published</status_phrase><status_code>200</status_code></p:publishResponse>";
		} catch (Exception e) {
			code = 500;
			answer = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] out = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + answer
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		try {
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String childText(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName()))
				return n.getTextContent();
		return null;
	}

	/** The text of each element below e that has no child elements, by local name. */
	static void leaves(Element e, Map<String, String> into) {
		boolean leaf = true;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				leaf = false;
				leaves((Element) n, into);
			}
		if (leaf)
			into.put(e.getLocalName(), e.getTextContent());
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
