/*
 * Supplies StalkerToken instances to the lexer through a single shared instance, and from the
 * command line tokenizes the file named by the first argument, printing each token with its index.
 */
package edu.calvevio.semanticMapper.tokenizer;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

public class StalkerTokenFactory implements ITokenFactory {
	/**
	 * One shared, stateless instance, which getInstance always returns.
	 */
	private static StalkerTokenFactory theStalkerTokenFactory = new StalkerTokenFactory();
	public static StalkerTokenFactory getInstance() { return theStalkerTokenFactory; }
	
	public IToken newInstanceForJFlex(String newText, int type, int begin) {
		return StalkerToken.newInstance(newText, type, begin);
	}
		
	public static void main(String[] args) throws Exception {
		ArrayList l = Tokenizer.tokenize(new FileReader(args[0]), StalkerTokenFactory.getInstance());
		int i = 0;
		for (Iterator it = l.iterator(); it.hasNext();) {
			StalkerToken stalkerToken = (StalkerToken) it.next();
			// Right-aligns the index in six columns, so 12 prints as four spaces and then 12.
			System.out.print(StalkerToken.trimAndFill(Integer.toString(i), 6, ' ', true));
			System.out.println("." + stalkerToken.toDetailString());
			i++;
		}
		
	}
}
