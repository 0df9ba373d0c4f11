package edu.calvevio.semanticMapper.tokenizer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class Tokenizer {

	public static String getVersion() {
		return "JFlex: " + StalkerJFlexLexer.getVersion();
	}
	/***
	 * Tokenize a string
	 * @param s
	 * @return a List of IToken objects
	 */
	public static List<IToken> tokenizeIntoStrings(String s) {
		return Tokenizer.tokenize(s,new StringTokenFactory());
	}

	public static ArrayList<IToken> tokenize(String s, ITokenFactory tokenFactory) {
		try {
			return tokenize(new StringReader(s), tokenFactory);
		} catch (IOException e) {
			// An IOException from the string reader makes this return null instead of a list.
			return null;
		}
	}

	public static ArrayList<IToken> tokenize(Reader reader, ITokenFactory tokenFactory) throws IOException {
		StalkerJFlexLexer lexer = new StalkerJFlexLexer(reader, tokenFactory);
		IToken token;
		ArrayList<IToken> tokens = new ArrayList<IToken>();
		// A null token from the lexer marks the end of input.
		while ((token = lexer.nextToken()) != null) {
			// An alphanumeric token is replaced by its two parts; every other token is kept as is.
			if (!splitAlphanumToken(tokens, token))
				tokens.add(token);
		}
		return tokens;
	}

	/***
	 * 
	 * @param tokens
	 * @param token
	 * @return true if the token was an alnum and has been splitted
	 */
	public static boolean splitAlphanumToken(ArrayList<IToken> tokens, IToken token) {
		StalkerToken sToken = (StalkerToken) token;
		// The cast above requires tokens built by the StalkerToken factory.
		if (!sToken.isType(IStalkerTokenTypes.TYPE_ALNUM)) return false;
		char c = sToken.getText().charAt(0);
		boolean flag = Character.isDigit(c);

		// Finds the first character whose digit status differs from the first one: "12ab" splits
		// at i=2 into "12" (digits) and "ab" (alpha).
		int i = 0;
		while (i<sToken.getText().length()) {
			c = sToken.getText().charAt(++i);
			if (flag != Character.isDigit(c)) break;
		}
		// i is the 1st item of the 2nd part (string or digit)
		String newText = new String(sToken.getText().substring(0, i));
		int type = IStalkerTokenTypes.TYPE_DIGITS;
		if (!flag) type = IStalkerTokenTypes.TYPE_ALPHA;
		tokens.add(StalkerToken.newInstance(newText, type, sToken.getBegin()));

		newText = new String(sToken.getText().substring(i, sToken.getText().length()));
		type = IStalkerTokenTypes.TYPE_DIGITS;
		if (flag) type = IStalkerTokenTypes.TYPE_ALPHA;
		tokens.add(StalkerToken.newInstance(newText, type, sToken.getBegin()+i));

		return true;
	}


	/***
	 * Return a value double precision 
	 * @param tokens
	 * @return a double float
	 */
	public static double getNumericValue(List<StalkerToken> tokens) {
		// Reads tokens as sign, integer, ".", fraction; when tokens run out, the value built so
		// far is returned.
		double f = 0;
		try {
			StalkerToken t = tokens.get(0);
			if (t.isType(IStalkerTokenTypes.TYPE_SIGN) && t.getText().compareTo("-") == 0)
				f = -1;
			else f = 1;
			double sign = f;
			t = tokens.get(1);
			f *= getNumericValue(t);
			t = tokens.get(2);
			if (t.isType(IStalkerTokenTypes.TYPE_SIGN) && t.getText().compareTo(".") == 0) {
				double d = getNumericValue(tokens.get(3));
				// the fraction has as many decimals as digits: "5" is 0.5, "05" is 0.05, "10" is 0.10
				int digits = tokens.get(3).getText().length();
				f += sign * d / Math.pow(10, digits);
			}
		} catch (IndexOutOfBoundsException e) {

		}
		return f;
	}


	public static double getNumericValue(IToken t) {
		try {
			// Text that is not an integer gives 0 instead of an exception.
			return new Integer(t.getText()).doubleValue(); 
		} catch (NumberFormatException e) {
			return 0;
		}

	}


	
}
