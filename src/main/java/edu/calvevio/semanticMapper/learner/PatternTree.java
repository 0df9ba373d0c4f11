package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.tokenizer.IToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Construct a tree of increasingly general patterns, given a set of examples
 *
 */

public class PatternTree {
	
	public ArrayList<ArrayList<StalkerToken>> examples;
	public PatternNode root = new PatternNode();
	public static HashMap<IToken, Double> probabilitiesTable;
	
	/**
	 * Generates a tree of increasingly general patterns for a set of items.
	 */
	
	public PatternNode createPatternTree(TokenTypeNode rootType, ArrayList<ArrayList<StalkerToken>> theExamples)
	{	examples = theExamples;
		// Fewer than 5 examples gives null rather than a tree.
		if (examples.size()<5) 
		{	System.err.println("Insufficient examples");
			return null;
		}
		PatternNode rootNode = new PatternNode();
		//the root is an arbitrarily chosen generic token, matched by all possible tokens
		Iterator<ArrayList<StalkerToken>> it = theExamples.iterator();
		while (it.hasNext())
		{	rootNode._examples.add(it.next());
		}
		rootNode._depth = 0;
		
		rootNode.createPatternSubtree();
		return rootNode;
	}
	
	/**
	 * Call this only after createPatternTree has set examples. Each example needs at least depth+1
	 * entries, or get throws; null entries are skipped. iGeneralTokens must have room for each
	 * child's getType(). The first token seen with a given text is kept. The count returned covers
	 * only examples with a token at depth.
	 */
	public int populateTokenTypes(int depth, TokenTypeNode rootType, TokenTypeNode[] iGeneralTokens, Hashtable<String, IToken> hSpecificTokens)
	{	//fill iGeneralTokens and hSpecificTokens with item types that are encountered at depth d
		int count = 0;
		Iterator<ArrayList<StalkerToken>> xIt = examples.iterator();
		while (xIt.hasNext())
		{	//go through each example, get the item it has at position d and get all the subtypes of this item's type
			ArrayList<StalkerToken> example = xIt.next();
			StalkerToken token = example.get(depth);
			if (token==null) continue;
			Iterator<TokenTypeNode> it = rootType.children.iterator();
			while (it.hasNext())
			{	TokenTypeNode node = it.next();
				if (node.satisfiesTokenType(token)) iGeneralTokens[node.getType()] = node;
			}
			if (hSpecificTokens.get(token.getText())==null) hSpecificTokens.put(token.getText(), token);
			count++;
		}
		return count;
	}

	
}
