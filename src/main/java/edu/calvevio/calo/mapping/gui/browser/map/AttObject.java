/*
 * Serializable GWT holder of an attribute name and one source for it;
 * DatabaseManager.getAttributeSuggestAll builds one per attribute and source pair.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import com.google.gwt.user.client.rpc.IsSerializable;

public class AttObject implements IsSerializable{
	String att;
	String source;
	public AttObject() {
		
	}
	
	public void setAtt(String attribute) {
		this.att = attribute;
	}
	
	public void setSource(String s) {
		this.source = s;
	}
	
	public String getAtt() {
		return att;
	}
	
	public String getSource() {
		return this.source;
	}
}
