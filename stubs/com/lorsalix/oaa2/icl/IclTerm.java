/*
 * Stand-in for the agent library's ICL term (com.lorsalix.oaa2.icl.IclTerm), which cannot be had:
 * the base of the terms below; toString() prints the term as ICL text that IclUtils.fromString
 * reads back.
 */
package com.lorsalix.oaa2.icl;

public abstract class IclTerm {

	/** the ICL text of the term */
	public abstract String toString();
}
