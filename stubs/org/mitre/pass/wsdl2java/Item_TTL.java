/*
 * Stand-in for the PASS service's time-to-live type (org.mitre.pass.wsdl2java.Item_TTL, made by
 * WSDL2Java), which cannot be had: the seconds an item lives, as text.
 */
package org.mitre.pass.wsdl2java;

public class Item_TTL {

	private String value;

	public Item_TTL(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
