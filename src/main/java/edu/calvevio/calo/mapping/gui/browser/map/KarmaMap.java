/*
 * Turns the rows of a CaloTable into a standalone HTML page of plotted points and opens it on the
 * desktop. getMap has PlanningServiceImpl fill an Instruction with "lat,lng" strings and matching
 * CombineValue marker data. It then averages the usable coordinates into centerLat and centerLng
 * and calls generateMap. generateMap writes a script with one mapPoint per latLng entry, using
 * text built by formulateInfo, plus a filter form whose drop-down lists come from valueMapping.
 * formulateInfo fills valueMapping while the points are written, so the point loop must run before
 * the form is built, and latLng and markerInfo must share length and order.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;
import edu.calvevio.calo.mapping.gui.browser.extraction.AttributeValue;
import edu.calvevio.diesel.DieselEditor;
import edu.calvevio.diesel.DieselUtil;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class KarmaMap {
	FetchBrowser browser;
	String key = "YOUR_GOOGLE_MAPS_API_KEY";
	String centerLat = "37.4419";
	String centerLng = "-122.1419";
	String zoomLevel = "2";
	/**
	 * Strings of the form "lat,lng", index-aligned with markerInfo, which holds one CombineValue
	 * per point.
	 */
	ArrayList latLng = new ArrayList();
	ArrayList markerInfo = new ArrayList();
	/**
	 * Maps an attribute name to every non-image value seen for it across markers, repeats
	 * included; getMap resets it, and generateMap reads it for the select options.
	 */
	Hashtable valueMapping;
	CaloTable dataTable;
	PlanningServiceImpl plan;
	
	public KarmaMap() {
		
	}
	
	public KarmaMap(FetchBrowser b, CaloTable dataTable) {
		browser = b;
		this.dataTable = dataTable;
		this.plan = new PlanningServiceImpl();
		valueMapping = new Hashtable();
	}
	
	public void setDataTable(CaloTable dataTable) {
		this.dataTable = dataTable;
	}
	
	/**
	 * turn the table data into a map page and open it
	 */
	public void getMap(FetchBrowser browser) {
		System.out.println("translating the table into a map");
		valueMapping = new Hashtable();
		String[][] data = dataTable.getTableData();
		Instruction instruction = new Instruction();
		this.plan.getMap(instruction, data, true);
		latLng = instruction.getLatLng();
		markerInfo = instruction.getMarkerInfo();
		
		System.out.println("latlng size is " + latLng.size());
		System.out.println("marker size is " + markerInfo.size());
		
		//calculate average center
		double lat = 0.0, lon = 0.0, count = 0.0;
		// Entries whose latitude or longitude text is exactly 500 are left out of the average. For
		// "34,-118" and "36,-120" the center is 35.0, -119.0; with no usable points, count stays 0
		// and both become NaN.
		if(latLng.size() != 0) {
			for(int i = 0; i < latLng.size(); i++) {
				String temp = (String)latLng.get(i);
				// Splits at the first comma, so each coordinate string must contain one.
				String cLat = temp.substring(0,temp.indexOf(","));
				String cLon = temp.substring(temp.indexOf(",")+1);
				if(cLat.equals("500") || cLon.equals("500"))
					continue;
				lat += Double.parseDouble(cLat);
				lon += Double.parseDouble(cLon);
				count++;
			}
		}
		this.centerLat = Double.toString(lat/count);
		this.centerLng = Double.toString(lon/count);
		
		generateMap();
		
		//open the generated page in a browser
		try {
			// Opens the file that generateMap wrote with the desktop's default handler; any
			// failure is only printed.
			Desktop.getDesktop().open(new File(DieselUtil.TOMCAT_APP_LOCATION, "map.html"));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void generateMap() {
		ArrayList line = new ArrayList();
		line.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
		line.add("\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		line.add("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\">");
		line.add("<head>");
		line.add("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>");
		line.add("<title>Map</title>");
		line.add("<style type=\"text/css\">#map_canvas { position: relative; border: 1px solid gray; }");
		line.add("  .marker { position: absolute; width: 10px; height: 10px; margin: -5px; border-radius: 5px; background: red; }</style>");
		line.add("<script type=\"text/javascript\">");
		line.add("\tvar map;");
		line.add("\tvar myArray = new Array();");
		line.add("");
		line.add("function mapPoint(lat,lng,info) {");
		line.add("    this.lat = lat;");
		line.add("    this.lng = lng;");
		line.add("    this.info = info;");
		line.add("    this.point = {lat: lat, lng: lng};");
		line.add("}");
		line.add("");
		line.add("// the points span the canvas: longitude left to right, latitude bottom to top");
		// The generated createMarker places each point between 5% and 95% of the canvas, scaled by
		// the min and max of all points. With longitudes -120 and -100, a point at -110 sits at 5
		// + 90*10/20 = 50% from the left, and equal extremes put every point at 50%.
		line.add("function createMarker(point,html) {");
		line.add("        var lat = myArray.map(function(p) { return p.lat; }), lng = myArray.map(function(p) { return p.lng; });");
		line.add("        var minLat = Math.min.apply(null, lat), maxLat = Math.max.apply(null, lat);");
		line.add("        var minLng = Math.min.apply(null, lng), maxLng = Math.max.apply(null, lng);");
		line.add("        var marker = document.createElement(\"div\");");
		line.add("        marker.className = \"marker\";");
		line.add("        marker.style.left = (maxLng == minLng ? 50 : 5 + 90 * (point.lng - minLng) / (maxLng - minLng)) + \"%\";");
		line.add("        marker.style.top = (maxLat == minLat ? 50 : 5 + 90 * (maxLat - point.lat) / (maxLat - minLat)) + \"%\";");
		line.add("        marker.onmouseover = function() { document.getElementById(\"info\").innerHTML = html; };");
		line.add("        marker.onmouseout = function() { document.getElementById(\"info\").innerHTML = \"\"; };");
		line.add("        return marker;");
		line.add("}");
		line.add("");
		line.add("function initMapPoint() {");
		
		// Ends up holding the attribute list of the last marker, which sets the filter parameters
		// and form fields for the whole page; with no points it stays empty.
		ArrayList attributes = new ArrayList();
		for(int i = 0; i < latLng.size(); i++) {
			String point = (String)latLng.get(i);
			CombineValue cv = (CombineValue)markerInfo.get(i);
			attributes = cv.getAV();
			// Must run here because it fills valueMapping and marks image attributes, and both are
			// read further down.
			String info = formulateInfo(cv);
			// The point string is inserted verbatim, so its comma supplies the separate lat and
			// lng arguments of mapPoint.
			line.add("\tmyArray[" + i + "] = new mapPoint(" + point + "," 
										+ "\"<div style=\\\"width: 210px; padding-right: 10px\\\">" + info + "</div>\");");
		}
		line.add("}");
		line.add("");
		line.add("function initialize() {");
		line.add("\t  {");
		line.add("\t\t  map = document.getElementById(\"map_canvas\");");
		line.add("\t\t  initMapPoint();");
		line.add("  \t  var x;");
		line.add("");
		line.add("        for(x in myArray) {");
		line.add("            var temp = myArray[x];");
		line.add("            var marker = createMarker(temp.point, temp.info);");
		line.add("            map.appendChild(marker);");
		line.add("        }");
		line.add("\t  }");
		line.add("}");
		line.add("");
		String functionParam = "";
		// Image attributes are skipped, and spaces become underscores so each name works as a
		// JavaScript parameter and a form field name: "zip code" becomes zip_code.
		for(int i = 0; i < attributes.size(); i++) {
			AttributeValue myAV = (AttributeValue)attributes.get(i);
			String att = myAV.getName();
			att = att.replaceAll(" ", "_");
			if(!myAV.getType().equals("image"))
				functionParam += att + ",";
		}
		if(functionParam.length() > 0)
			functionParam = functionParam.substring(0,functionParam.length()-1);
		line.add("function filter(" + functionParam + ") {");
		line.add("");
		line.add("\tmap.innerHTML = \"\";");
		line.add("");
		line.add("      var x;");
		line.add("");
		line.add("      for(x in myArray) {");
		line.add("         var temp = myArray[x];");
		line.add("");
		line.add("\t\t   if(");
		
		// Each non-image attribute adds a test that passes when its selection is empty, or when
		// the marker text contains the bold name, a colon and the selected value; the last test
		// has its trailing && removed.
		for(int i = 0; i < attributes.size(); i++) {
			AttributeValue myAV = (AttributeValue)attributes.get(i);
			String att = myAV.getName();
			String oldAtt = att;
			att = att.replaceAll(" ", "_");
			String formulate = "\t\t         ((" + att + " == \"\")  ||  (temp.info.indexOf(\"<b>" 
								+ oldAtt + "</b>:\" + " + att + ") != -1)) &&";
			if(i == attributes.size()-1)
				formulate = formulate.substring(0,formulate.length()-2);
			if(!myAV.getType().equals("image"))
				line.add(formulate);
		}
		// If there are no parameters, or the last attribute was an image so that the previous test
		// still ends in &&, the literal true completes the expression.
		if(functionParam.length() == 0 || ((String)line.get(line.size()-1)).endsWith("&&"))
			line.add("true");
		line.add("         ){");
		line.add("");
		line.add("            var marker = createMarker(temp.point, temp.info);");
		line.add("            map.appendChild(marker);");
		line.add("         }");
		line.add("      }");
		line.add("}");
		line.add("");
		line.add("</script>");
		line.add("</head>");
		line.add("<body onload=\"initialize()\">");
		
		// Passes the form fields in the same order as the filter parameters, as
		// this.zip_code.value and so on.
		String param = "";
		for(int i = 0; i < attributes.size(); i++) {
			AttributeValue myAV = (AttributeValue)attributes.get(i);
			if(!myAV.getType().equals("image"))
				param += "this." + myAV.getName().replaceAll(" ", "_") + ".value" + ",";
		}
		if(param.length() > 0)
			param = param.substring(0,param.length()-1);
		line.add("<form name=\"filterForm\" action=\"#\" onsubmit=\"filter(" + param + "); return false\">");
		line.add(" <p>");
		for(int i = 0; i < attributes.size(); i++) {
			AttributeValue myAV = (AttributeValue)attributes.get(i);
			String att = myAV.getName();
			String oldAtt = att;
			att = att.replaceAll(" ", "_");
			// Only attributes that got at least one text value in formulateInfo get a drop-down
			// list; the blank first option means no filter on that attribute.
			ArrayList valueList = (ArrayList)valueMapping.get(oldAtt);
			if(valueList != null) {
				line.add("     " + att + ": " + 
						"<select name=\"" + att.replaceAll(" ", "_") + "\">");
				line.add("          <option value=\"\">    </option>");
				for(int j = 0; j < valueList.size(); j++) {
					String myOption = (String)valueList.get(j);
					// the picked value must read as the marker text holds it, escaped once
					line.add("          <option value=\"" + escape(myOption) + "\">" + myOption + "</option>");
				}
				line.add("</select>");
			}
		}
		line.add("    <input type=\"submit\" value=\"Go!\" />");
		line.add("</p>");
		line.add("<div id=\"map_canvas\" style=\"width: 600px; height: 400px\"></div>");
		line.add("<div id=\"info\" style=\"width: 600px\"></div>");
		line.add("</form>");
		line.add("</body>");
		line.add("</html>");

		
		// Joins the lines with newlines and overwrites map.html in the application folder.
		String convert = "";
		for(int i = 0; i < line.size(); i++) {
			convert += line.get(i) + "\n";
		}
		KarmaMap.toFile(DieselUtil.TOMCAT_APP_LOCATION + "/" + "map.html", convert);
		// The URL is only built and printed; an exception while building it is caught and ignored.
		try {
			URL redirectURL = new URL(DieselUtil.getTomcatURL() + "map.html");
			System.out.println("url is " + redirectURL.toString());
		} catch(Exception e) {}
	}
	
	/**
	 * build the html info text of a marker and collect the values of each
	 * non-image attribute for the filter form
	 */
	public String formulateInfo(CombineValue cv) {
		String info = "";
		ArrayList avList = cv.getAV();
		for(int i = 0; i < avList.size(); i++) {
			AttributeValue av = (AttributeValue)avList.get(i);
			String att = av.getName();
			String val = escape(av.getValue());
			if(val != null && (val.endsWith(".jpg") || val.endsWith(".JPG") || val.endsWith(".tiff") || val.endsWith(".TIFF")
					|| val.endsWith(".gif") || val.endsWith(".GIF"))) {
				if(val.startsWith("http://")) {
					info +=   "<b>" + att + "</b>:" 
							+ "<IMG width=150 height=100 "
							+ "SRC='" + val + "'><BR>";
					av.setType("image");
				}
			} else {
				info += "<b>" + att + "</b>:" + val + "<BR>";
				// Every marker appends its value, so repeated values give repeated options.
				ArrayList listOfVal = (ArrayList)valueMapping.get(att);
				if(listOfVal == null)
					listOfVal = new ArrayList();
				listOfVal.add(val);
				valueMapping.put(att, listOfVal);
			}
		}
		return info;
	}
	
	/**
	 * a value as html text; it then holds no quote, backslash or line break either, so it also
	 * stays whole inside the page's double-quoted script strings
	 */
	static String escape(String val) {
		if(val == null)
			return null;
		// & is replaced first so that the entities added by the later replacements are not escaped
		// again; a"b<c becomes a&quot;b&lt;c.
		return val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;").replace("\\", "&#92;").replace("\n", "&#10;").replace("\r", "&#13;");
	}
	
	public static void toFile(String fileName, String stuff) {
		try {
		// The append flag is false, so an earlier file is replaced; exceptions from opening or
		// writing are caught and not reported.
		BufferedWriter buff = new BufferedWriter(new FileWriter(fileName,
				false));
		buff.write(stuff);
		buff.close();
		} catch (Exception e) {
		}

	}
	
	public static void main(String[] args) {
		DieselEditor.processSettingsFile();
		KarmaMap k = new KarmaMap();
		// With the no-argument constructor, latLng and markerInfo are empty, so the page has no
		// points and a filter function with no parameters whose test is just true.
		k.generateMap();
	}
}
