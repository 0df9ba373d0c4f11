package edu.calvevio.semanticMapper.tokenizer;

/**
 * Token class for the !Stalker project
 * 
 * Bitwise type and flags:
 * 0000	Token type:
 * 		0	all digits 
 * 		1	all capitals
 * 		2	first capital
 * 		3	all alpha
 * 		4	all alpha-numeric
 * 		5	whitespace
 * 		6	single non alpha-numeric sign
 * 		7	html tag
 * 		
 * 0	marked up
 * 0	last in sentence
 * 0	first in sentence
 */
public class StalkerToken implements IToken {


	private String m_text;

	private int m_type;

	private int m_begin;


	private StalkerToken(String newText, int type, int begin) {
		m_text = newText;
		m_type = type;
		m_begin = begin;
	}

	public static StalkerToken newInstance(String newText, int type, int begin) {
		// The text is interned, so tokens with equal text share one String instance.
		return new StalkerToken(newText.intern(), type, begin);
	}

	/**
	 * @return Returns the text.
	 */
	public String getText() {
		return m_text;
	}

	public boolean isType(int type) {
		// Only the low four bits are compared, so flags set on the token do not affect the type
		// check.
		if ((m_type & IStalkerTokenTypes.MASK_TYPE) == type)
			return true;
		else
			return false;
	}
	
	public boolean hasFlag(int flag) {
		// True only when every bit of the argument is set, so a combined mask needs all its flags.
		if ((m_type & flag) == flag)
			return true;
		else
			return false;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * @return Returns the begin.
	 */
	public int getBegin() {
		return m_begin;
	}

	/**
	 * @param newText The text to set.
	 */
	public void setText(String newText) {
		m_text = newText;
	}

	/**
	 * @param newType The type to set.
	 */
	public void setType(int newType) {
		m_type = newType;
	}
	
	public void setFlag(int flag) {
		// Flags are only ever added here; setType is the only way to clear them.
		m_type = m_type | flag;
	}

	public String toString() {
		return getText();
	}

	public String toDetailString() {
		StringBuffer sb = new StringBuffer();
		sb.append(trimAndFill(m_text, 10, ' ', false));
		sb.append(" [");
		sb.append(trimAndFill(Integer.toString(m_begin), 7, ' ', true));
		sb.append(", ");
		sb.append(trimAndFill(Integer.toString(m_begin + m_text.length()), 7, ' ', true));
		sb.append("] ");
		sb.append(trimAndFill(Integer.toString(m_type & IStalkerTokenTypes.MASK_TYPE), 2, ' ', true));
		sb.append(" ");
		// Shifting by 4 moves the flags to bits 0 to 2, so FLAG_LAST (0x20) prints as "010".
		int flags = (m_type & IStalkerTokenTypes.MASK_FLAG) >> 4;
		sb.append(trimAndFill(Integer.toBinaryString(flags), 3, '0', true));
		return sb.toString();
	}
	
	/**
	 * Longer text is cut to length, shorter text is padded on the chosen side; ("42", 5, ' ',
	 * true) gives "   42".
	 */
	public static String trimAndFill(String text, int length, char fillChar, boolean fillLeft) {
		if (text.length() >= length) {
			return text.substring(0, length);
		} else {
			StringBuffer sb = new StringBuffer();
			if (!fillLeft)
				sb.append(text);
			for (int i = 0; i < length - text.length(); i++) {
				sb.append(fillChar);
			}
			if (fillLeft)
				sb.append(text);
			return sb.toString();
		}
	}

	/**
	 * Equality and hash use only the text, so tokens with different type or position are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof StalkerToken))
			return false;
		return m_text.equals(((StalkerToken) obj).m_text);
	}

	public int hashCode() {
		return m_text.hashCode();
	}

}
