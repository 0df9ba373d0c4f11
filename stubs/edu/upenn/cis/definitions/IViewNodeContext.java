/*
 * Stand-in for the data-integration system's (Q system) view node: one (relation, attribute)
 * column of the integrated view. Only the members the project calls.
 */
package edu.upenn.cis.definitions;

public interface IViewNodeContext {
	public IRelation getRelation();
	public IAttribute getAttribute();
}
