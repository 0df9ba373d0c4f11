/*
 * Scores how well a tuple of a left relation matches a tuple of a right relation.
 */
package edu.calvevio.recordlinkage;

import edu.upenn.cis.definitions.ITuple;

public interface IRecordLinkage {
	public IRLRelation getLeftRelation();
	public IRLRelation getRightRelation();
	public double link(ITuple t1, ITuple t2);
}
