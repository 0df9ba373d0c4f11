package edu.calvevio.calo.mapping.gui.browser;

import org.dom4j.Document;
import org.dom4j.io.DOMReader;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

/**
 * Turns the HTML of a page into a dom4j document with lower-case tag names and no namespace, so
 * that paths such as "//a" or "/html/body/table/tbody/tr/td" select on it. jsoup does the parsing
 * and mends broken markup the way a browser does (a table gets its tbody).
 */
public class ParserExample {

	public Document getDocument(String html) throws Exception {
		org.jsoup.nodes.Document page = Jsoup.parse(html);
		// without namespaces the element names stay bare
		W3CDom w3c = new W3CDom().namespaceAware(false);
		return new DOMReader().read(w3c.fromJsoup(page));
	}
}
