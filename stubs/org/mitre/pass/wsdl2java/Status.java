/*
 * Stand-in for the PASS service's answer (org.mitre.pass.wsdl2java.Status, made by WSDL2Java),
 * which cannot be had: what the server said about a request.
 */
package org.mitre.pass.wsdl2java;

public class Status {

	private String command;
	private String topic;
	private String item_id;
	private String subscription_id;
	private String status_phrase;
	private String status_code;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getSubscription_id() {
		return subscription_id;
	}

	public void setSubscription_id(String subscription_id) {
		this.subscription_id = subscription_id;
	}

	public String getStatus_phrase() {
		return status_phrase;
	}

	public void setStatus_phrase(String status_phrase) {
		this.status_phrase = status_phrase;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}
}
