/*
 * Stand-in for Radar Networks' knowledge base class (com.radarnetworks.som.SemanticClass), which
 * cannot be had: a resource that is an rdfs:Class or has an rdfs:subClassOf.
 */
package com.radarnetworks.som;

import com.hp.hpl.jena.rdf.model.Resource;

public class SemanticClass extends SemanticObject {

	public SemanticClass(Resource resource) {
		super(resource);
	}
}
