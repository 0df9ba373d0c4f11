/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * a named list of rows. Only the members the project calls.
 */
package com.fetch.wrapperapi;

import java.util.ArrayList;

public class RowList {

	String name;
	ArrayList<Row> rows = new ArrayList<Row>();

	RowList(String name) {
		this.name = name;
	}

	/**
	 * The row at that index, made (with any empty rows before it) when the list is shorter; a
	 * negative index adds a new row at the end.
	 */
	public Row getRow(int index) {
		if (index < 0)
			index = rows.size();
		while (rows.size() <= index)
			rows.add(new Row());
		return rows.get(index);
	}

	public int rows() {
		return rows.size();
	}

	public String getName() {
		return name;
	}
}
