/*
 * Stand-in for the data-integration system's (Q system) attribute, which cannot be had: a named,
 * typed column. Only the members the project calls.
 */
package edu.upenn.cis.qsystem;

import edu.upenn.cis.definitions.IAttribute;

public class QsAttribute implements IAttribute {
	private String name;
	private DataType type;

	public QsAttribute(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return type;
	}

	public String toString() {
		return name + ":" + type;
	}

	/**
	 * Names match case-insensitively with '-' and '_' taken as the same, because a table saved from
	 * the grid has its '-' written as '_'.
	 */
	static boolean sameName(String n1, String n2) {
		return n1.replace('-', '_').equalsIgnoreCase(n2.replace('-', '_'));
	}
}
