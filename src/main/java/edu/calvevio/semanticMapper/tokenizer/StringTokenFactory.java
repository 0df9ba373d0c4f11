/*
 * Builds StringToken instances, ignoring the type and start offset the lexer passes.
 */
package edu.calvevio.semanticMapper.tokenizer;

public class StringTokenFactory implements ITokenFactory {

	public IToken newInstanceForJFlex(String newText, int type, int begin) {
		return new StringToken(newText);
	}
	
}
