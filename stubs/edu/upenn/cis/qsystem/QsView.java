/*
 * Stand-in for the data-integration system's (Q system) integrated view, which cannot be had: the
 * list of (relation, attribute) columns of the view, the base source's first. Only the members
 * the project calls.
 */
package edu.upenn.cis.qsystem;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IRelation;
import edu.upenn.cis.definitions.IViewNodeContext;

import java.util.ArrayList;
import java.util.List;

public class QsView {
	private List<IViewNodeContext> nodes = new ArrayList<IViewNodeContext>();

	public List<IViewNodeContext> getAttributeList() {
		return nodes;
	}

	void add(IRelation r, IAttribute a) {
		for (IViewNodeContext n : nodes)
			if (n.getRelation() == r && n.getAttribute() == a)
				return;
		nodes.add(new Node(r, a));
	}

	/**
	 * Position of the attribute of that name, the one of the named relation if it has one, else
	 * the first in view order; -1 if the view has no attribute of that name.
	 */
	int position(String relName, String attrName) {
		int first = -1;
		for (int i = 0; i < nodes.size(); i++) {
			IViewNodeContext n = nodes.get(i);
			if (!QsAttribute.sameName(n.getAttribute().getName(), attrName))
				continue;
			if (relName != null && n.getRelation().getRelationName().equals(relName))
				return i;
			if (first < 0)
				first = i;
		}
		return first;
	}

	static class Node implements IViewNodeContext {
		private IRelation relation;
		private IAttribute attribute;

		Node(IRelation relation, IAttribute attribute) {
			this.relation = relation;
			this.attribute = attribute;
		}

		public IRelation getRelation() {
			return relation;
		}

		public IAttribute getAttribute() {
			return attribute;
		}

		public String toString() {
			return relation.getRelationName() + "." + attribute.getName();
		}
	}
}
