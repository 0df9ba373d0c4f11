/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * the extraction rules ExtractionService.learn finds from the examples of a markup. Opaque to the
 * project.
 */
package com.fetch.wrapperapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Rules {

	/** the page the rules were learned on */
	String url;
	/** why nothing was learned; null when the rules were learned */
	String failure;
	/**
	 * Path of the example element of the record column on every record, its record steps without
	 * index (e.g. "/html/body/table/tbody/tr/td[1]"); null for a page holding a single record.
	 */
	String recordPath;
	/** records before this one (in document order) are left out */
	int firstRecord;
	/** item name to the path of its element, for the items of the page */
	LinkedHashMap<String, String> pagePaths = new LinkedHashMap<String, String>();
	/**
	 * Item name to two paths of one record, the record column's element and the item's element;
	 * the TransformationRule between them gives the item on every other record.
	 */
	LinkedHashMap<String, String[]> recordPaths = new LinkedHashMap<String, String[]>();

	/** the item names in column order: "C2" before "C10" */
	ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<String>(pagePaths.keySet());
		names.addAll(recordPaths.keySet());
		names.sort((a, b) -> number(a) - number(b));
		return names;
	}

	static int number(String name) {
		try {
			return Integer.parseInt(name.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
