/*
 * Holds a relation and a list of link attributes in the order they were added. The getter returns
 * the list itself, so changes made through it affect this object.
 */
package edu.calvevio.recordlinkage;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IRelation;

import java.util.ArrayList;
import java.util.List;

public class RLRelation implements IRLRelation {
	private IRelation relation;
	private List<IAttribute> linkAttributes = new ArrayList<IAttribute>();
	
	public RLRelation(IRelation rel) {
		this.relation = rel;
	}
	
	@Override
	public void addLinkAttribute(IAttribute a) {
		linkAttributes.add(a);
	}

	@Override
	public List<IAttribute> getLinkAttributes() {
		return linkAttributes;
	}

	@Override
	public IRelation getRelation() {
		return relation;
	}

}
