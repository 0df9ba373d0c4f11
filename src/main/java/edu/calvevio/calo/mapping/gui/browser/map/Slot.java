package edu.calvevio.calo.mapping.gui.browser.map;

/**
 * A slot would represent a pair of 
 * attribute - value pair
 */
public class Slot {

	/**
	 * The attribute in the pair
	 */
	String attribute;

	/**
	 * The value in the pair
	 */
	String value;

	/**
	 * Neither argument is checked. getAllSlot passes a null attribute for columns without one.
	 */
	public Slot(String attributeName, String val){

		attribute = attributeName;
		value = val;
	}

	public String getAttribute(){
		return attribute;
	}

	public String getValue(){
		return value;
	}

}
