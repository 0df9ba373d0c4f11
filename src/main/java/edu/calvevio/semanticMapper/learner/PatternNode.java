package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.tokenizer.IToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A node of the pattern tree in which every example is a token list. A node at depth d sorts its
 * examples among children by the token at offset d, so children of the root match the first token.
 * Nodes built here set either _tokenType or _token.
 */
public class PatternNode {
	/**
	 * _tokenType and _token are mutually exclusive: TokenTypeNodes 
	 * are partitions of data (each has many examples), whereas 
	 * PatternNodes that are StalkerTokens only contain a number of examples,
	 * or the TokenTypeNode that contains them -- probably you had better make sure
	 * you call the appropriate methods
	 */
	public TokenTypeNode _tokenType;
	public StalkerToken _token;
	//LinkedList of all the ArrayList<ST>s that have parents with
	//this token
	public LinkedList<ArrayList<StalkerToken>> _examples = 
		new LinkedList<ArrayList<StalkerToken>>();
	public int _depth; 
	private LinkedList<PatternNode> _children = 
		new LinkedList<PatternNode>();
	/**
	 * Static, so one direction holds for every node of every tree. With _backwards, depth 0 reads
	 * the last token, and a five-token example at depth 1 reads offset 3.
	 */
	public static boolean _backwards = false; 
	
	/**
	 * A token child needs at least three examples; candidates with two or fewer are dropped.
	 */
	static final int SPECIFICITY_THRESHOLD = 2;

	/* Note _token and _tokenType are mutually exclusive, only one will
	 * be non-null
	 */
	public String toString() {
		if (_tokenType != null) return "|P|" + _tokenType;
		return "|P|" + _token;
	}
	
	public String getName() {
		if (_tokenType != null) return _tokenType.getName();
		return _token.getText();
	}
	
	private double lookupProbability() {
		if (_tokenType != null)
			return Probability.lookupProbability(_tokenType, PatternTree.probabilitiesTable);
		return Probability.lookupProbability(_token, PatternTree.probabilitiesTable);
	}
	
	/**
	 * 
	 * @param newChild
	 * @param immediateGeneralizer ~ some more general pattern *X*,
	 * or null if there is no such parent; if present & newChild is significant,
	 * PatternNode *X* may be removed (its examples are held in newChild)
	 */
	public void maybeAddNewChildToTree(PatternNode newChild, PatternNode immediateGeneralizer) {
		//Does the subset of examples for the new node
		//represent a significant restriction of the set
		//of examples for its parent? 
		//We test this here for successful significance tests, i.e.,
		//the null hypothesis is that there is no restriction, ie that
		//newChild is a general pattern that is irrelevant beneath 
		//its parent: _PARENT then/prior P(_TOKEN)
		double probability = newChild.lookupProbability();
		boolean bGeneralBias = false; //true biases the tree towards general patterns
		// The child's example count is tested against the parent's at the prior probability of its
		// token or type, and the child joins only if significant.
		if (Significance.isSignificant(_examples.size(), newChild._examples.size(), probability, TokenTypeNode.alpha)) {
			// addFirst puts newer children first, so sibling scans meet the most recently added
			// match first.
			_children.addFirst(newChild);
			newChild._depth = _depth + 1;
			/**
			 * If there already is a more general sibling, test whether its significance
			 * is simply an artifact of the examples of newChild
			 * ----then it is deleted.
			 * 
			 * Otherwise, if bGeneralBias is false, the examples of newChild
			 * are removed from the general sibling; if it is true,
			 * newChild is deleted.
			 */
			if (immediateGeneralizer != null) {
				// The generalizer is retested on its examples minus the child's. If that fails, it
				// is dropped with every example it held.
				if (!Significance.isSignificant(_examples.size(), immediateGeneralizer._examples.size()-newChild._examples.size(), probability, TokenTypeNode.alpha)) {
					_children.remove(immediateGeneralizer);
				}
				else {
					if (!bGeneralBias) {
						//the _TYPE is not well represented by the _TOKEN stripped of _TYPE's examples
						//so we remove these examples from those of _TYPE: it is a more specific representation
						for (ArrayList<StalkerToken> example: newChild._examples) {
							// One equal list is removed per child example, leaving the generalizer
							// only the examples the child does not cover.
							immediateGeneralizer._examples.remove(example);
						}
					}
					else {
						//here we bias the tree towards general classes
						//this is wrong, since P(_TYPE) extending _TOKEN
						//is more general by definition, but it avoids epsilon paths to the leaves
						//ensuring at least a token or a type is assigned to each example
						_children.remove(newChild);
					}
				}
			}
		}
	}
	
	private StalkerToken getTokenFromExample(ArrayList<StalkerToken> example) {
		int offset = _depth;
		// Examples too short for this depth yield null and never reach a child, which bounds tree
		// depth by the longest example.
		if (offset >= example.size()) {
			return null;
		}
		if (_backwards) {
			offset = example.size() - offset - 1;
		}
		return example.get(offset);
	}
	
	/**
	 * 
	 * @return null if there is no immediate generalizer,
	 * i.e., there is no sibling whose token type this node's token type specializes;
	 * otherwise the first such sibling in list order.
	 */
	private PatternNode getImmediateGeneralizer(LinkedList<PatternNode> siblings) {
		if (siblings == null) {
			return null;
		}
		for (PatternNode sibling: siblings) {
			// Dereferences _tokenType, so it is used only for nodes with a token type.
			if (_tokenType.specializes2(sibling._tokenType)) {
				return sibling;
			}
		}
		return null;
	}
	
	/**
	 * (PATTERNS: A,B,C,D; P=pattern; A1,A2,A3 = actions)
	 *   					P(_TYPE)
	 *                       /  \
	 *                      A1   \
	 *                           P(_TOKEN)
	 *                           / \
	 *                         /    \
	 *                       A2     A3 
	 *                       
	 * Figure out children directly beneath this pattern node
	 * WHICH ARE CANONICAL _TOKENTYPES:
	 * action A1: Some pattern may contain these TokenTypes 
	 * (i.e., be P(_TYPE)), but none is P(_TOKEN) for A2/A3, 
	 * Thus, Examples for those patterns will all be for A1,
	 * and none for A2/A3. Set up some tree nodes and some
	 * Counts for cases 1/4
	 */
	public void deriveNewChildrenFromTokenTypes() {		
		/*
		 * figure out what would be _TYPE's children
		 */
		Iterator<TokenTypeNode> ttnIt = TokenTypeNode.getTopDownIterator();
		// A generalizer must already be a child when a specialising type arrives. Otherwise none
		// is found and the child draws from all of this node's examples.
		while (ttnIt.hasNext()) {
			TokenTypeNode childTokenType = ttnIt.next();
			PatternNode newChild = new PatternNode();
			newChild._tokenType = childTokenType;
			/*
			 * What list of examples should we draw from?
			 * this or any intermediate specialization thereof?
			 */
			PatternNode immediateGeneralizer = newChild.getImmediateGeneralizer(_children);
			LinkedList<ArrayList<StalkerToken>> candidateExamples = null;
			// Drawing from the generalizer narrows candidates to examples the more general type
			// already matched.
			if (immediateGeneralizer != null) {
				candidateExamples = immediateGeneralizer._examples;
			}
			else {
				candidateExamples = _examples;
			}
			for (ArrayList<StalkerToken> example: candidateExamples) {
				StalkerToken exampleToken = getTokenFromExample(example);
				if (exampleToken == null) {
					continue;
				}
				if (childTokenType.satisfiesTokenType(exampleToken)) {
					newChild._examples.add(example);
				}
			}
			if (!newChild._examples.isEmpty()) {
				maybeAddNewChildToTree(newChild, immediateGeneralizer);
			}
		}
	}
	
	/**
	 * (PATTERNS: A,B,C,D; P=pattern; A1,A2,A3 = actions)
	 *   					/
	 *                       /
	 *                      P( _TOKENty)
	 *                           / \
	 *                         /    \
	 *                       A2     A3 
	 *                       
	 * Create new children that correspond to a specific _TOKEN
	 * this means gathering up _TOKEN for their _TYPE, and
	 * making a node for each lucky _TOKEN. E.g., would
	 * create P(EBS) from P (_TYPE) above. Note: the child 
	 * should not specialise some ‘sibling’ that is already
	 * represented in the tree  
	 *               
	 */
	private void deriveNewChildrenFromCurrentTokens() {
		//possible new children created from _TOKEN
		ArrayList<PatternNode> newChildCandidates
			= new ArrayList<PatternNode>();
		// Candidates are grouped by token text, and the first token seen stands for its group.
		HashMap<String, PatternNode> newCandidatesMap
			= new HashMap<String, PatternNode>();
		for (ArrayList<StalkerToken> example: _examples) {
			StalkerToken exampleToken = getTokenFromExample(example);
			if (exampleToken == null) {
				continue;
			}
			PatternNode childNode = newCandidatesMap.get(exampleToken.getText());
			if (childNode == null) {
				childNode = new PatternNode();
				childNode._token = exampleToken;
				childNode._examples = new LinkedList<ArrayList<StalkerToken>>();
				newCandidatesMap.put(exampleToken.getText(), childNode);
				newChildCandidates.add(childNode);
			}
			childNode._examples.add(example);
		}
		//remove candidates with too few examples to be specific
		for (Iterator<PatternNode> it = newChildCandidates.iterator();
		it.hasNext();) {
			PatternNode pn = it.next();
			if (pn._examples.size() <= SPECIFICITY_THRESHOLD) {
				it.remove();
			}
		}
		for (Iterator<PatternNode> it = newChildCandidates.iterator();
		it.hasNext();) {
			PatternNode childCandidate = it.next();
			PatternNode immediateGeneralizer = null;
			/*
			 * The immediate generalizer is the first sibling whose
			 * token type is satisfied by the candidate's token.
			 * TEST ALL SIBLINGS HERE (NOT JUST CHILD)
			 */
			StalkerToken token = childCandidate._token;
			// Only type children can generalise a token; token children are passed over.
			for (Iterator<PatternNode> sibIt = _children.iterator(); sibIt.hasNext();) {
				PatternNode sibling = sibIt.next();
				TokenTypeNode ttn = sibling._tokenType;
				if (ttn != null) {
					//sibling is _TYPETOKEN
					if (ttn.satisfiesTokenType(token)) {
						immediateGeneralizer = sibling;
						break;
					}
				}
			}
			maybeAddNewChildToTree(childCandidate, immediateGeneralizer);
		}
	}
	
	/**
	 * Given examples, build a pattern from the bottom up
	 */
	public void createPatternSubtree() {
		//build new nodes from the token types
		deriveNewChildrenFromTokenTypes();
		// Tokens come after types, so type children already exist as generalizers for token
		// candidates.
		deriveNewChildrenFromCurrentTokens();
		for (Iterator<PatternNode> it = _children.iterator();
		it.hasNext(); ) {
			PatternNode child = it.next();
			child.createPatternSubtree();
		}
	}
	
	private LinkedList<IToken> cloneTokenList(LinkedList<IToken> tokenList) {
		LinkedList<IToken> clone = new LinkedList<IToken>();
		clone.addAll(tokenList);
		return clone;
	}
	/**
	 * models probability that children may exist w/o a pattern!
	 * called recursively from extractPatterns
	 */
	private void helpExtractPatterns(LinkedList<IToken> trail, PatternNode parent,
			ArrayList<LinkedList<IToken>> patterns) {
		if (_token == null) {
			trail.addLast(_tokenType);
		}
		else {
			trail.addLast(_token);
		}
		if (_children.isEmpty()) {
			//we are a leaf
			patterns.add(cloneTokenList(trail));
			return;
		}
		//we are not a leaf
		//count examples for all children
		int n = _examples.size();
		for (Iterator<PatternNode> it = _children.iterator();
		it.hasNext();) {
			PatternNode child = it.next();
			n -= child._examples.size();
		}
		// n counts the examples no child took, so 10 examples with children holding 7 leave 3. If
		// those remain significant against the parent's count, the path ending here is a pattern
		// of its own.
		if (Significance.isSignificant(parent._examples.size(), n, this.lookupProbability(), TokenTypeNode.alpha))  {
				patterns.add(cloneTokenList(trail));
		}
		for (Iterator<PatternNode> it = _children.iterator(); it.hasNext(); ) {
			PatternNode child = it.next();
			// Each child gets its own copy, so siblings' trails never mix.
			LinkedList<IToken> childTrail = cloneTokenList(trail);
			child.helpExtractPatterns(childTrail, this, patterns);
		}
		trail.removeLast();
	}
	
	public void write() {
		System.out.println("Token: " + _token);
		System.out.println("type: " + _tokenType);
		if (_children == null || _children.isEmpty()) {
			return;
		}
		System.out.println("<CHILDREN>");
		for (Iterator<PatternNode> i = _children.iterator(); i.hasNext(); ) {
			PatternNode child = i.next();
			child.write();
		}
		System.out.println("</CHILDREN>");
	}
	
	public ArrayList<LinkedList<IToken>> extractPatterns() {
		ArrayList<LinkedList<IToken>> patterns = new ArrayList<LinkedList<IToken>>();
		for (Iterator<PatternNode> it = _children.iterator(); it.hasNext(); ) {
			PatternNode child = it.next();
			// The root never enters a trail and serves only as the parent in the significance
			// test.
			child.helpExtractPatterns(new LinkedList<IToken>(), this, patterns);
		}
		return patterns;
	}
}
