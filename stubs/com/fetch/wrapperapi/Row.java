/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * a row of a markup, holding named items and named lists of rows. Only the members the project
 * calls.
 */
package com.fetch.wrapperapi;

import java.util.LinkedHashMap;

public class Row {

	LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
	LinkedHashMap<String, RowList> lists = new LinkedHashMap<String, RowList>();

	/** the list of that name, made empty when the row has none yet */
	public RowList getList(String name) {
		RowList list = lists.get(name);
		if (list == null) {
			list = new RowList(name);
			lists.put(name, list);
		}
		return list;
	}

	public void setItem(String name, String value) {
		items.put(name, new Item(name, value));
	}

	/** null when the row has no item of that name */
	public Item getItem(String name) {
		return items.get(name);
	}

	public Item[] getItems() {
		return items.values().toArray(new Item[0]);
	}

	public RowList[] getLists() {
		return lists.values().toArray(new RowList[0]);
	}
}
