/*
 * Stand-in for the data-integration system's (Q system) tuple type, which cannot be had.
 * Only the members the project calls.
 */
package edu.upenn.cis.definitions;

public interface ITuple {
	public IRelation getRelation();
	public Object getAttribute(IAttribute a);
}
