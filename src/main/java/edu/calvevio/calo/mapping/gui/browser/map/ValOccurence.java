/*
 * Collects the distinct attribute-and-source pairs where one value occurs, and prints them as
 * "(att,source),(att,source)", or an empty string when there are none.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;

public class ValOccurence {
	String value;
	ArrayList store=new ArrayList();
	public ValOccurence(String val){
		value=val;
	}
	public void addOccurence(String att, String source){
		String composite=att+","+source;
		if(store.indexOf(composite)==-1){
			store.add(composite);
		}
	}
	public String toString(){
		String re="";
		for(int i =0; i<store.size(); i++){
			re=re+"("+store.get(i)+"),";
		}
		if(re.length()>0){
			re=re.substring(0,re.length()-1);
		}
		return re;
	}
}
