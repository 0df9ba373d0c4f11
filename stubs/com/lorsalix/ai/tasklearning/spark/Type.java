/*
 * Stand-in for the task-learning host's SPARK type interface (com.lorsalix.ai.tasklearning.spark.Type),
 * which cannot be had: the members that the project's PrimTLType implements.
 */
package com.lorsalix.ai.tasklearning.spark;

public interface Type {

	String getName();

	Type getParentType();

	boolean isSubtypeOf(Type type);

	/** the type as it is written in SPARK source */
	String toSource();
}
