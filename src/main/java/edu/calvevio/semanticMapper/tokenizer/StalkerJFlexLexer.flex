package edu.calvevio.semanticMapper.tokenizer;

/**
 * The !Stalker lexer: splits text into digits, all capitals, capitalized words, other words,
 * alpha-numeric words, whitespace, single signs and HTML tags (the types of IStalkerTokenTypes).
 * The tokens are made by the given factory; nextToken returns null at the end of the input.
 * Built into StalkerJFlexLexer.java by the JFlex Maven plugin.
 */
%%

%public
%class StalkerJFlexLexer
%function nextToken
%type IToken
%unicode
%char
%ctorarg ITokenFactory tokenFactory

%init{
	_tokenFactory = tokenFactory;
%init}

%eofval{
	return null;
%eofval}

%{
	private ITokenFactory _tokenFactory;

	/**
	 * The version of JFlex that builds this lexer (the pom's jflex-maven-plugin).
	 */
	public static String getVersion() {
		return "1.9.1";
	}

	private IToken token(int type) {
		return _tokenFactory.newInstanceForJFlex(yytext(), type, (int) yychar);
	}
%}

DIGIT = [0-9]
UPPER = [:uppercase:]
LOWER = [:lowercase:]
LETTER = [:letter:]
ALNUM = ({LETTER}|{DIGIT})* ({LETTER}{DIGIT}|{DIGIT}{LETTER}) ({LETTER}|{DIGIT})*

%%

{DIGIT}+                              { return token(IStalkerTokenTypes.TYPE_DIGITS); }
{UPPER}+                              { return token(IStalkerTokenTypes.TYPE_ALLUPPER); }
{UPPER}{LOWER}+                       { return token(IStalkerTokenTypes.TYPE_FIRSTUPPER); }
{LETTER}+                             { return token(IStalkerTokenTypes.TYPE_ALPHA); }
{ALNUM}                               { return token(IStalkerTokenTypes.TYPE_ALNUM); }
[ \t\f]+ | \r\n | [\r\n]              { return token(IStalkerTokenTypes.TYPE_WHITESPACE); }
"<" "/"? [:letter:] [^<>]* ">"        { return token(IStalkerTokenTypes.TYPE_HTMLTAG); }
[^]                                   { return token(IStalkerTokenTypes.TYPE_SIGN); }
