/*
 * Stand-in for the agent library's ICL string/atom (com.lorsalix.oaa2.icl.IclStr), which cannot be
 * had. A plain atom prints bare, any other text in single quotes (a quote inside doubled).
 */
package com.lorsalix.oaa2.icl;

public class IclStr extends IclTerm {

	private final String text;

	public IclStr(String text) {
		this.text = text;
	}

	/** the raw text, newlines and all */
	public String toUnquotedString() {
		return text;
	}

	public boolean equals(Object o) {
		return o instanceof IclStr && ((IclStr)o).text.equals(text);
	}

	public int hashCode() {
		return text.hashCode();
	}

	public String toString() {
		if (text.matches("[a-z][A-Za-z0-9_]*"))
			return text;
		return "'" + text.replace("'", "''") + "'";
	}
}
