/*
 * Plain token that keeps only its text, with no type or position.
 */
package edu.calvevio.semanticMapper.tokenizer;

public class StringToken implements IToken {
	private String _text;
	
	public StringToken(String text) {
		super();
		_text = text;
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.tokenizer.IToken#getText()
	 */
	public String getText() {
		return _text;
	}

}
