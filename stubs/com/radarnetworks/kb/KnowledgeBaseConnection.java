/*
 * Stand-in for Radar Networks' knowledge base connection (com.radarnetworks.kb.KnowledgeBaseConnection),
 * which cannot be had: looks up objects and classes by URI or prefixed name (clib:getHotels).
 */
package com.radarnetworks.kb;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.Lock;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.radarnetworks.som.SemanticClass;
import com.radarnetworks.som.SemanticObject;

public class KnowledgeBaseConnection {

	protected final KnowledgeBase kb;

	public KnowledgeBaseConnection(KnowledgeBase kb) {
		this.kb = kb;
	}

	/** the object (a SemanticClass for a class), or null if the knowledge base says nothing of it */
	public SemanticObject get(String uri) {
		Model m = kb.getModel();
		m.enterCriticalSection(Lock.READ);
		try {
			Resource r = m.createResource(m.expandPrefix(uri));
			if (m.contains(r, RDF.type, RDFS.Class) || m.contains(r, RDFS.subClassOf))
				return new SemanticClass(r);
			return m.contains(r, null) ? new SemanticObject(r) : null;
		}
		finally {
			m.leaveCriticalSection();
		}
	}

	/** the class, or null if uri names none */
	public SemanticClass getSemanticClass(String uri) {
		SemanticObject o = get(uri);
		return o instanceof SemanticClass ? (SemanticClass)o : null;
	}
}
