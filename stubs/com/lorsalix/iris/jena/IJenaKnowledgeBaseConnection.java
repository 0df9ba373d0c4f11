/*
 * Stand-in for the desktop host's Jena connection (com.lorsalix.iris.jena.IJenaKnowledgeBaseConnection),
 * which cannot be had: SPARQL over the knowledge base, the knowledge base's prefixes declared.
 */
package com.lorsalix.iris.jena;

import com.lorsalix.iris.jena.query.IJenaQueryResults;

public interface IJenaKnowledgeBaseConnection {

	IJenaQueryResults runSPARQL(String query);
}
