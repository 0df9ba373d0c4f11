/*
 * Stand-in for Radar Networks' knowledge base (com.radarnetworks.kb.KnowledgeBase), which cannot
 * be had: held in a Jena model, whose prefixes also name the knowledge base's namespaces.
 */
package com.radarnetworks.kb;

import com.hp.hpl.jena.rdf.model.Model;

public class KnowledgeBase {

	private final Model model;

	public KnowledgeBase(Model model) {
		this.model = model;
	}

	public Model getModel() {
		return model;
	}
}
