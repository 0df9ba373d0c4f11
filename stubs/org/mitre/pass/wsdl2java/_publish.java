/*
 * Stand-in for the PASS service's publish request (org.mitre.pass.wsdl2java._publish, made by
 * WSDL2Java), which cannot be had: the items, topic and publisher that PASSPortType.publish sends.
 */
package org.mitre.pass.wsdl2java;

public class _publish {

	private Item[] item;
	private String topic;
	private String publisher_id;

	public Item[] getItem() {
		return item;
	}

	public void setItem(Item[] item) {
		this.item = item;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}
}
