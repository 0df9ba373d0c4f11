/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * a named value of a markup row. Only the members the project calls.
 */
package com.fetch.wrapperapi;

public class Item {

	String name;
	String value;

	Item(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
