/*
 * A relation paired with the ordered list of its attributes used to link tuples.
 */
package edu.calvevio.recordlinkage;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IRelation;

import java.util.List;

public interface IRLRelation {
	public IRelation getRelation();
	public void addLinkAttribute(IAttribute a);
	public List<IAttribute> getLinkAttributes();
}
