package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

class PatternTreeNode {
	
	private TokenTypeNode tokenType;
	private StalkerToken token;
	public static boolean backwards = false;
	
	//each token type corresponding to an example must not be too specific
	static final int SPECIFICITY_THRESHOLD = 1;
	
	public String toString()
	{	if (tokenType!=null) return "|P|"+tokenType;
		return "|P|"+token;
	}

}
