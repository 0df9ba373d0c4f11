/*
 * Packs a token's kind and flags into one int: MASK_TYPE selects the low four bits, which hold one
 * of the eight kind codes, and MASK_FLAG selects the three flag bits above them.
 */
package edu.calvevio.semanticMapper.tokenizer;

/***
 * Token types masks
 */
public interface IStalkerTokenTypes {

	// Type mask and possible values
	public static final int MASK_TYPE =		0xf;
	
	public static final int TYPE_DIGITS =		0;
	public static final int TYPE_ALLUPPER =		1;
	public static final int TYPE_FIRSTUPPER =	2;
	public static final int TYPE_ALPHA =		3;
	public static final int TYPE_ALNUM =		4;
	public static final int TYPE_WHITESPACE =	5;
	public static final int TYPE_SIGN =			6;
	public static final int TYPE_HTMLTAG =		7;
	

	
	// Flag mask and possible values
	public static final int MASK_FLAG =		0x70;
	
	/**
	 * Flags combine with a kind by OR, for example FLAG_FIRST|TYPE_ALPHA gives 0x13.
	 */
	public static final int FLAG_FIRST =	0x10;
	public static final int FLAG_LAST =		0x20;
	public static final int FLAG_MARKUP =	0x40;


}
