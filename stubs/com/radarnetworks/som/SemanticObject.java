/*
 * Stand-in for Radar Networks' knowledge base object (com.radarnetworks.som.SemanticObject), which
 * cannot be had: a resource of the knowledge base; equal when the URIs are.
 */
package com.radarnetworks.som;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

public class SemanticObject {

	private final Resource resource;

	public SemanticObject(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}

	public String getURI() {
		return resource.getURI();
	}

	public String getLocalName() {
		return resource.getLocalName();
	}

	/** a value of the property: a literal's text or a resource's URI; null if none */
	public Object getSingleValue(String propUri) {
		Statement s = resource.getProperty(resource.getModel().createProperty(propUri));
		if (s == null)
			return null;
		RDFNode o = s.getObject();
		return o.isLiteral() ? o.asLiteral().getLexicalForm() : o.toString();
	}

	public boolean equals(Object o) {
		return o instanceof SemanticObject && ((SemanticObject)o).getURI().equals(getURI());
	}

	public int hashCode() {
		return getURI().hashCode();
	}

	public String toString() {
		return getURI();
	}
}
