/*
 * Stand-in for the agent library's ICL utilities (com.lorsalix.oaa2.icl.IclUtils), which cannot be
 * had: fromString reads the ICL text the project passes (and what the terms above print):
 * functor(args), [lists], Variables, 'quoted text' ('' is a quote) and bare atoms such as
 * fetch-agent-drivers, read as one atom.
 */
package com.lorsalix.oaa2.icl;

import java.util.ArrayList;
import java.util.List;

public class IclUtils {

	/** the first argument is not used */
	public static IclTerm fromString(boolean unused, String text) {
		int[] pos = { 0 };
		IclTerm t = read(text, pos);
		skip(text, pos);
		if (pos[0] != text.length())
			throw new IllegalArgumentException("unexpected text at " + pos[0] + ": " + text);
		return t;
	}

	private static IclTerm read(String s, int[] pos) {
		skip(s, pos);
		if (pos[0] >= s.length())
			throw new IllegalArgumentException("term expected: " + s);
		char c = s.charAt(pos[0]);
		if (c == '[') {
			IclList list = new IclList();
			pos[0]++;
			skip(s, pos);
			if (s.charAt(pos[0]) == ']') {
				pos[0]++;
				return list;
			}
			do {
				list.add(read(s, pos));
			} while (next(s, pos, ','));
			expect(s, pos, ']');
			return list;
		}
		String name;
		boolean quoted = c == '\'';
		if (quoted) {
			StringBuilder sb = new StringBuilder();
			int i = pos[0] + 1;
			while (true) {
				int q = s.indexOf('\'', i);
				if (q < 0)
					throw new IllegalArgumentException("unclosed quote: " + s);
				sb.append(s, i, q);
				if (q + 1 < s.length() && s.charAt(q + 1) == '\'') {
					sb.append('\'');
					i = q + 2;
				}
				else {
					pos[0] = q + 1;
					break;
				}
			}
			name = sb.toString();
		}
		else {
			int i = pos[0];
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.".indexOf(s.charAt(i)) >= 0))
				i++;
			if (i == pos[0])
				throw new IllegalArgumentException("unexpected '" + c + "' at " + i + ": " + s);
			name = s.substring(pos[0], i);
			pos[0] = i;
		}
		skip(s, pos);
		if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
			pos[0]++;
			List<IclTerm> args = new ArrayList<IclTerm>();
			do {
				args.add(read(s, pos));
			} while (next(s, pos, ','));
			expect(s, pos, ')');
			return new IclStruct(name, args.toArray(new IclTerm[args.size()]));
		}
		if (!quoted && (Character.isUpperCase(c) || c == '_'))
			return new IclVar(name);
		return new IclStr(name);
	}

	private static boolean next(String s, int[] pos, char c) {
		skip(s, pos);
		if (pos[0] < s.length() && s.charAt(pos[0]) == c) {
			pos[0]++;
			return true;
		}
		return false;
	}

	private static void expect(String s, int[] pos, char c) {
		if (!next(s, pos, c))
			throw new IllegalArgumentException("'" + c + "' expected at " + pos[0] + ": " + s);
	}

	private static void skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}
}
