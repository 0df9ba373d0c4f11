/*
 * Stand-in for the data-integration system's (Q system) query result type, which cannot be had.
 * Only the members the project calls.
 */
package edu.upenn.cis.definitions;

import java.util.List;

public interface IResultSet {
	public List<ITuple> getTuples();
}
