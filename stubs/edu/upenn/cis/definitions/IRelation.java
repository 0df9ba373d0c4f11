/*
 * Stand-in for the data-integration system's (Q system) relation type, which cannot be had.
 * Only the members the project calls.
 */
package edu.upenn.cis.definitions;

import java.util.List;

public interface IRelation {
	public enum RType { RECORD_LINKAGE }

	public String getRelationName();
	public IAttribute getAttribute(String name);
	public List<IAttribute> getAttributeList();
	public void addAttribute(IAttribute a);
}
