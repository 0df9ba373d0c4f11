/*
 * Stand-in for the data-integration system's (Q system) query result, which cannot be had: the
 * tuples of the view. Only the members the project calls.
 */
package edu.upenn.cis.qsystem;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IResultSet;
import edu.upenn.cis.definitions.ITuple;

import java.util.ArrayList;
import java.util.List;

public class QsResultSet implements IResultSet {
	private QsView view;
	private List<ITuple> tuples;

	QsResultSet(QsView view, List<ITuple> tuples) {
		this.view = view;
		this.tuples = tuples;
	}

	public List<ITuple> getTuples() {
		return tuples;
	}

	/**
	 * The tuples that hold the probe's values, attribute by attribute, matched by name (the probe
	 * relation's own attribute first): null matches null only, numbers match by value. Probe
	 * attributes the view does not have are not compared.
	 */
	public IResultSet getSimilarTuples(ITuple probe) {
		List<IAttribute> attrs = ((QsTuple)probe).getAttributes();
		String relName = probe.getRelation() == null ? null : probe.getRelation().getRelationName();
		int[] pos = new int[attrs.size()];
		for (int i = 0; i < attrs.size(); i++)
			pos[i] = view.position(relName, attrs.get(i).getName());

		List<ITuple> similar = new ArrayList<ITuple>();
		for (ITuple t : tuples) {
			boolean same = true;
			for (int i = 0; i < pos.length && same; i++)
				if (pos[i] >= 0)
					same = QSystem.sameValue(((QsTuple)probe).getAttribute(i), ((QsTuple)t).getAttribute(pos[i]));
			if (same)
				similar.add(t);
		}
		return new QsResultSet(view, similar);
	}

	public String toString() {
		return tuples.size() + " tuples " + view.getAttributeList();
	}
}
