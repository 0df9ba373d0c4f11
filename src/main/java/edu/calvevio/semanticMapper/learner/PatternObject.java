/*
 * Holds what is known about one data type: its SimpleType, a list of starting patterns, numeric
 * features and an accumulated weight. addStartingPattern(String) splits bracketed text with
 * indexOfNextItem and turns each item into a PatternNode through parseToken2, which adds to weight
 * as it parses. patternWeight averages that weight over the stored patterns. The static weigh
 * scores an existing pattern from its token types alone.
 */
package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.labeler.NumericFeatures;
import edu.calvevio.semanticMapper.tokenizer.IStalkerTokenTypes;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerTokenFactory;
import edu.calvevio.semanticMapper.tokenizer.Tokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes the starting pattern and characteristics of a data type
 * @see TokenTypeNode
 * @see PatternNode
 *
 */
public class PatternObject {
	
	static int weightUnit = 1;
	public SimpleType dataType;
	public LinkedList<LinkedList<PatternNode>> startingPatterns;
	public NumericFeatures numericFeatures;
	public int weight;
	
	
	/**
	 * Scores a token type in weightUnit units: digit-count types 4, capitalisation types 3, alpha,
	 * digits, HTML tag or sign 2, alnum 1, any other type 10, and null 12.
	 */
	public static int getTokenWeight(TokenTypeNode TTN){
		if(TTN==null)
			return 4*3*weightUnit;
		int type = TTN.getType();
		if(type>=TokenTypeNode.S_TYPE_1DIGIT && type<=TokenTypeNode.S_TYPE_6DIGIT)
			return 4*weightUnit;
		else if(type==IStalkerTokenTypes.TYPE_ALLUPPER || type == IStalkerTokenTypes.TYPE_FIRSTUPPER)
			return 3*weightUnit;
		else if(type==IStalkerTokenTypes.TYPE_ALPHA || type==IStalkerTokenTypes.TYPE_DIGITS || type==IStalkerTokenTypes.TYPE_HTMLTAG || type==IStalkerTokenTypes.TYPE_SIGN)
			return 2*weightUnit;
		else if(type==IStalkerTokenTypes.TYPE_ALNUM)
			return 1*weightUnit;
		else
			return 10*weightUnit;
	}
	/**
	 * Sums getTokenWeight over each node's type, so a node holding only a concrete token scores 12
	 * here, whereas parseToken2 charges it 5.
	 */
	public static int weigh(List pattern){
		int s=0;
		Iterator it = pattern.iterator();
		while(it.hasNext()){
			PatternNode n = (PatternNode)it.next();
			s+=getTokenWeight(n._tokenType);
		}
		return s;
	}
	public PatternObject(String name)
	{	dataType = new SimpleType(name, false);
		startingPatterns = new LinkedList<LinkedList<PatternNode>>();
		numericFeatures = new NumericFeatures();
		weight = 0;
	}
	
	public void addCoocurranceTypes(String coocuranceStr)
	{	dataType.parseCooccuranceProbabilities(coocuranceStr);
	}
	
	/**
	 * Parses "<3.5+-0.2>" as 3.5 and 0.2: the first number runs from after "<" to "+-", the second
	 * from after "+-" to the last character, which is dropped. Returns -1 without "<" or "+-".
	 */
	public int addNumericFeature(String s)
	{	if (!s.startsWith("<")) return -1;
		int start = 1;
		int end = s.indexOf("+-");
		if (end!=-1)
		{	Double m = new Double(s.substring(start,end));
			Double v = new Double(s.substring(end+2, s.length()-1));
			return addNumericFeatures(m,v);
		}
		return -1;
	}
	
	public int addNumericFeatures(double m, double s)
	{	
		numericFeatures.add(new Double(m));
		numericFeatures.add(new Double(s));
		return numericFeatures.getNumberOfNumericFeatues();
	}
	
	public void addSource(String s)
	{	dataType.parseDomainString(s);
	}
	
	public int addStartingPattern(LinkedList<PatternNode> pattern)
	{	startingPatterns.add(pattern);
		return startingPatterns.size();
	}

	/**
	 * Items are separated by a comma plus one more character, which start = end+2 skips. Tracing
	 * "[a, ,, b]" gives the items "a", "," and "b", with the closing bracket cut off. "[]" adds
	 * nothing, and the pattern count is still returned.
	 */
	public int addStartingPattern(String s)
	{	
		if (!s.startsWith("[")) return -1;
		int start = 1;
		int end = indexOfNextItem(s,start);
		LinkedList<PatternNode> trail = new LinkedList<PatternNode>();
		while (end!=-1)
		{	PatternNode pNode = parseToken2(s.substring(start, end),trail);
			trail.addLast(pNode);
			start = end+2;
			end = indexOfNextItem(s, start);
			
		}
		if (start+1<s.length())
		{	PatternNode pNode = parseToken2(s.substring(start, s.length()-1),trail);
			trail.addLast(pNode);
		}
		if (trail.size()>0)
			startingPatterns.add(trail);
		return startingPatterns.size();
	}
	
	/**
	 * The copy shares the same startingPatterns list, so a pattern added to either object appears
	 * in both.
	 */
	public PatternObject copy()
	{	PatternObject result = new PatternObject(dataType.getName());
		result.dataType = dataType.copy();
		result.startingPatterns = startingPatterns;
		result.numericFeatures = numericFeatures.copy();
		result.weight = weight;
		return result;
	}
	
	public SimpleType getDataType()
	{	return dataType;
	}
	
	public String getDataTypeName()
	{	return dataType.getName();
	}
	
	public double getNumericFeature(int i)
	{	double result;
		try{
			   result = numericFeatures.getNumericFeature(i);
			   return result;
		}
		catch (ArrayIndexOutOfBoundsException ie)
		{	return -1;
		}
		
	}
	
	public LinkedList<LinkedList<PatternNode>> getStartingPatterns()
	{	return startingPatterns;
	}
	
	/**
	 * Returns the next separator index at or after start, or -1. If the first comma found begins
	 * ",,", the second comma is returned, so the first comma becomes the item text.
	 */
	public int indexOfNextItem(String s, int start)
	{	int end1 = s.indexOf(",",start);
		int end2 = s.indexOf(",,",start);
		if (end2==-1) return end1;
		if (end1!=-1 && end1<end2) return end1;
		return end2+1;
	}
	
	public int numNumericFeatures()
	{	return numericFeatures.getNumberOfNumericFeatues();
	}
	
	public PatternNode parseToken(String n)
	{	//returns a PatternNode correspoinding to the string
		PatternNode pNode = new PatternNode();
		if (n.startsWith("|TTN|"))
		{	Iterator<TokenTypeNode> ttnIt = TokenTypeNode.getTopDownIterator();
			while (ttnIt.hasNext())
			{	TokenTypeNode childTokenType = ttnIt.next();
				if (childTokenType.isNamed(n)) 
				{	pNode._tokenType = childTokenType;
					break;
				}
			}
		}
		else
		{	ArrayList tokens = Tokenizer.tokenize(n, StalkerTokenFactory.getInstance());
			try{
			StalkerToken token = (StalkerToken)tokens.get(0);
			pNode._token = token;
			}
			catch (ArrayIndexOutOfBoundsException ie){}
			catch (IndexOutOfBoundsException ie2){}
		}
		return pNode;
	}
	/**
	 * A matched |TTN| name adds its getTokenWeight to weight, and a concrete token adds 5 units.
	 * An unmatched name or empty tokenizer output yields a node with neither field set and adds
	 * nothing.
	 */
	public PatternNode parseToken2(String n, LinkedList trail)
	{	//returns a PatternNode correspoinding to the string
		PatternNode pNode = new PatternNode();
		if (n.startsWith("|TTN|"))
		{	Iterator<TokenTypeNode> ttnIt = TokenTypeNode.getTopDownIterator();
			while (ttnIt.hasNext())
			{	TokenTypeNode childTokenType = ttnIt.next();
				if (childTokenType.isNamed(n)) 
				{	pNode._tokenType = childTokenType;
					weight+=getTokenWeight(pNode._tokenType);
					break;
				}
			}
			
		}
		else
		{	ArrayList tokens = Tokenizer.tokenize(n, StalkerTokenFactory.getInstance());
			try{
			StalkerToken token = (StalkerToken)tokens.get(0);
			pNode._token = token;
			weight+=5*weightUnit;
			}
			catch (ArrayIndexOutOfBoundsException ie){}
			catch (IndexOutOfBoundsException ie2){}
			
		}
		return pNode;
	}
	
	/**
	 * Integer average: a weight of 14 over 3 patterns gives 4. Patterns added as lists still count
	 * in the divisor but add no weight. With no patterns, this throws ArithmeticException.
	 */
	public int patternWeight(){
		return weight/startingPatterns.size();
	}
	
	public int size()
	{	return startingPatterns.size();
	}
	
	
	public String toString()
	{	String s=dataType.getName()+"\n";
		s+=dataType.getDomainsAsString()+"\n";
		s+="<"+numericFeatures.getNumericFeature(0)+"+-"+numericFeatures.getNumericFeature(1)+">\n";
		s+="weight="+weight+"\n";
		for (int i=0; i<startingPatterns.size(); i++)
		{	LinkedList p = startingPatterns.get(i);
			s+=p.toString()+"\n";
		}
		return s;
	}
}
