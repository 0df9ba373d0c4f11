/*
 * Sorts a form's AttributeValue fields into three groups: hidden fields, the field named oldaction
 * (whose value becomes the action URL), and the remaining fields, which the user fills in.
 * invokeServlet then builds a query-string URL from the hidden pairs followed by the user's
 * choices. Fields with a null type are skipped after a console note.
 */
package edu.calvevio.calo.mapping.gui.browser.extraction;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FormInfo implements Serializable {
	
	ArrayList userEnter = new ArrayList();
	ArrayList hidden = new ArrayList();
	String actionURL = "";
	/**
	 * Stays -1 until setStartColumn is called.
	 */
	int startColumn = -1;
	
	public FormInfo(ArrayList in) {
		for (int i=0; i<in.size(); i++) {
			AttributeValue av = (AttributeValue)in.get(i);
			if (av.type == null) {
				System.out.println("mmm");
			}
			else {
				if (av.type.equals("hidden")) {
					hidden.add(av);
				}
				else {
					// A non-hidden field named oldaction is never offered to the user; if several
					// appear, the last one's value wins.
					if (av.name.equals("oldaction")) {
						actionURL = av.value;
					}
					else {
						userEnter.add(av);			
					}
				}
			}
		}
	}
	
	public void setStartColumn(int in) {
		startColumn = in;
	}
	
	public int getStartColumn() {
		return startColumn;
	}
	
	public ArrayList getUserEnterList() {
		return userEnter;
	}
	
	/**
	 * Hidden pairs come first, then the user's, each name and value URL-encoded, e.g.
	 * "s?a=1&b=x+y" for b "x y".
	 */
	public String invokeServlet(ArrayList userChoice) {
		// userChoice is in the form of an Attribute Value Pair
		String re = actionURL + "?";
		for (int i=0; i<hidden.size(); i++) {
			AttributeValue av = (AttributeValue)hidden.get(i);
			re += URLEncoder.encode(av.name, StandardCharsets.UTF_8)  + "=" + URLEncoder.encode(av.value, StandardCharsets.UTF_8) + "&";			
		}
		for (int i=0; i<userChoice.size(); i++) {
			AttributeValue av = (AttributeValue)userChoice.get(i);
			re += URLEncoder.encode(av.name, StandardCharsets.UTF_8)  + "=" + URLEncoder.encode(av.value, StandardCharsets.UTF_8) + "&";									
		}
		// Drops the trailing "&"; when there are no pairs it drops the "?" instead, leaving just
		// actionURL.
		re = re.substring(0, re.length()-1);
		System.out.println("Formulating Server call: " + re);
		return re;
	}
	
}
