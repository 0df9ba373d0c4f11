/*
 * Stand-in for the data-integration system's (Q system) attribute type, which cannot be had.
 * Only the members the project calls.
 */
package edu.upenn.cis.definitions;

public interface IAttribute {
	public enum DataType { STRING, DOUBLE }

	public String getName();
	public DataType getDataType();
}
