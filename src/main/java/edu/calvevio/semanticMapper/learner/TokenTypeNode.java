/*
 * Builds one static tree of token-type names rooted at TOP and answers whether a token belongs to
 * a given type. The static initializer adds each node under a parent found by name through
 * getNode, then attaches a test object to most nodes. satisfiesTokenType runs a node's test, which
 * calls isType with either a StalkerToken type code or one of the length-refined codes defined
 * here. specializes walks parent links, getType maps a node back to a code, and getTopDownIterator
 * lists parents before children; the string predicates other than isTop, and initializeType, never
 * touch the tree.
 */
package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.tokenizer.IStalkerTokenTypes;
import edu.calvevio.semanticMapper.tokenizer.IToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * TokenTypeNode: Node of a tree that represents the token type hierarchy used with StalkerToken.
 *
 */

public class TokenTypeNode implements IToken
{
	/**
	 * Set only from string literals, because helpGetNode and getType compare it by reference with
	 * ==.
	 */
	private String name; //name of token type
	/**
	 * Null only for the TOP node; specializes stops climbing when it reaches null.
	 */
	private TokenTypeNode parent; //reference to parent node
	/**
	 * Public and mutable; the order children are added here fixes the order of getNode matches and
	 * of the preorder listing.
	 */
	public List<TokenTypeNode> children; //list of children of this node

	// per-node test used by satisfiesTokenType()
	private TokenTypeTest testInstance;

	/**
	 * Codes at or below 64 are handed to StalkerToken.isType; codes above it are the
	 * length-refined types handled in isType. It is not final, so it must stay declared before the
	 * constants that add to it.
	 */
	private static int typeBase = 8*8;

	//typecodes for older token classes defined in StalkerToken
	//constants for new token subcodes
	public static final int S_TYPE_1DIGIT = typeBase + 1;
	/**
	 * Worked values: 1DIGIT..6DIGIT are 65..70 and 1UPPER..3UPPER are 71..73. isType depends on
	 * each run being contiguous, since it derives the required length as type minus the first code
	 * of the run plus one.
	 */
	public static final int S_TYPE_2DIGIT = typeBase + 2; 
	public static final int S_TYPE_3DIGIT = typeBase + 3;
	public static final int S_TYPE_4DIGIT = typeBase + 4;
	public static final int S_TYPE_5DIGIT = typeBase + 5;
	public static final int S_TYPE_6DIGIT = typeBase + 6;
	public static final int S_TYPE_1UPPER = typeBase + 7;
	public static final int S_TYPE_2UPPER = typeBase + 8;
	public static final int S_TYPE_3UPPER = typeBase + 9;
	/**
	 * Equals the highest refined code, 73, not a count starting from zero.
	 */
	public static final int sTotalTypes = typeBase + 9;
    
	/**
	 * A non-static inner class, so every anonymous subclass needs an enclosing TokenTypeNode
	 * instance to be created.
	 */
	protected class TokenTypeTest {
	    public boolean testTokenType(IToken token) {
	    	// Reached only through an instance that does not override this; every adaptor built in
	    	// initializeTokenTestAdaptors overrides it.
	    	System.out.println("This shouldn't be called.");
	    	return false;
	    }
	}
	
	/**
	 * Static fields initialize in textual order, so this root must be created above the static
	 * block that hangs nodes under it.
	 */
	private static TokenTypeNode topNode = new TokenTypeNode("TOP");

	public static double alpha = 0.05;
    
	//set up type hierarchy
	//if you add new token types, you should modify TokenTypeNode.isType()
	static
	{
		// Each parent must be added before its children, otherwise addNode prints an error and
		// drops the child. LOWERCASE, UPPERCASE and FIRSTNAME get no test adaptor below, so
		// satisfiesTokenType is false for them.
		addNode("ALPHANUM","TOP");
		addNode("ALPHA","ALPHANUM");
		addNode("NUMBER","ALPHANUM");
		addNode("CAPS","ALPHA");
		addNode("LOWERCASE","ALPHA");
		addNode("UPPERCASE","ALPHA");
		addNode("ALLCAPS","ALPHA");
		addNode("PUNCT","TOP");
		addNode("HTMLTAG","TOP");
		addNode("OPENTAG","HTMLTAG");
		addNode("CLOSETAG","HTMLTAG");
		addNode("1DIGIT","NUMBER");
		addNode("2DIGIT","NUMBER");
		addNode("3DIGIT","NUMBER");
		addNode("4DIGIT","NUMBER");
		addNode("5DIGIT","NUMBER");
		addNode("6DIGIT","NUMBER");
		addNode("1UPPER","ALLCAPS");
		addNode("2UPPER","ALLCAPS");
		addNode("3UPPER","ALLCAPS");
		addNode("FIRSTNAME","CAPS");

		// Runs after every addNode call because getNode returns null for a name not yet added, and
		// assigning testInstance on null would throw NullPointerException.
		topNode.initializeTokenTestAdaptors();
	}
    
	private TokenTypeNode(String aName)
	{
		name = aName;
		children = new ArrayList<TokenTypeNode>();
	}
    
	/**
	 * Compares against the prefixed toString form, so isNamed("|TTN|ALPHA") is true while
	 * isNamed("ALPHA") is false.
	 */
	boolean isNamed(String s)
	{
    	  return s.equals(toString());
	}
    
	public String getText()
	{
    	  return name;
	}
    
    
    //returns the name of the token prefixed with "|TTN|"
	public String toString()
	{
    	  return "|TTN|" + name;
	}
    
	public String getName()
	{
    	  return name;
	}
    
	//add a new node with the given name
	private static void addNode(String name, String parentName)
	{
    	  TokenTypeNode newNode = new TokenTypeNode(name);
    	  
    	  // A name missing from the tree leaves the new node unattached, and it is never reachable
    	  // afterwards.
    	  newNode.parent = getNode(parentName);
    	  
    	  if(newNode.parent == null)
    	  {
    		  System.err.println("Can't find a TokenTypeNode named " + parentName);
    		  return;
    	  }
    
    	  newNode.parent.children.add(newNode);
	}
    
	/**
	 * Depth-first search from the root; returns null when no node has that exact name reference.
	 */
	public static TokenTypeNode getNode(String name)
	{
    	  return topNode.helpGetNode(name); 
	}
    
	//returns tokenTypeNode entry with given name
	private TokenTypeNode helpGetNode(String nodeName)
	{
		if(name == nodeName) return this; //compares references -- names must be interned literals
		
		if(children == null) return null;
    	
		Iterator<TokenTypeNode> it = children.iterator();
		TokenTypeNode matchNode;
		
		while(it.hasNext())
		{
			// Children are searched in insertion order and the first match found is returned.
			matchNode = it.next().helpGetNode(nodeName);
			
			if(matchNode != null) return matchNode;
		}
		
		return null;
	}
    
    //@returns whether this tokentype is more specialized than given type
	public boolean specializes(TokenTypeNode ttn) {
		if (ttn == null)
			return false;

		if (parent == ttn) {
			return true;
		} else {
			return parent != null && parent.specializes(ttn);
		}
	}
    
	/**
	 * Gives the same answers as specializes, with the root's null parent handled as its own
	 * branch.
	 */
	public boolean specializes2(TokenTypeNode ttn) {
		if (ttn == null) return false;
		if (parent == ttn) {
			return true;
		} else if (parent == null) {
			return false;
		} else {
			return parent.specializes2(ttn);
		}
	}
	
	
	/**
	 * Several names share one code, for example ALPHA and LOWERCASE, so the mapping cannot be
	 * inverted. TOP, FIRSTNAME and any name not listed return -1.
	 */
	public int getType()
	{
    	  if(name == "ALPHANUM") return IStalkerTokenTypes.TYPE_ALNUM;
    	  if(name == "ALPHA") return IStalkerTokenTypes.TYPE_ALPHA;
    	  if(name == "CAPS") return IStalkerTokenTypes.TYPE_FIRSTUPPER;
    	  if(name == "LOWERCASE") return IStalkerTokenTypes.TYPE_ALPHA;
    	  if(name == "UPPERCASE") return IStalkerTokenTypes.TYPE_FIRSTUPPER; //subtype of capitalized
    	  if(name == "ALLCAPS") return IStalkerTokenTypes.TYPE_ALLUPPER; //subtype of capitalized

    	  if(name == "NUMBER") return IStalkerTokenTypes.TYPE_DIGITS;
    	  if(name == "PUNCT") return IStalkerTokenTypes.TYPE_SIGN;
    	  if(name == "HTMLTAG") return IStalkerTokenTypes.TYPE_HTMLTAG;
    	  if(name == "OPENTAG") return IStalkerTokenTypes.TYPE_HTMLTAG;
    	  if(name == "CLOSETAG") return IStalkerTokenTypes.TYPE_HTMLTAG;
    	  
    	  if(name == "1DIGIT") return S_TYPE_1DIGIT;
    	  if(name == "2DIGIT") return S_TYPE_2DIGIT;
    	  if(name == "3DIGIT") return S_TYPE_3DIGIT;
    	  if(name == "4DIGIT") return S_TYPE_4DIGIT;
    	  if(name == "5DIGIT") return S_TYPE_5DIGIT;
    	  if(name == "6DIGIT") return S_TYPE_6DIGIT;
    	  if(name == "1UPPER") return S_TYPE_1UPPER;
    	  if(name == "2UPPER") return S_TYPE_2UPPER;
    	  if(name == "3UPPER") return S_TYPE_3UPPER;
    	  
    	  return -1;
	}
    
    
	/**
	 * Returns an iterator over a fresh list, so the tree can change without disturbing an
	 * iteration in progress. The order is TOP, ALPHANUM, ALPHA, CAPS, FIRSTNAME, LOWERCASE,
	 * UPPERCASE, ALLCAPS, 1UPPER..3UPPER, NUMBER, 1DIGIT..6DIGIT, PUNCT, HTMLTAG, OPENTAG,
	 * CLOSETAG.
	 */
	public static Iterator<TokenTypeNode> getTopDownIterator()
	{
		List<TokenTypeNode> nodes = new ArrayList<TokenTypeNode>();
		topNode.fillPreorderList(nodes);
		return nodes.iterator();
	}
    
	//helper method for getTopDownIterator -- preorder traversal starting at 'this'
	private void fillPreorderList(List<TokenTypeNode> nodes)
	{
		nodes.add(this);
    	
    	if(children != null)
    	{
    		Iterator<TokenTypeNode> it = children.iterator();
    		TokenTypeNode child;
    		
    		while(it.hasNext())
    		{
    			child = it.next();
    			child.fillPreorderList(nodes);
    		}
    	}
	}
    
	//
	//type query methods
	// 
    
	public static boolean isTop(String aString)
	{
		// Always false, so the TOP node's test never accepts a token.
		return false;
	}
	
	//return whether string is of given type
	public static boolean isType(int type, IToken token)
	{
	    // The token must be a StalkerToken, since every branch casts it and any other IToken
	    // throws ClassCastException.
	    if(type <= typeBase)
	    {
	    	// ALPHANUM and ALPHA also accept their subtypes
	    	if(type == IStalkerTokenTypes.TYPE_ALNUM)
	    	{
	    		// ALNUM is widened to accept tokens StalkerToken marks as alphabetic, digits,
	    		// first-upper or all-upper; if none of these match it still falls through to the
	    		// plain ALNUM check below.
	    		if(((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_ALPHA) ||
	    		   ((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_DIGITS) ||
	    		   ((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_FIRSTUPPER) ||
	    		   ((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_ALLUPPER))
	    		{ return true; }
	    	}
	    	if(type == IStalkerTokenTypes.TYPE_ALPHA)
	    		if(((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_FIRSTUPPER) ||
	    		   ((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_ALLUPPER))
	    		{ return true; }
	    	// Plain codes, including the literal values passed by the OPENTAG and CLOSETAG
	    	// adaptors, are decided entirely by StalkerToken.
	    	return ((StalkerToken)token).isType(type);
	    }
	    
	    int length = token.getText().length();
	    
	    boolean result = false;
	    
		// Example: type 67 (3DIGIT) requires a digits token of length 67 - 65 + 1 = 3, so "123"
		// passes and "12" fails.
		if(type >= S_TYPE_1DIGIT && type <= S_TYPE_6DIGIT)
		{
			if( ((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_DIGITS)
			    && length == (type - S_TYPE_1DIGIT + 1) )
			{ result = true; }
			else result = false;
		}
		else if(type >= S_TYPE_1UPPER && type <= S_TYPE_3UPPER)
		{
			// Example: type 72 (2UPPER) requires an all-upper token of length 72 - 71 + 1 = 2, so
			// "AB" passes and "ABC" fails.
			if( (((StalkerToken)token).isType(IStalkerTokenTypes.TYPE_ALLUPPER))
			    && length == (type - S_TYPE_1UPPER + 1))
			{ result = true; }
			else result = false;
		}
		else result = false;
		
		return result;
	}

	//reads the words in the file and maps each one to the given type
	public static Hashtable<String,Integer> initializeType(Hashtable ctable, String filename, int type)
	{
		// Splits each line on whitespace and maps every word to the same type value; the ctable
		// argument is not read.
		Hashtable<String,Integer> table = new Hashtable<String,Integer>();
    
		//read in file containing words of given type
		FileReader in = null;
    	
		try { in = new FileReader(filename); }
		catch(FileNotFoundException e)
		{
			System.err.println("File " + filename + " not found!");
		}
		
		BufferedReader input = in == null ? null : new BufferedReader(in);
		// A missing file gives null rather than an empty table, so callers must check before use.
		if(input == null) return null;
    	
		try {
			String aLine = input.readLine();
	    	
			StringTokenizer s1Tokens;

			while(aLine != null)
			{
				//add each new word to table
				//associate value with the same type given...
				s1Tokens = new StringTokenizer(aLine);
				
				while(s1Tokens.hasMoreTokens())
				{
					String s1 = (s1Tokens.nextToken());
					// A repeated word keeps its first entry, which holds the same type anyway.
					if(!table.containsKey(s1))
					{
						table.put(s1, new Integer(type));
					}
				}
				aLine = input.readLine(); //advance
			}
	      // An IOException skips this close and is swallowed, so the words read before the failure
	      // are still returned.
	      input.close();
		}
		catch(IOException e) {};
		
		return table;
    }
    
    public static boolean isLetterOrDigits(String aString)
    {
	    // An empty string has no failing character and returns true.
	    for (int i=0; i<aString.length(); i++) {
	      if (!Character.isLetterOrDigit(aString.charAt(i))) return false;
	    }
	    
	    return true;
    }
  
    public static boolean isNumber(String aString)
    {
    	// Examples: "42" and "3.14" return true, "12." returns false because no digit follows the
    	// point, and "a1" returns false on the first non-digit.
    	boolean found_decimal = false;
    	boolean number_after_decimal = false;
    	
    	for (int i=0; i<aString.length(); i++)
    	{
    		char character = aString.charAt(i);
    		
    		if(Character.isDigit(character))
    		{
    			if(found_decimal) number_after_decimal = true;
    		}
    		else
    		{
    			if(character == '.') found_decimal = true;
    			else return false;
    		}
    	}
    	
    	if(found_decimal && !number_after_decimal) return false;

    	return true;
    }
    
    public static boolean isLetters(String aString)
    {
      for (int i=0; i<aString.length(); i++) {
        if (!Character.isLetter(aString.charAt(i))) return false;
      }
      
      return true;
    }
    
    public static boolean isCapitalized(String aString) 
    {
      // An empty string passes isLetters, so charAt(0) then throws
      // StringIndexOutOfBoundsException.
      if( isLetters(aString) && Character.isUpperCase(aString.charAt(0)) ) {
        return true;
      }
      else return false;
    }
    
    public static boolean isSlash(String aString)
    {
      
      if(aString.equals("/") || aString.equals("\\")) return true;
      else return false;
    }
    
	public static boolean isHTMLTag(String aString)
	{
	  if(aString.startsWith("<") && aString.endsWith(">") )
	    return true;
	  else return false;
	}
	
	public static boolean isOpenHTMLTag(String aString)
	{
	  // "<br>" is an open tag; "</p>" is rejected here but accepted by isCloseHTMLTag.
	  if(aString.startsWith("<") && !aString.startsWith("</")&& aString.endsWith(">") )
	    return true;
	  else return false;
	}
	
	public static boolean isCloseHTMLTag(String aString)
	{
	  if(aString.startsWith("</") && aString.endsWith(">") )
	    return true;
	  else return false;
	}
    
    public static boolean isPunct(String aString)
    {
      // Because isLetterOrDigits("") is true, an empty string is not punctuation, while "a-b" is.
      if(isLetterOrDigits(aString)) { return false; }
      else { return true; } //anything other than letters and digits counts as punctuation
    }
    
    /**
     * Called on topNode so that topNode serves as the enclosing instance each anonymous
     * TokenTypeTest requires.
     */
    private void initializeTokenTestAdaptors() {
    	
    	getNode("TOP").testInstance = new TokenTypeTest() {
    	      public boolean testTokenType(IToken token) {
    	     	 return TokenTypeNode.isTop(token.getText()); 
    	      }
    	};
	    getNode("ALPHANUM").testInstance = new TokenTypeTest() {
	        public boolean testTokenType(IToken token) {
	       	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_ALNUM, token); 
	        }
	  	};
	    getNode("NUMBER").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_DIGITS, token); 
            }
      	};
	    getNode("ALPHA").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_ALPHA, token); 
            }
      	};
	    getNode("CAPS").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_FIRSTUPPER, token); 
            }
      	};
	    getNode("ALLCAPS").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_ALLUPPER, token); 
            }
      	};
	    getNode("PUNCT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_SIGN, token); 
            }
      	};
	    getNode("HTMLTAG").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(IStalkerTokenTypes.TYPE_HTMLTAG, token); 
            }
      	};
	    getNode("OPENTAG").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(16, token); 
            }
      	};
	    getNode("CLOSETAG").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(32, token); 
            }
      	};
	    getNode("1DIGIT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_1DIGIT, token); 
            }
      	};
	    getNode("2DIGIT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_2DIGIT, token); 
            }
      	};
	    getNode("3DIGIT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_3DIGIT, token); 
            }
      	};
	    getNode("4DIGIT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_4DIGIT, token); 
            }
      	};
	    getNode("5DIGIT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_5DIGIT, token); 
            }
      	};
	    getNode("6DIGIT").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_6DIGIT, token); 
            }
      	};
	    getNode("1UPPER").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_1UPPER, token); 
            }
      	};
	    getNode("2UPPER").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_2UPPER, token); 
            }
      	};
	    getNode("3UPPER").testInstance = new TokenTypeTest() {
            public boolean testTokenType(IToken token) {
           	 return TokenTypeNode.isType(S_TYPE_3UPPER, token); 
            }
      	};
    }

    /**
     * Nodes that never received an adaptor (LOWERCASE, UPPERCASE, FIRSTNAME) return false instead
     * of reaching the base test.
     */
    public boolean satisfiesTokenType(IToken token) {
    	TokenTypeTest test = this.testInstance;
    	if (test == null) return false;
    	return test.testTokenType(token);
    }
    
}
