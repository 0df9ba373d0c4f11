/*
 * Compares two tuples on the link attributes of two relations. The i-th left attribute is paired
 * with the i-th right one, and the per-pair equality scores are averaged into a value from 0 to 1.
 */
package edu.calvevio.recordlinkage;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.ITuple;

import java.util.Iterator;
import java.util.List;

/**
 * Scores a tuple pair by exact equality of the values of their link attributes, taken pair by pair.
 */
public class RecordLinkage implements IRecordLinkage {
	private IRLRelation leftRelation;
	private IRLRelation rightRelation;
	
	public RecordLinkage(IRLRelation leftRel, IRLRelation rightRel) {
		this.leftRelation = leftRel;
		this.rightRelation = rightRel;
	}
	
	@Override
	public IRLRelation getLeftRelation() {
		return leftRelation;
	}

	@Override
	public IRLRelation getRightRelation() {
		return rightRelation;
	}

	/**
	 * A null value on either side scores 0.
	 */
	private double eq(Object o1, Object o2) {
		if (o1 != null && o1.equals(o2))
			return 1.0;
		else
			return 0.0;
	}
	
	@Override
	public double link(ITuple t1, ITuple t2) {
		List<IAttribute> l1 = leftRelation.getLinkAttributes(); 
		List<IAttribute> l2 = rightRelation.getLinkAttributes();
		
		// Pairing needs equal attribute counts; on a mismatch a message is printed and the pair
		// scores 0.
		if (l1.size() != l2.size()) {
			System.out.println("Number of attributes in r1 must be = with Number of attributes in r2");
			return 0.0;
		}
		
		Iterator<IAttribute> i1 = l1.iterator();
		Iterator<IAttribute> i2 = l2.iterator();
		
		double result = 0;
		while (i1.hasNext()) {
			IAttribute a1 = i1.next();
			IAttribute a2 = i2.next();
			Object o1 = t1.getAttribute(a1);
			Object o2 = t2.getAttribute(a2);
			result += eq(o1, o2);
		}
		// Example: three pairs with two equal values give 2.0/3 ≈ 0.667. With no link attributes
		// on either side the result is 0.0/0, which is NaN.
		return result / l1.size();
	}
}
