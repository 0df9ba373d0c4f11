/*
 * Stand-in for the desktop host's Jena knowledge base connection, which cannot be had: the
 * connection the example host's object store hands out; SPARQL runs through Jena ARQ with the
 * knowledge base's prefixes (rdfs:, tasks:, ...) declared before the query.
 */
package com.lorsalix.iris.jena;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.shared.Lock;
import com.lorsalix.iris.jena.query.IJenaQueryResults;
import com.radarnetworks.kb.KnowledgeBase;
import com.radarnetworks.kb.KnowledgeBaseConnection;
import com.radarnetworks.som.SemanticObject;

public class JenaKnowledgeBaseConnection extends KnowledgeBaseConnection implements IJenaKnowledgeBaseConnection {

	public JenaKnowledgeBaseConnection(KnowledgeBase kb) {
		super(kb);
	}

	public IJenaQueryResults runSPARQL(String query) {
		Model m = kb.getModel();
		StringBuilder sparql = new StringBuilder();
		for (Map.Entry<String, String> p : m.getNsPrefixMap().entrySet())
			sparql.append("PREFIX ").append(p.getKey()).append(": <").append(p.getValue()).append(">\n");
		final List<QuerySolution> rows = new ArrayList<QuerySolution>();
		m.enterCriticalSection(Lock.READ);
		try {
			QueryExecution exec = QueryExecutionFactory.create(sparql.append(query).toString(), m);
			for (ResultSet rs = exec.execSelect(); rs.hasNext();)
				rows.add(rs.next());
			exec.close();
		}
		finally {
			m.leaveCriticalSection();
		}
		return new IJenaQueryResults() {
			private int row = -1;

			public boolean next() {
				return ++row < rows.size();
			}

			public SemanticObject getSemanticObject(String var) {
				RDFNode n = rows.get(row).get(var);
				return n != null && n.isURIResource() ? get(n.asResource().getURI()) : null;
			}
		};
	}
}
