package edu.calvevio.calo.mapping.gui.browser.extraction;

import java.io.Serializable;

/**
 * a named value of a page or a table row, with its type (the type of a form
 * input, or "image" for a picture); the type starts empty, not null
 *
 */
public class AttributeValue implements Serializable {
	String name;
	String type = "";
	String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
