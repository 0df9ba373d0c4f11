package edu.calvevio.calo.mapping.gui.browser.map;

import edu.calvevio.calo.mapping.gui.browser.extraction.AttributeValue;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * class used for marker information to be sent to javascript for drawing
 * map
 *
 */
public class CombineValue implements Serializable {
	ArrayList av;
	String combineString;
	public CombineValue() {
		av = new ArrayList();
		combineString = "";
	}
	
	public ArrayList getAV() {
		return av;
	}
	
	public void add(AttributeValue attributeValue) {
		av.add(attributeValue);
	}
	
	public void setCombineString(String combine) {
		combineString = combine;
	}
	
	public String getCombineString() {
		return combineString;
	}
}
