/*
 * Stand-in for the data-integration system's (Q system) relation, which cannot be had: a named
 * list of attributes (a source table, or a record-linkage function). Only the members the project
 * calls.
 */
package edu.upenn.cis.qsystem;

import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IRelation;

import java.util.ArrayList;
import java.util.List;

public class QsRelation implements IRelation {
	private String name;
	private RType type;
	private int schemaId;
	private boolean finished = false;
	private List<IAttribute> attributes = new ArrayList<IAttribute>();

	public QsRelation(String name) {
		this.name = name;
	}

	public QsRelation(int schemaId, String name, RType type) {
		this.schemaId = schemaId;
		this.name = name;
		this.type = type;
	}

	public String getRelationName() {
		return name;
	}

	/** the attribute of that name (see QsAttribute.sameName), or null */
	public IAttribute getAttribute(String attrName) {
		for (IAttribute a : attributes)
			if (QsAttribute.sameName(a.getName(), attrName))
				return a;
		return null;
	}

	public List<IAttribute> getAttributeList() {
		return attributes;
	}

	public void addAttribute(IAttribute a) {
		if (finished)
			throw new IllegalStateException("relation " + name + " is finished");
		attributes.add(a);
	}

	/** the schema is complete; no more attributes */
	public void markFinished() {
		finished = true;
	}

	public String toString() {
		return name + attributes;
	}
}
