package edu.calvevio.calo.mapping.gui.browser.map;

/**
 * Holds a source name and value constraint as given. Neither is checked, so either may be null.
 */
public class SourceConstraint {

	/**
	 * The name of the source 
	 */
	String sourceName;
	
	/**
	 * The optional value constraint on a source 
	 */
	String valueConstraint;
	
	public SourceConstraint(String source, String val){
		sourceName = source;
		valueConstraint = val;
	}
	
	public String getSource(){
		return sourceName;
	}
	
	public String getVal(){
		return valueConstraint;
	}
	
}
