/*
 * Stand-in for the agent library's ICL compound term (com.lorsalix.oaa2.icl.IclStruct), which
 * cannot be had: functor(arg, ...).
 */
package com.lorsalix.oaa2.icl;

public class IclStruct extends IclTerm {

	private final String functor;
	private final IclTerm[] args;

	public IclStruct(String functor, IclTerm... args) {
		this.functor = functor;
		this.args = args;
	}

	public String getFunctor() {
		return functor;
	}

	public int size() {
		return args.length;
	}

	public IclTerm getTerm(int i) {
		return args[i];
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(new IclStr(functor).toString()).append('(');
		for (int i = 0; i < args.length; i++)
			sb.append(i > 0 ? "," : "").append(args[i]);
		return sb.append(')').toString();
	}
}
