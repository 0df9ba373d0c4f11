/*
 * Counts how often each token and each token type occurs across a set of pages, then turns those
 * counts into fractions of the total token count, all in one shared table keyed by IToken. Call
 * updateProbabilities first, summing its returned totals if it is run over several page sets. Then
 * call finalizeProbabilities once, because a second call would divide the values again.
 */
package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.tokenizer.IToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An object computes and maintains generalized token and token-type assignment probabilities.
 *
 */

class Probability {

	private static void incrementStoredProbability(HashMap<IToken, Double> hm, IToken key)
	{	Double bucket = hm.get(key);
		if (bucket == null) bucket = new Double(1.0);
		else bucket = new Double(bucket.doubleValue()+1.0);
		hm.put(key, bucket);
	}
	
	/**
	 * Recurses into every child even when this node does not match, so a token is counted under
	 * each node of the tree that it satisfies.
	 */
	private static void computeTokenTypeProbabilities(TokenTypeNode node, IToken token, HashMap<IToken, Double> probabilitiesTable)
	{	//for each item in the page, compute the probability that the item is of each type match the statistics
		if (node.satisfiesTokenType(token)) incrementStoredProbability(probabilitiesTable, node);
		Iterator<TokenTypeNode> it = node.children.iterator();
		while (it.hasNext())
		{	computeTokenTypeProbabilities(it.next(), token, probabilitiesTable);
		}
		
	}
		

	/**
	 * Each token adds to its own count and to the counts of its matching types. The returned
	 * number of tokens seen is the divisor that finalizeProbabilities needs.
	 */
	public static int updateProbabilities(TokenTypeNode rootTokenType, ArrayList<ArrayList<StalkerToken>> pages, HashMap<IToken, Double> probabilitiesTable)
	{	
		int totalOccurrences = 0;
		Iterator<ArrayList<StalkerToken>> xIt = pages.iterator();
		while (xIt.hasNext())
		{	ArrayList<StalkerToken> page = xIt.next();
			Iterator<StalkerToken> tIt = page.iterator();
			while (tIt.hasNext())
			{	StalkerToken token = tIt.next();
				computeTokenTypeProbabilities(rootTokenType, token, probabilitiesTable);
				incrementStoredProbability(probabilitiesTable,token);
				totalOccurrences++;
			}
		}
		return totalOccurrences;
	}
	
	/**
	 * Divides every stored count in place, so a type matched by 5 of 20 tokens ends at 0.25.
	 */
	public static HashMap<IToken, Double> finalizeProbabilities(HashMap<IToken, Double> probabilitiesTable, int totalOccurrences)
	{	double divisor = totalOccurrences;
		Iterator<IToken> it = probabilitiesTable.keySet().iterator();
		while (it.hasNext()) 
		{	IToken key = it.next();	
			Double bucket = probabilitiesTable.get(key);
			bucket = new Double(bucket.doubleValue()/divisor);
			probabilitiesTable.put(key, bucket);
	
		}
		return probabilitiesTable;
	}
	
	/**
	 * Keys that were never counted give 0.0.
	 */
	public static double lookupProbability(IToken tokenOrTokenType, HashMap<IToken, Double> probabilitiesTable)
	{	Double bucket = probabilitiesTable.get(tokenOrTokenType);
		if (bucket==null) return 0.0;
		return bucket.doubleValue();
	}
	
}
