/*
 * Wraps a display string with status flags, a row and column that start at -1, and choice lists;
 * the choice list begins with the string itself.
 */
package edu.calvevio.calo.mapping.gui.browser.rendering;

import java.util.ArrayList;

public class ComboString {
	public String str;
	public boolean problem=false;
	public boolean found=false;
	public boolean nonFocus=false;
	public ArrayList choice = new ArrayList();
	public ArrayList cleaningChoice = new ArrayList();
	public int row=-1;
	public int column=-1;
	public ComboString(String str){
		this.str=str;
		this.choice.add(str);
	}
	public String toString(){
		return str;
	}
}
