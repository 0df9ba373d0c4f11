/*
 * Learns a string-cleaning rule from one example pair and replays it on other strings. The
 * constructor tries detectors in a fixed order (lower case, upper case, capital first letter, word
 * reorder, two name reversals, prefix trim, fixed-position substring, one-character substitution)
 * and stores the name of the first one that maps before onto after. applyRule dispatches on that
 * name. Several detectors save state in fields that their one-argument counterpart reads later, so
 * applyRule depends on the rule the constructor picked.
 */
package edu.calvevio.calo.mapping.gui.browser.extraction;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CleaningRule {
	
	// This class has a bunch of rules to check for and the method to apply the rule
	
	public boolean rulePossible = false; // it is possible that no rule can be 
	// determined
	String aZ = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String number = "1234567890";
	String before; // before string
	String after; // after string
	/**
	 * Name of the chosen rule; it stays empty when rulePossible is false, so applyRule matches
	 * none of its branches.
	 */
	String rule = "";
	/**
	 * For switchPosition, mapping[i] is the index in the after tokens of the i-th before token.
	 */
	int[] mapping;
	String[] subRule = new String[2];
	int ssSize=-1; // this is the size of the before string
	int ssStartIndex=-1; // this is the start index of the substring
	int ssEndIndex=-1; // this is the end index of the substring
	int frontTrimIndex = -1;
	String frontStuff = "";
	
	public CleaningRule(String inBefore, String inAfter) {
		before = inBefore;
		after = inAfter;
		System.out.println("Init Cleaning Rule");
		rulePossible = true;
		// Order sets precedence: a pair that several detectors accept, such as "abc" to "abc",
		// takes the first one, allLowerCase.
		if (allLowerCase(before, after)) {
			rule = "allLowerCase";			
		}
		else if (allUpperCase(before, after)) {
			rule = "allUpperCase";
		}
		else if (capitalFirst(before, after)) {
			rule = "capitalFirst";
		}				
		else if (switchPosition(before, after)) {
			rule = "switchPosition";
		}
		else if (nameReverse1(before, after)) {
			rule = "nameReverse1";
		}
		else if (nameReverse2(before, after)) {
			rule = "nameReverse2";
		}		
		else if (frontTrim(before, after)) {
			rule = "frontTrim";
		}		
		else if (substringEqLength(before, after)) {
			rule = "substringEqualLength";
		}
		else if (substitution(before, after)) {
			rule = "substitution";
		}
		else {
			rulePossible = false;
		}		
		
		if (rulePossible) {
			System.out.println("Rule is " + rule);
		}
		else {
			System.out.println("Rule is not possible");
		}
		
	}
	
	public String applyRule(String in) {
		// Returned as is when the rule name matches no branch, which happens when no rule was
		// found.
		String result = "    ";
		
		if (rule.equals("allLowerCase")) {
			result = allLowerCase(in);
		}
		else if (rule.equals("allUpperCase")) {
			result = allUpperCase(in);			
		}
		else if (rule.equals("capitalFirst")) {
			result = capitalFirst(in);			
		}
		else if (rule.equals("substitution")) {
			result = substitution(in);			
		}
		else if (rule.equals("switchPosition")) {
			result = switchPosition(in);			
		}		
		else if (rule.equals("nameReverse1")) {
			result = nameReverse1(in);			
		}
		else if (rule.equals("nameReverse2")) {
			result = nameReverse2(in);			
		}		
		else if (rule.equals("substringEqualLength")) {
			result = substringEqLength(in);			
		}
		else if (rule.equals("frontTrim")) {
			result = frontTrim(in);			
		}
		return result;
	}
	
	/**
	 * Tests only the first occurrence of after; e.g. before "ID: 42" and after "42" give
	 * frontTrimIndex 4 and frontStuff "ID: ".
	 */
	public boolean frontTrim(String before, String after) {
		boolean re = false;
		int index = before.indexOf(after);
		if (index != -1) {
			if (before.substring(index).equals(after)) {
				re = true;
				frontTrimIndex = index;
				frontStuff = before.substring(0, index);
			}
		}
		return re;
	}
	
	public String frontTrim(String in) {
		String re = "";
		// Cuts at the saved index only if the input begins with the same prefix text, so "ID: 7"
		// gives "7"; other inputs come back unchanged.
		if (in.indexOf(frontStuff) == 0) {
			re = in.substring(frontTrimIndex);
		}
		else {
			re = in;
		}
		return re;
	}
	
	/**
	 * Reached only after frontTrim failed, it accepts after anywhere inside before; e.g.
	 * "AB-12-XY" with "12" records start 3, end 5 and size 8.
	 */
	public boolean substringEqLength(String before, String after) {
		boolean re = false;
		ssStartIndex = before.indexOf(after);
		if (ssStartIndex != -1) {
			ssSize = before.length();
			ssEndIndex = ssStartIndex + after.length();
			re = true;
		}
		return re;
	}
	
	public String substringEqLength(String in) {
		String result = "";
		// Only inputs of exactly the example's length are cut at the same positions, so "CD-34-ZW"
		// gives "34"; any other length yields an empty result.
		if (in.length() == ssSize)
			result = in.substring(ssStartIndex, ssEndIndex);
		return result;
	}
	
	public String allLowerCase(String in) {
		String re = in.toLowerCase();
		return re;
	}
	public boolean allLowerCase(String before, String after) {
		boolean good = false;
		if (before.toLowerCase().equals(after)) {
			good = true;
		}
		return good;
	}	
	public String allUpperCase(String in) {
		String re = in.toUpperCase();
		return re;
	}
	public boolean allUpperCase(String before, String after) {
		boolean good = false;
		if (before.toUpperCase().equals(after)) {
			good = true;
		}
		return good;
	}	
	public String capitalFirst(String in) {
		String re = "";
		// Empty input stays empty.
		if (in.length() <= 1) {
			re = in.toUpperCase();
		}
		else {
			re = in.substring(0,1).toUpperCase() + in.substring(1);
		}
		return re;
	}
	public boolean capitalFirst(String before, String after) {
		boolean good = false;
		String check = capitalFirst(before);
		if (check.equals(after)) {
			good = true;
		}
		return good;
	}	
	// single character substitution for string of eq lenght
	public String substitution(String in) {
		String re = "";
		
		// Example: with subRule "-" to "/", the input "a-b-c" gives "a/b/c".
		re = in.replace(subRule[0], subRule[1]);
		
		return re;
	}
	public boolean substitution(String before, String after) {
		// Every differing position must hold the same character pair: "a-b-c" to "a/b/c" records
		// "-" to "/", while "a-b.c" to "a/b/c" fails.
		boolean good = before.length() == after.length();
		subRule[0] = "";
		subRule[1] = "";
		boolean uninit = true;
		
		if (before.length() == after.length()) {
			for (int i=0; i<before.length(); i++) {
				String be = before.charAt(i)+"";
				String af = after.charAt(i)+"";
				if (!be.equals(af)) {                    
					if (uninit) {
						uninit = false;
						subRule[0] = be;
						subRule[1] = af;
					}
					else {
						// not uninitiated so we check if part of the rule
						if (!(subRule[0].equals(be) && subRule[1].equals(af))) {
							good = false;
							break;
						}						
					}
				}
			}
		}
		return good;
	}	
	public String switchPosition(String in) {
		String re = "";
		// An input whose whitespace token count differs from the example's is returned unchanged;
		// otherwise token i goes to slot mapping[i], and mapping {1,0} turns "Smith John" into
		// "John Smith".
		ArrayList map1 = breakToken(in);
		String[] position = new String[mapping.length];
		if (map1.size() != mapping.length)
			return in;
		for (int i=0; i<mapping.length; i++) {
			position[mapping[i]] = (String)map1.get(i);
		}
		for (int i=0; i<position.length; i++) {
			re += position[i] + " ";
		}
		re = re.substring(0, re.length()-1);
		return re;
	}		
	public boolean switchPosition(String before, String after) {
		boolean good = true;
		ArrayList map1 = breakToken(before);
		ArrayList map2 = breakToken(after);
		// Both strings need the same number of tokens, at least two. indexNotTaken stops two equal
		// before tokens from claiming one slot, and any token left at -1 fails the rule.
		if (map1.size() == map2.size()) {
			if (map1.size() < 2) {
				// rule probably wouldn't apply here
				good = false;
				return good;
			}
			mapping = new int[map1.size()];
			for (int i=0; i<mapping.length; i++) {
				mapping[i] = -1;
			}
			for (int i=0; i<map1.size(); i++) {
				String val1 = (String)map1.get(i);
				for (int j=0; j<map2.size(); j++) {
					String val2 = (String)map2.get(j);
					if (val1.equals(val2)) {
						if (indexNotTaken(j)) {
							mapping[i] = j;
						}
					}
				}
			}
			
			for (int i=0; i<mapping.length; i++) {
				if (mapping[i] == -1) {
					good = false;
				}
			}
		}
		else {
			good = false;
		}
		return good;
	}
	
	/**
	 * Scans the whole mapping array, so each check costs one pass over the tokens.
	 */
	public boolean indexNotTaken(int in) {
		boolean re = true;
		for (int i=0; i<mapping.length; i++) {
			if (mapping[i] == in) {
				re = false;
			}
		}
		return re;
	}
	
	public String nameReverse1(String in) {
		String re = in;
		try {
			// Splits at the first comma and swaps the trimmed halves, e.g. "Last, First" becomes
			// "First Last"; without a comma the input is returned unchanged.
			int index = in.indexOf(",");
			if (index != -1) {
				String front = in.substring(0, index);
				front = front.trim();
				String back = in.substring(index+1);
				back = back.trim();
				re = back + " " + front;
			}
		} catch (Exception e) { }
		return re;
	}
	public boolean nameReverse1(String before, String after) {
		boolean good = false;
		String check = nameReverse1(before);
		if (check.equals(after)) {
			good = true;
		}
		return good;
	}
	
	/**
	 * "first middle last" becomes "last, first middle"; under two tokens gives "".
	 */
	public String nameReverse2(String in) {
		String re = "";
		StringTokenizer st = new StringTokenizer(in);
		ArrayList tkList = new ArrayList();
		while (st.hasMoreTokens()) {
			tkList.add(st.nextToken());
		}
		if (tkList.size() >= 2) {
			String front = (String)tkList.get(tkList.size()-1);
			re = front + ", ";
			for (int i=0; i<(tkList.size()-1); i++) {
				re += tkList.get(i) + " ";
			}
		}		
	// The trim removes the trailing space that the loop leaves.
	return re.trim();
	}
	
	public boolean nameReverse2(String before, String after) {
		boolean good = false;
		String check = nameReverse2(before);
		if (check.equals(after)) {
			good = true;
		}
		return good;
	}	
	
	/**
	 * Uses StringTokenizer's default whitespace delimiters, so runs of whitespace count as one
	 * break and no token is ever empty.
	 */
	public ArrayList breakToken(String in) {
		ArrayList re = new ArrayList();
		StringTokenizer st = new StringTokenizer(in);
		while (st.hasMoreTokens()) {
			re.add(st.nextToken());
		}
		
		return re;
	}
}
