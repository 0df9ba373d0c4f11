/*
 * Stand-in for the PASS service's Axis client port (org.mitre.pass.wsdl2java.PASSPortType, made by
 * WSDL2Java), which cannot be had. Only publish: it sends the request as a SOAP message over HTTP
 * through the Axis engine, with the user name and password set on the stub (HTTP Basic) and the
 * stub's properties, and reads the Status from the answer. An unreachable server or a SOAP fault
 * is thrown as an AxisFault.
 */
package org.mitre.pass.wsdl2java;

import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.soap.SOAPElement;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;

public class PASSPortType extends Stub {

	public static final String NS = "urn:PASS";

	public PASSPortType(URL endpoint, javax.xml.rpc.Service service) {
		this.cachedEndpoint = endpoint;
		this.service = service;
	}

	public Status publish(_publish request) throws RemoteException {
		try {
			Call call = _createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			call.setUsername(cachedUsername);
			call.setPassword(cachedPassword);
			for (Enumeration<Object> keys = cachedProperties.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				call.setProperty(key, cachedProperties.get(key));
			}
			call.setSOAPActionURI("publish");

			SOAPBodyElement body = new SOAPBodyElement(NS, "publish");
			body.addChildElement("topic").addTextNode(request.getTopic());
			body.addChildElement("publisher_id").addTextNode(request.getPublisher_id());
			SimpleDateFormat dtg = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			dtg.setTimeZone(TimeZone.getTimeZone("GMT"));
			for (Item item : request.getItem()) {
				SOAPElement i = body.addChildElement("item");
				i.addChildElement("item_id").addTextNode(item.getItem_id());
				i.addChildElement("item_dtg").addTextNode(dtg.format(item.getItem_dtg().getTime()));
				i.addChildElement("item_TTL_secs").addTextNode(item.getItem_TTL_secs().toString());
				MessageElement data = (MessageElement) i.addChildElement("item_data");
				data.addAttribute("", "classification", item.getItem_data().getItem_data_classification().name());
				for (MessageElement any : item.getItem_data().get_any())
					data.addChild(new MessageElement(any.getAsDOM()));
			}

			Vector<?> answer = (Vector<?>) call.invoke(new Object[] { body });
			Status status = new Status();
			for (Iterator<?> it = ((MessageElement) answer.get(0)).getChildElements(); it.hasNext();) {
				MessageElement e = (MessageElement) it.next();
				String v = e.getValue();
				switch (e.getLocalName()) {
				case "command": status.setCommand(v); break;
				case "topic": status.setTopic(v); break;
				case "item_id": status.setItem_id(v); break;
				case "subscription_id": status.setSubscription_id(v); break;
				case "status_phrase": status.setStatus_phrase(v); break;
				case "status_code": status.setStatus_code(v); break;
				}
			}
			return status;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}
}
