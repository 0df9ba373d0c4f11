/*
 * Minimal token contract: consumers read only the token's text.
 */
package edu.calvevio.semanticMapper.tokenizer;

public interface IToken {
	
	public String getText();

}
