/*
 * Stand-in for the data-integration system's (Q system) interface, which cannot be had. Only the
 * members the project calls: the database and solver kinds.
 */
package edu.upenn.cis.definitions;

public interface IQInterface {
	public enum DBType { MYSQL }
	public enum SolverType { MOSEK }
}
