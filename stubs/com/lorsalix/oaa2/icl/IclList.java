/*
 * Stand-in for the agent library's ICL list (com.lorsalix.oaa2.icl.IclList), which cannot be had:
 * [term, ...], filled in place by add.
 */
package com.lorsalix.oaa2.icl;

import java.util.ArrayList;
import java.util.List;

public class IclList extends IclTerm {

	private final List<IclTerm> terms = new ArrayList<IclTerm>();

	public IclList() {
	}

	public void add(IclTerm term) {
		terms.add(term);
	}

	public int size() {
		return terms.size();
	}

	public IclTerm getTerm(int i) {
		return terms.get(i);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < terms.size(); i++)
			sb.append(i > 0 ? "," : "").append(terms.get(i));
		return sb.append(']').toString();
	}
}
