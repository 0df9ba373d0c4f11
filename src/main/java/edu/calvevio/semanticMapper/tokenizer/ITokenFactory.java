/*
 * Builds tokens of a chosen class from lexed text, type and start offset.
 */
package edu.calvevio.semanticMapper.tokenizer;

public interface ITokenFactory {

	IToken newInstanceForJFlex(String newText, int type, int begin);

}
