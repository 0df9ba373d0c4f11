/*
 * Builds MySQL-style SQL strings for prefix suggestions and master-table lookups, and runs each
 * one through KarmaUtil.getDatabase with the connection settings given at construction. Values go
 * into quoted literals through escapeSql, and column names go through quoteIdentifier. Keyword
 * searches use MATCH ... AGAINST in boolean mode with a trailing * so that the word matches as a
 * prefix. Every public method takes element 1 of the array getDatabase returns as its result list,
 * and the value-suggestion methods sort that list before returning it. No field changes after
 * construction, so the methods can be called in any order.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DatabaseManager {
	String url;
	String username;
	String password;
	
	public DatabaseManager(String dbUrl, String dbUsername, String dbPassword) {
		url = dbUrl;
		username = dbUsername;
		password = dbPassword;
	}
	
	/**
	 * escape a value so it can be placed inside a quoted SQL literal
	 */
	private static String escapeSql(String value) {
		// Both quote kinds are doubled because some queries wrap values in single quotes and
		// getMasterDataForEachRow wraps them in double quotes; it's a\b becomes it''s a\\b.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''").replace("\"", "\"\"");
	}
	
	/**
	 * quote a column name as a backtick identifier
	 */
	private static String quoteIdentifier(String name) {
		// String.valueOf turns a null name into the text null, and inner backticks are doubled, so
		// a`b becomes `a``b`.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
	
	/**
	 * given the original keyword, search the database and get all the 
	 * terms that have the last token of the keyword as a prefix
	 */
	public ArrayList getValSuggestAll(String keyword) {
		ArrayList result = new ArrayList();
		ArrayList tokenList = new ArrayList();

		// Splits on whitespace and searches only the last token, so the keyword "san jo" looks for
		// words starting with jo; a keyword with no tokens skips the query and returns the empty
		// list.
		StringTokenizer st = new StringTokenizer(keyword);
		while (st.hasMoreTokens()) {
			tokenList.add(st.nextToken());
		}

		String query = "";
		int lastIndex = tokenList.size() -1;
		if (lastIndex >= 0) {
			String last = (String)tokenList.get(lastIndex);
			query = "select val from _val where match(val) against('" + escapeSql(last) + "*' IN BOOLEAN MODE);";
			Object[] results = KarmaUtil.getDatabase(url, username, password, query);
			ArrayList matched = (ArrayList)results[1];
			Object[] matchedArray = matched.toArray();
			// Sorts by natural ordering, so the returned elements must be mutually Comparable.
			Arrays.sort(matchedArray);
			return new ArrayList(Arrays.asList(matchedArray));
		}
		return result;
	}
	
	/**
	 * get all the data from master database
	 */
	public ArrayList getAllMasterData(ArrayList allAtt) {
		String attString = "";
		for(int i = 0; i < allAtt.size(); i++) {
			String att = (String)allAtt.get(i);
			attString += quoteIdentifier(att) + ",";
		}
		// Drops the trailing comma; an empty allAtt leaves an empty string, and substring(0, -1)
		// then throws.
		attString = attString.substring(0, attString.length()-1);
		String query = "select distinct " + attString + " from _master;";
		Object[] results = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList masterData = (ArrayList)results[1];
		return masterData;
	}
	
	/**
	 * get the master data matching the values of each row
	 */
	public ArrayList getMasterDataForEachRow(ArrayList allAtt, Hashtable revLookup, Hashtable rowTable) {
		ArrayList masterData = new ArrayList();

		String attString = "";
		for(int i = 0; i < allAtt.size(); i++) {
			String att = (String)allAtt.get(i);
			attString += quoteIdentifier(att) + ",";
		}
		attString = attString.substring(0, attString.length()-1);
		String masterQuery = "select distinct " + attString + " from _master where ";
		
		// One query runs per row of rowTable and each row's matches are appended, so DISTINCT
		// removes duplicates only within a row, and the output follows the Hashtable's enumeration
		// order.
		Enumeration keys = rowTable.keys();
		while(keys.hasMoreElements()){
			String position = (String)keys.nextElement();
			RowInfo rInfo = (RowInfo)rowTable.get(position);
			String whereCondition = "";
			Hashtable posTable = rInfo.getPositionTable();
			for(int i = 0; i < allAtt.size(); i++) {
				String att = (String)allAtt.get(i);
				// revLookup maps an attribute to a position key, and the row's position table maps
				// that key to the cell value; an attribute with no value there adds no condition.
				String attPosition = (String)revLookup.get(att);
				String val = (String)posTable.get(attPosition);
				if(val != null)
					whereCondition += quoteIdentifier(att) + "=\"" + escapeSql(val) + "\" AND ";
			}
			// Cuts "AND " from the trailing " AND ", which leaves a space before the semicolon; a
			// row with no matched values leaves a string shorter than 4 characters, and substring
			// throws.
			whereCondition = whereCondition.substring(0,whereCondition.length()-4);
			String query = masterQuery + whereCondition + ";";
			Object[] results = KarmaUtil.getDatabase(url, username, password, query);
			ArrayList rowResults = (ArrayList)results[1];
			for(int i = 0; i < rowResults.size(); i++) {
				masterData.add(rowResults.get(i));
			}
		}
		return masterData;
	}
	
	/**
	 * given the slot list, search the _master and get value suggest
	 */
	public ArrayList getMasterSuggestForAtt(String keyword, String attribute, ArrayList slotList) {
		String query = "";
		String last = keyword;
		String condition = "";
		for(int i = 0; i < slotList.size(); i++) {
			Slot slot = (Slot)slotList.get(i);
			String sAtt = slot.getAttribute();
			String sValue = slot.getValue();
			// Each slot adds an equality test on its attribute, and every test ends in AND so that
			// the match clause can follow.
			condition += quoteIdentifier(sAtt) + "='" + escapeSql(sValue) + "' AND ";
		}
		// With a keyword, the trailing AND chains into the prefix match; without one, the last AND
		// is cut, which needs at least one slot.
		if (keyword.length() != 0)
			query = "select distinct " + quoteIdentifier(attribute) + " from _master where " + condition + " match(" + quoteIdentifier(attribute) + ") against('" + escapeSql(last) + "*' IN BOOLEAN MODE);";
		else
			query = "select distinct " + quoteIdentifier(attribute) + " from _master where " + condition.substring(0,condition.length()-4) + ";";
		
		Object[] results = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList matched = (ArrayList)results[1];
		Object[] matchedArray = matched.toArray();
		Arrays.sort(matchedArray);
		return new ArrayList(Arrays.asList(matchedArray));
	}
	
	/**
	 * search the _master for values of the attribute starting with the keyword
	 */
	public ArrayList getMasterSuggestAll(String keyword, String attribute) {
		String query = "";
		String last = keyword;
		
		//empty keyword
		if (last.length() == 0) 
			query = "select distinct " + quoteIdentifier(attribute) + " from _master;";
		else
			query = "select distinct " + quoteIdentifier(attribute) + " from _master where match(" + quoteIdentifier(attribute) 
							+ ") against('" + escapeSql(last) + "*' IN BOOLEAN MODE);";
		Object[] results = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList matched = (ArrayList)results[1];
		Object[] matchedArray = matched.toArray();
		Arrays.sort(matchedArray);
		return new ArrayList(Arrays.asList(matchedArray));
	}
	
	/**
	 * search the _att table for attributes starting with the keyword,
	 * one entry per source of each attribute
	 */
	public ArrayList getAttributeSuggestAll(String keyword) {
		String query = "";
		String last = keyword;
		
		// The prefix query is built first and is replaced by a full scan when the keyword is
		// empty.
		query = "select attribute, sourcelist from _att where match(attribute) against('" + escapeSql(last) + "*' IN BOOLEAN MODE);";
		
		//empty keyword
		if (keyword.length() == 0) 
			query = "select attribute, sourcelist from _att;";
		
		Object[] results = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList rows = (ArrayList)results[1];
		ArrayList matched = new ArrayList();
		// Reads the result list in steps of two, attribute then sourcelist, so the list must hold
		// an even number of values.
		for(int i = 0; i < rows.size(); i+=2) {
			String myAtt = (String)rows.get(i);
			String mySource = (String)rows.get(i+1);
			// Each entry of the list that KarmaUtil.breakComma returns for the sourcelist yields
			// its own AttObject, so an attribute with three such entries appears three times.
			ArrayList multipleSource = KarmaUtil.breakComma(mySource);
			for(int j = 0; j < multipleSource.size(); j++) {
				AttObject attObject = new AttObject();
				attObject.setAtt(myAtt);
				attObject.setSource((String)multipleSource.get(j));
				matched.add(attObject);
			}
		}
	
		return matched;
	}
}
