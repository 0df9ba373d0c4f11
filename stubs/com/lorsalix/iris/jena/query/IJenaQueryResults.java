/*
 * Stand-in for the desktop host's SPARQL results (com.lorsalix.iris.jena.query.IJenaQueryResults),
 * which cannot be had: a cursor over the rows; next() moves to the next row.
 */
package com.lorsalix.iris.jena.query;

import com.radarnetworks.som.SemanticObject;

public interface IJenaQueryResults {

	boolean next();

	/** the object bound to var in the current row, or null */
	SemanticObject getSemanticObject(String var);
}
