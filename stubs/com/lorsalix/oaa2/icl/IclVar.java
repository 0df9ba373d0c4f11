/*
 * Stand-in for the agent library's ICL variable (com.lorsalix.oaa2.icl.IclVar), which cannot be
 * had: an unbound variable; a new one gets a fresh name.
 */
package com.lorsalix.oaa2.icl;

public class IclVar extends IclTerm {

	private static int count;

	private final String name;

	public IclVar() {
		synchronized(IclVar.class) {
			name = "_" + (++count);
		}
	}

	public IclVar(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
