/*
 * Stand-in for the data-integration system's (Q system) tuple, which cannot be had: values of
 * attributes, in the order they were set. Only the members the project calls.
 */
package edu.upenn.cis.qsystem;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IRelation;
import edu.upenn.cis.definitions.ITuple;

import java.util.ArrayList;
import java.util.List;

public class QsTuple implements ITuple {
	private IRelation relation;
	private List<IAttribute> attributes = new ArrayList<IAttribute>();
	private List<Object> values = new ArrayList<Object>();

	public QsTuple(IRelation relation) {
		this.relation = relation;
	}

	/** a result tuple: one value per attribute of the view, names may repeat */
	QsTuple(IRelation relation, List<IAttribute> attributes, Object[] values) {
		this.relation = relation;
		this.attributes.addAll(attributes);
		for (Object v : values)
			this.values.add(v);
	}

	public IRelation getRelation() {
		return relation;
	}

	/** sets the value of the attribute of that name, or adds the attribute at the end */
	public void setAttribute(IAttribute a, Object value) {
		for (int i = 0; i < attributes.size(); i++) {
			if (QsAttribute.sameName(attributes.get(i).getName(), a.getName())) {
				values.set(i, value);
				return;
			}
		}
		attributes.add(a);
		values.add(value);
	}

	/** the value at position i */
	public Object getAttribute(int i) {
		return values.get(i);
	}

	/** the value of that attribute, else of the first one with its name; null if there is none */
	public Object getAttribute(IAttribute a) {
		int i = attributes.indexOf(a);
		for (int j = 0; i < 0 && j < attributes.size(); j++)
			if (QsAttribute.sameName(attributes.get(j).getName(), a.getName()))
				i = j;
		return i < 0 ? null : values.get(i);
	}

	List<IAttribute> getAttributes() {
		return attributes;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < attributes.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(attributes.get(i).getName()).append("=").append(values.get(i));
		}
		return sb.append(")").toString();
	}
}
