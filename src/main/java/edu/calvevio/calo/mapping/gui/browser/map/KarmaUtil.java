/*
 * Builds a MySQL index over a set of source tables and answers lookups against it, with helpers
 * for comma lists, SQL escaping and a geocoding lookup. main reads the table names from sourcelist
 * and scans each table, filling three hashtables: attribute to sources, value to ValOccurence, and
 * source to its comma-joined attribute list. It then recreates _att, _val and _source and
 * bulk-inserts them. The lookup methods read those tables and a _binding table to list attributes,
 * suggest values and find joinable sources. All database work goes through executeQuery or
 * getDatabase, which open and close a connection per call, and most methods use the static url,
 * username and password directly.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class KarmaUtil{

	/**
	 * Ends in '?' so executeQuery and getDatabase can append "user=...&password=..." straight
	 * after it as URL parameters.
	 */
	public static String url = "jdbc:mysql://localhost:3306/karma?";
	public static String username = "root";
	public static String password = "root";
	/**
	 * getGeocoder builds its request as pre + address + output + key, in that order.
	 */
	public static String pre = "http://maps.google.com/maps/geo?q=";
	public static String output = "&output=csv&key=";
	public static String key = "YOUR_GOOGLE_MAPS_API_KEY";

	public static void main(String args[]){
		String query = "select * from sourcelist;";
		// Every cell of sourcelist is taken as the name of a source table in the loop below.
		Object re[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList columnList = (ArrayList)re[0];
		ArrayList dataList = (ArrayList)re[1];
		
		// Runs before anything is inserted, so the INSERT statements below start from empty tables
		// with fresh primary keys.
		KarmaUtil.dropThreeTables(url, username, password);
		Hashtable attHash = new Hashtable();
		Hashtable valHash = new Hashtable();
		Hashtable sourceHash = new Hashtable();
		
		for(int i=0;i<dataList.size();i++){
			String source = (String)dataList.get(i);
			System.out.println("*****Source: "+source+"*****");
			query = "select * from "+source+";";
			Object re2[] = KarmaUtil.getDatabase(url, username, password, query);
			columnList = (ArrayList)re2[0];
			ArrayList dalList = (ArrayList)re2[1];
			
			//update attHash
			String attComma = "";
			// Attribute names are lowercased so one column name in different cases across sources
			// shares one key; each source is added to an attribute's list only once.
			for(int j=0;j<columnList.size();j++){
				String att = (String)columnList.get(j);
				att = att.toLowerCase();
				attComma += att+",";
				ArrayList sourceList = (ArrayList)attHash.get(att);
				if(sourceList==null)
					sourceList = new ArrayList();
				if(sourceList.indexOf(source)==-1)
					sourceList.add(source);
				attHash.put(att, sourceList);
			}
			
			// Drops the trailing comma, which needs at least one column: for a table with none,
			// substring(0,-1) throws.
			attComma = attComma.substring(0,attComma.length()-1);
			sourceHash.put(source, attComma);
			//update valHash
			for(int j=0;j<dalList.size();j++){
				String val = (String)dalList.get(j);
				if(val==null) continue;
				val = val.toLowerCase();
				// Cells come back row by row in one flat list, so cell j belongs to column j mod
				// the column count; with 3 columns, cell 7 is in the second column.
				String att = (String)columnList.get(j%(columnList.size()));
				att = att.toLowerCase();
				// Values are merged across all sources after lowercasing, and the ValOccurence for
				// a value gathers each (attribute, source) pair it was seen under.
				ValOccurence vc = (ValOccurence)valHash.get(val);
				if(vc==null){
					vc = new ValOccurence(val);
				}
				vc.addOccurence(att, source);
				valHash.put(val, vc);
			}
			System.out.println("finish updating the hashtable for souce "+source);
			System.out.println();
		}
		
		// The tables are written only after every source is scanned, since each hashtable merges
		// data from all sources.
		addToAttTable(url,username,password,attHash);
		addToValTable(url, username, password,valHash);
		addToSourceTable(url, username, password, sourceHash);
	}
	
	/**
	 * Writes allData (a list of rows, each a list of strings in the same order as available) into
	 * table name with REPLACE INTO, sending up to 100 rows per statement.
	 */
	public static void addToMasterTable(ArrayList available, ArrayList allData,String name){
		System.out.println("Formulating the query to insert to _master");
		String allAtt = "";
		
		for(int i=0;i<available.size();i++){
			allAtt += "`"+available.get(i)+"`,";
		}
		allAtt = allAtt.substring(0,allAtt.length()-1);
		String query = "REPLACE INTO "+name+" ("+allAtt+") VALUES ";
		
		String oneTuple = "";
		int count = 0;
		String q = query;
		ArrayList duplicateCheck = new ArrayList();
		for(int i=0;i<allData.size();i++){
			ArrayList elementList = (ArrayList)allData.get(i);
			oneTuple = "(";
			String duplicateDetector = "";
			String queryString = "";
			for(int j=0;j<elementList.size();j++){
				String candidate = (String)elementList.get(j);
				// A null cell is stored as the text "null", which is what
				// getRidOfDuplicatesInMaster later looks for.
				if(candidate==null) candidate = "null";
				candidate = convertVal(candidate);
				queryString += "'"+candidate+"',";
				duplicateDetector += candidate;
			}
			// Rows whose escaped values join to the same text as an earlier row are left out of
			// the statement.
			if(duplicateCheck.indexOf(duplicateDetector)==-1){
				duplicateCheck.add(duplicateDetector);
				queryString = queryString.substring(0,queryString.length()-1);
				oneTuple += queryString;
				oneTuple += ")"+",";
				q += oneTuple;
			}
			// count includes skipped duplicates, so a batch can hold fewer than 100 tuples; if
			// every row in it was skipped the text ends in "VALUES;" and is not run.
			count++;
			if(count%100==0){
				q = q.substring(0,q.length()-1);
				q = q+";";
				System.out.println("query is : "+q);
				if(!q.endsWith("VALUES;"))
					executeQuery(url, username, password, q);
				q = query;
				oneTuple = "";
				System.out.println("count: "+count+" finished.");
			}
		}
		// When count is a multiple of 100, including zero, the last batch was already sent inside
		// the loop, so no flush is needed.
		if(count%100!=0){
			q = q.substring(0,q.length()-1);
			q = q+";";
			System.out.println("q is : "+q);
			if(!q.endsWith("VALUES;"))
				executeQuery(url, username, password, q);
			System.out.println("count: "+count+" finished.");
			System.out.println("finish creaing _master");
			System.out.println("******************************");
			System.out.println();
		}
	}
	
	
	/**
	 * Inserts one _val row per hashtable key, with the ValOccurence text as attsource, in
	 * statements of up to 100 rows; Hashtable enumeration order decides which rows share a batch.
	 */
	public static void addToValTable(String url, String username, String password,Hashtable valHash){
		System.out.println("Formulating the query to insert into _val");
		String query = "INSERT INTO _val (val,attsource) VALUES ";
	
		String oneTuple = "";
		int count = 0;
		String q = query;
		Enumeration e = valHash.keys();
		while(e.hasMoreElements()){
			String myVal = (String)e.nextElement();
			ValOccurence vc = (ValOccurence)valHash.get(myVal);
			String sList = vc.toString();
			// Both the value and the occurrence text go through convertVal so quotes and
			// backslashes survive the single-quoted SQL literal.
			sList = convertVal(sList);
			myVal = convertVal(myVal);
			oneTuple = "('"+myVal+"','"+sList+"')"+",";
			q += oneTuple;
			count++;
			if(count%100==0){
				q = q.substring(0,q.length()-1);
				q = q+";";
				executeQuery(url, username, password, q);
				q = query;
				oneTuple = "";
				System.out.println("count: "+count+" finished.");
			}
		}
		// An empty valHash leaves count at 0, so no statement is sent.
		if(count%100!=0){
			q = q.substring(0,q.length()-1);
			q = q+";";
			executeQuery(url, username, password, q);
			System.out.println("count: "+count+" finished.");
			System.out.println("finish creaing _val");
			System.out.println("******************************");
			System.out.println();
		}

	}

	/**
	 * Sends all attributes in one INSERT, each with its sources joined by commas; main always adds
	 * a source when it creates a list, so no list is empty.
	 */
	public static void addToAttTable(String url, String username, String password,Hashtable attHash){
		System.out.println("Formulating the query to insert into _att");
		String query = "INSERT INTO _att (attribute,sourcelist) VALUES ";
	
		String oneTuple = "";
		Enumeration e = attHash.keys();
		while(e.hasMoreElements()){
			String myAtt = (String)e.nextElement();
			ArrayList vc = (ArrayList)attHash.get(myAtt);
			String sList = "";
			for(int j=0;j<vc.size();j++)
				sList = sList+vc.get(j)+",";
			sList = sList.substring(0,sList.length()-1);
			oneTuple = "('"+convertVal(myAtt)+"','"+convertVal(sList)+"')"+",";
			query += oneTuple;
		}
		query = query.substring(0,query.length()-1);
		query = query+";";
		System.out.println("executing query to add stuff to _att");
		executeQuery(url, username, password, query);
		System.out.println("finish creaing _att");
	}

	/**
	 * Sends one INSERT with a row per source and its attribute list as built in main.
	 */
	public static void addToSourceTable(String url, String username, String password,Hashtable sourceHash){
		System.out.println("Formulating the query to insert into _source");
		String query = "INSERT INTO _source (source,attlist) VALUES ";
	
		String oneTuple = "";
		Enumeration e = sourceHash.keys();
		while(e.hasMoreElements()){
			String myAtt = (String)e.nextElement();
			String vc = (String)sourceHash.get(myAtt);
			oneTuple = "('"+convertVal(myAtt)+"','"+convertVal(vc)+"')"+",";
			query += oneTuple;
		}
		query = query.substring(0,query.length()-1);
		query = query+";";
		System.out.println("executing query to add stuff to _source");
		executeQuery(url, username, password, query);
		System.out.println("finish creaing _source");
	}

	/**
	 * Drops and recreates the three index tables; the primary keys give one row per attribute,
	 * value and source, matching the hashtable keys, and the FULLTEXT indexes allow MATCH ...
	 * AGAINST searches on attribute and val.
	 */
	public static void dropThreeTables(String url, String username, String password){


	
		String query = "drop table if exists _att,_val,_source;";
		executeQuery(url, username, password, query);
	
		query = "CREATE TABLE _att (  attribute varchar(255) PRIMARY KEY,  sourcelist varchar(255) default NULL,  FULLTEXT(attribute)) ENGINE=MyISAM  ";
		executeQuery(url, username, password, query);
	
		query = "CREATE TABLE _val (  val varchar(255) PRIMARY KEY,  attsource varchar(255) default NULL,  FULLTEXT(val)) ENGINE=MyISAM  ";
		executeQuery(url, username, password, query);
	
		query = "CREATE TABLE _source (  source varchar(255) PRIMARY KEY,  attlist varchar(255) default NULL ) ENGINE=MyISAM  ";
		executeQuery(url, username, password, query);
	}
	
	/**
	 * Drops and recreates table name with each chosen attribute as a nullable varchar(255) column
	 * and one FULLTEXT index over all of them; an empty chosenAtt makes the substring below throw.
	 */
	public static void createMaster(ArrayList chosenAtt,String name){
		String query = "drop table if exists "+name+";";
		executeQuery(url, username, password, query);

		String addition = "";
		String attList = "";
		for(int i=0;i<chosenAtt.size();i++){
			String att = (String)chosenAtt.get(i);
			attList += "`"+att+"`"+",";
			if(i==0){
				addition += " `"+att+"` varchar(255) default NULL, ";
			}
			else{
				addition += " `"+att+"` varchar(255) default NULL, ";
			}
		}
		attList = attList.substring(0, attList.length()-1);
		addition += " FULLTEXT("+attList+")) ENGINE=MyISAM  ";
		query = "CREATE TABLE "+name+" ( "+addition;
		System.out.println("master query is: "+query);
		executeQuery(url, username, password, query);
	}
	
	/**
	 * Runs one statement that returns no rows; values are bound in order to the '?' placeholders
	 * starting at index 1.
	 */
	public static void executeQuery(String url, String username, String password, String query, String... values){
	    try {
	    		String dsn = url +
		            "user=" + username +
		            "&password=" + password;
		    Class.forName("com.mysql.jdbc.Driver");
			
		    Connection con = DriverManager.getConnection(dsn);
		    
		    PreparedStatement statement = con.prepareStatement(query);
		    for(int i=0;i<values.length;i++)
		    	statement.setString(i+1, values[i]);
		    statement.executeUpdate();
		    
	    	    statement.close();
	    	    con.close();
	      } catch (Exception e) {
	        // Any driver, connection or SQL failure is rethrown unchecked, so callers see a
	        // RuntimeException.
	        throw new RuntimeException(e);
	      }	
	}
	
	// Returns {column labels, all cell values row by row in one flat list}
	public static Object[] getDatabase(String url, String username, String password, String query, String... values){
		// With 2 columns and 3 rows, re[1] holds 6 strings; callers rebuild rows by taking index
		// mod the column count, and SQL NULL cells appear as null entries.
		Object re[] = new Object[2];
	    try {
	    	String dsn = url +
	            "user=" + username +
	            "&password=" + password;
	    
	    Class.forName("com.mysql.jdbc.Driver");
		Connection con = DriverManager.getConnection(dsn);
		    
		PreparedStatement statement = con.prepareStatement(query);
		for(int i=0;i<values.length;i++)
			statement.setString(i+1, values[i]);
		ResultSet rs = statement.executeQuery();
		    
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		ArrayList column = new ArrayList();
		for (int i = 0; i < numberOfColumns; i++) {  
			// JDBC column indexes start at 1, hence i+1.
			column.add( rsmd.getColumnLabel(i+1));
		}
		
		boolean more = rs.next();
		ArrayList storeValue = new ArrayList();
		while (more) {
			for (int i = 0; i < numberOfColumns; i++) {
				String val = rs.getString(i + 1);
				storeValue.add(val);
			}
			more = rs.next();
		}
	
		statement.close();
		con.close();
		re[0] = column;
		re[1] = storeValue;
		return re;    
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    } 
	}
	
	/**
	 * StringTokenizer skips empty tokens, so "a,,b" gives [a, b] and an empty string gives an
	 * empty list.
	 */
	public static ArrayList breakComma(String mySource){
		ArrayList re = new ArrayList();
		StringTokenizer st = new StringTokenizer(mySource,",");
		while(st.hasMoreTokens()){
			re.add(st.nextToken());
		}
		return re;
	}
	
	/**
	 * Removes every parenthesis and reads tokens in pairs, so "(a,s1),(b,s2)" becomes two
	 * AttObjects, a/s1 and b/s2; an odd token count makes the second nextToken throw
	 * NoSuchElementException.
	 */
	public static ArrayList breakAttSource(String attSource){
		ArrayList re = new ArrayList();
		String temp = attSource;
		temp = temp.replace("(", "");
		temp = temp.replace(")", "");
		StringTokenizer st = new StringTokenizer(temp,",");
		while(st.hasMoreTokens()){
			String att = st.nextToken();
			String source = st.nextToken(); 
			AttObject at = new AttObject();
			at.setAtt(att);
			at.setSource(source);
			re.add(at);
		}
		return re;
	}

	/**
	 * Returns the single attribute name when every entry has the same attribute, otherwise null,
	 * including for an empty list.
	 */
	public static String isUniqueAtt(ArrayList attSourceArray){
		String re = null;
		ArrayList test = new ArrayList();
		for(int i=0;i<attSourceArray.size();i++){
			AttObject ao = (AttObject)attSourceArray.get(i);
			String att = ao.getAtt();
			if(test.indexOf(att)==-1)
				test.add(att);
		}
		if(test.size()==1)
			re = (String)test.get(0);
		return re;
	}

	/**
	 * Each whitespace-separated word becomes a required prefix term, so "new york" gives "+new*
	 * +york*"; an empty match leaves no term and the substring throws. Backticks in the column
	 * name are doubled so it stays one quoted identifier.
	 */
	public static ArrayList queryBoolean(String att, String sourceName, String match){
		String condition = "";
		StringTokenizer st = new StringTokenizer(match);
		while(st.hasMoreTokens()){
			String temp = st.nextToken();
			condition = condition+"+"+temp+"* ";
		}
		condition = condition.substring(0,condition.length()-1);
		String quotedAtt = att.replace("`", "``");
		String query = "select `"+quotedAtt+"` from "+sourceName+" where match(`"+quotedAtt+"`) against('"+convertVal(condition)+"' IN BOOLEAN MODE);";
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		// Only the flat value list is returned, one entry per matching row because a single column
		// is selected.
		return (ArrayList)gotBack[1];
	}
	
	/**
	 * Returns "attribute,source,value" strings without duplicates in two stages: first from source
	 * itself, then from other sources joined to it through _binding.
	 */
	public static ArrayList getSuggestValue(ArrayList valueList, ArrayList attributeList, String source, ArrayList voList,ArrayList sg){
		ArrayList re = new ArrayList();
		ArrayList attFromSource = getAllAttributeFromSource(source);
		ArrayList attToQuery = new ArrayList();
		// Only attributes of source that are also in sg are selected; if none are, the first query
		// is skipped.
		for(int i=0;i<attFromSource.size();i++){
			String attToCompare = (String)attFromSource.get(i);
			if(sg.indexOf(attToCompare)!=-1)
				attToQuery.add(attToCompare);
		}
		String select = "";
		String condition = "";
		if(attToQuery.size()!=0){
			for(int i=0;i<attToQuery.size();i++){
				String temp = (String)attToQuery.get(i);
				if(attFromSource.indexOf(temp)!=-1)
					select = select+"`"+temp+"`,";
			}
			for(int i=0;i<attributeList.size();i++){
				String temp = (String)attributeList.get(i);
				String v = (String)valueList.get(i);
				condition = condition+"`"+temp+"`='"+convertVal(v)+"' AND ";
			}
			// Removes the last "AND " of the condition, so attributeList must not be empty.
			condition = condition.substring(0,condition.length()-4);
			select = select.substring(0,select.length()-1);
			String query = "select "+select+" from "+source+" where "+condition+";";
			System.out.println("GetSuggestValue: Query1 is "+query);
			Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);	
			ArrayList attList = (ArrayList)gotBack[0];
			ArrayList valList = (ArrayList)gotBack[1];
			if(valList.size()!=0){
				System.out.println("valist size is "+valList.size());
				for(int i=0;i<valList.size();i++){
					String st = (String)valList.get(i);
					if(st==null) continue;
					// Pairs each value with its column through the same index-mod-width rule as
					// getDatabase's flat list.
					String asv = attList.get(i%(attList.size()))+","+source+","+st;
					if(re.indexOf(asv)==-1){
						re.add(asv);
					}
				}
			}
		}
		System.out.println("Doing expansion to get the suggest value");
		String query2 = "select * from _binding;";
		Object gotBack2[] = KarmaUtil.getDatabase(url, username, password, query2);
		ArrayList sourceBindingList = (ArrayList)gotBack2[1];
		for(int x=0;x<sourceBindingList.size();x++){
			// _binding is read flat, assumed to hold (source, bindingatt) pairs: odd indexes are
			// binding attribute lists and the entry before each is the source they belong to.
			if((x%2)==1){
				String bindingAtt = (String)sourceBindingList.get(x);
				ArrayList bindingAttToCompare = breakComma(bindingAtt);
				boolean match = true;
				for(int j=0;j<bindingAttToCompare.size();j++){
					String attToCompare = (String)bindingAttToCompare.get(j);
					if(attFromSource.indexOf(attToCompare)==-1)
						match = false;
				}

				String sourceCandidate = (String)sourceBindingList.get(x-1);
				ArrayList allAttFromSourceCandidate = getAllAttributeFromSource(sourceCandidate);
				// A source is never joined with itself.
				if(source.equals(sourceCandidate))
					match = false;

				boolean shouldExecute = false;
				ArrayList shouldBeInSelect = new ArrayList();
				for(int j=0;j<allAttFromSourceCandidate.size();j++){
					String xAtt = (String)allAttFromSourceCandidate.get(j);
					// A candidate is only queried when it has at least one attribute in sg that is
					// not one of its binding attributes; those attributes are what gets selected.
					if(bindingAttToCompare.indexOf(xAtt)==-1){
						if(sg.indexOf(xAtt)!=-1){
							shouldBeInSelect.add(xAtt);
							shouldExecute = true;
						}
					}
				}
				
				if(match && shouldExecute){
					select = "";
					for(int j=0;j<shouldBeInSelect.size();j++){
						String xAtt = (String)shouldBeInSelect.get(j);
						select = select+sourceCandidate+".`"+xAtt+"`,";
					}
					select = select.substring(0,select.length()-1);
	
					condition = "";
					for(int j=0;j<bindingAttToCompare.size();j++){
						String xAtt = (String)bindingAttToCompare.get(j);
						// Joins source and candidate on every binding attribute, then pins the
						// given values that fall on binding attributes.
						condition = condition+sourceCandidate+".`"+xAtt+"`="+source+".`"+xAtt+"`"+" AND ";
					}
					for(int j=0;j<attributeList.size();j++){
						String xAtt = (String)attributeList.get(j);
						String xVal = (String)valueList.get(j);
						if(bindingAttToCompare.indexOf(xAtt)!=-1){
							condition = condition+source+".`"+xAtt+"`="+"'"+convertVal(xVal)+"'"+" AND ";
						}
					}
					// Each ValObject link that points into the candidate adds an equality on its
					// value; the column name there is not qualified by a table.
					for(int j=0;j<voList.size();j++){
						ValObject vo = (ValObject)voList.get(j);
						String voVal = vo.getVal();
						ArrayList voLinking = vo.getLink();
						for(int k=0;k<voLinking.size();k++){
							AttObject vAT = (AttObject)voLinking.get(k);
							String vAtt = vAT.getAtt();
							String vSource = vAT.getSource();
							if(vSource.equals(sourceCandidate)){
								condition = condition+"`"+vAtt+"`="+"'"+convertVal(voVal)+"' AND ";
							}
						}
					}
					condition = condition.substring(0,condition.length()-4);
					String superQuery = "select distinct "+select+" from "+source+","+sourceCandidate+" where "+condition+";";
					System.out.println("getSuggestedValue: Query2 is "+superQuery);
					Object gotBack3[] = KarmaUtil.getDatabase(url, username, password, superQuery);
					ArrayList superAtt = (ArrayList)gotBack3[0];
					ArrayList superVal = (ArrayList)gotBack3[1];
					if(superVal.size()!=0){
						for(int i=0;i<superVal.size();i++){
							String st = (String)superVal.get(i);
							if(st==null) continue;
							String asv = superAtt.get(i%(superAtt.size()))+","+sourceCandidate+","+st;
							if(re.indexOf(asv)==-1){
								re.add(asv);
								System.out.println("asv is "+asv);
								}
						}
					}
				}
			}
		}
		return re;
	}
	
	/**
	 * Returns AttObjects for every column of source, followed by every attribute of each _binding
	 * source that joins to a row of source matching the given values.
	 */
	public static ArrayList expansion(ArrayList valueList, ArrayList attributeList, String source, ArrayList expansionVO){
		ArrayList re = new ArrayList();
		
		String condition = "";
		for(int i=0;i<valueList.size();i++){
			String mahAtt = (String)attributeList.get(i);
			String mahValue = (String)valueList.get(i);
			condition = condition+"`"+mahAtt+"`='"+convertVal(mahValue)+"' AND ";
		}
		// Removes the last "AND ", so valueList must not be empty.
		condition = condition.substring(0,condition.length()-4);
		String query = "select * from "+source+" where "+condition+";";
		System.out.println("Query is "+query);
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList attList = (ArrayList)gotBack[0];
		ArrayList valList = (ArrayList)gotBack[1];
		ArrayList tempArrayList = new ArrayList();
		// Lowercased so the labels compare with binding attribute names, which main stores
		// lowercased.
		for(int i=0;i<attList.size();i++){
			String tempAttToLower = (String)attList.get(i);
			tempArrayList.add(tempAttToLower.toLowerCase());
		}
		attList = tempArrayList;
		
		for(int i=0;i<attList.size();i++){
			String myAtt = (String)attList.get(i);
			AttObject newOb = new AttObject();
			newOb.setAtt(myAtt);
			newOb.setSource(source);
			re.add(newOb);
		}	
		
		String query2 = "select * from _binding;";
		Object gotBack2[] = KarmaUtil.getDatabase(url, username, password, query2);
		ArrayList sourceBindingList = (ArrayList)gotBack2[1];
		for(int i=0;i<sourceBindingList.size();i++){
			if((i%2)==1){
				String bindingAtt = (String)sourceBindingList.get(i);
				ArrayList bindingAttToCompare = breakComma(bindingAtt);
				boolean match = true;
				// A binding source qualifies only if every one of its binding attributes is a
				// column of source.
				for(int j=0;j<bindingAttToCompare.size();j++){
					String attToCompare = (String)bindingAttToCompare.get(j);
					if(attList.indexOf(attToCompare)==-1)
						match = false;
				}
	
				String sourceCandidate = (String)sourceBindingList.get(i-1);
				if(source.equals(sourceCandidate))
					match = false;
				if(match){
					String select = "";
					condition = "";
					for(int j=0;j<bindingAttToCompare.size();j++){
						select = select+sourceCandidate+".`"+bindingAttToCompare.get(j)+"`,";
						condition = condition+sourceCandidate+".`"+bindingAttToCompare.get(j)+"`="+source+".`"+bindingAttToCompare.get(j)+"`"+" AND ";
					}
					for(int j=0;j<attributeList.size();j++){
						String mahAttribute = (String)attributeList.get(j);
						String mahValue = (String)valueList.get(j);
						condition = condition+source+".`"+mahAttribute+"`='"+convertVal(mahValue)+"' AND ";
					}
					condition = condition.substring(0,condition.length()-4);
					select = select.substring(0,select.length()-1);
					String superQuery = "select "+select+" from "+source+","+sourceCandidate+" where "+condition+";";
					System.out.println("superquery is "+superQuery);
					Object gotBack3[] = KarmaUtil.getDatabase(url, username, password, superQuery);
					ArrayList superAtt = (ArrayList)gotBack3[0];
					ArrayList superVal = (ArrayList)gotBack3[1];
					// The candidate's attributes are added only if the join returned at least one
					// row; its attlist comes from _source, so a missing _source row makes get(0)
					// throw.
					if(superVal.size()!=0){
						String query4 = "select attlist from _source where source='"+convertVal(sourceCandidate)+"';";
						Object gotBack4[] = KarmaUtil.getDatabase(url, username, password, query4);
						ArrayList re2GotBack4 = (ArrayList)gotBack4[1];
						String attToBreakUp = (String)re2GotBack4.get(0);
						ArrayList toCompareToRe = breakComma(attToBreakUp);
						for(int j=0;j<toCompareToRe.size();j++){
							String attNameToCompare = (String)toCompareToRe.get(j);
							AttObject newOb = new AttObject();
							newOb.setAtt(attNameToCompare);
							newOb.setSource(sourceCandidate);
							re.add(newOb);
						}
					}
				}
			}	
		}
			
		return re;
	}
	
	/**
	 * Keeps the strings whose count over all inner lists equals the number of lists, e.g.
	 * [[a,b],[b,c]] counts b twice out of 2 lists and returns [b]; an empty outer list returns an
	 * empty list.
	 */
	public static ArrayList computeInterColumnLCF(ArrayList allColumnLCF){
		ArrayList lcf = new ArrayList();
		Hashtable counter = new Hashtable();
		int size = allColumnLCF.size();
		for(int i=0;i<allColumnLCF.size();i++){
			ArrayList temp = (ArrayList)allColumnLCF.get(i);
			for(int j=0;j<temp.size();j++){
				String candidate = (String)temp.get(j);
				// Counts are held as decimal strings and parsed back on each increment.
				String count = (String)counter.get(candidate);
				if(count==null)
					count = "1";
				else{
					count = Integer.toString((Integer.parseInt(count)+1));
				}
				counter.put(candidate, count);
			}
		}
		Enumeration e = counter.keys();
		while(e.hasMoreElements()){
			String att = (String)e.nextElement();
			int totalCount = Integer.parseInt((String)counter.get(att));
			if(totalCount==size)
				lcf.add(att);
		}
		return lcf;
	}
	
	
	public static ArrayList queryOneColumnFromSource(String source, String att){
		// Backticks in att are doubled so the name stays one quoted identifier.
		String query = "select `"+att.replace("`", "``")+"` from "+source+";";
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList temp = (ArrayList)gotBack[1];
		return temp;
	}
	
	/**
	 * Reads the comma-joined attlist from _source; an unknown source yields no rows and get(0)
	 * throws.
	 */
	public static ArrayList getAllAttributeFromSource(String source){
		String query = "select attList from _source where source='"+convertVal(source)+"';";
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		System.out.println("query is "+query);
		ArrayList temp = (ArrayList)gotBack[1];
		String sList = (String)temp.get(0);
		ArrayList re2 = breakComma(sList);
		return re2;
	}

	/**
	 * Unlike the lookups beside it, an unknown source yields an empty list instead of throwing.
	 */
	public static ArrayList getReachableSourcesFromSource(String source){
		String query = "select sourceList from _reachable where source='"+convertVal(source)+"';";
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList temp = (ArrayList)gotBack[1];
		ArrayList re2 = new ArrayList();
		if(temp.size()>0){
			String sList = (String)temp.get(0);
			re2 = breakComma(sList);
		}
		return re2;
	}
	/**
	 * Returns one AttObject per source listed for att in _att; an unknown attribute makes get(0)
	 * throw.
	 */
	public static ArrayList getAttObjectListFor(String att){
		String query = "select sourcelist from _att where attribute='"+convertVal(att)+"';";
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList temp = (ArrayList)gotBack[1];
		String sList = (String)temp.get(0);
		ArrayList re2 = breakComma(sList);
		ArrayList result = new ArrayList();
		for(int i=0;i<re2.size();i++){
			AttObject ao = new AttObject();
			ao.setAtt(att);
			ao.setSource((String)re2.get(i));
			result.add(ao);
		}
		return result;
	}
	/**
	 * Uses the first matching _binding row only and throws when there is none.
	 */
	public static ArrayList getBindingFromSource(String source){
		String query = "select bindingatt from _binding where source='"+convertVal(source)+"';";
		Object gotBack[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList temp = (ArrayList)gotBack[1];
		String sList = (String)temp.get(0);
		ArrayList re2 = breakComma(sList);
		return re2;
	}
	
	/**
	 * Backslashes are doubled before quotes are escaped; in the other order the backslash added
	 * before a quote would be doubled too, so "a'b" would become "a\\'b" and the quote would end
	 * the literal.
	 */
	public static String convertVal(String in){
		in = in.replace("\\", "\\\\");
		in = in.replace("'", "\\'");
		return in;
	}
	
	public static KarmaOntology buildOntology(){
		KarmaOntology ko = new KarmaOntology();
		return ko;
	}
	
	/**
	 * The delimiter text is the two characters backslash and pipe, and StringTokenizer splits on
	 * each of them; a token of one space becomes an empty string, while empty tokens between
	 * adjacent delimiters are dropped.
	 */
	public static ArrayList breakPipe(String mySource){
		ArrayList re = new ArrayList();
		StringTokenizer st = new StringTokenizer(mySource,"\\|");
		while(st.hasMoreTokens()){
			String temp = st.nextToken();
			if(temp.equals(" ")) temp = "";
			re.add(temp);
		}
		return re;
	}
	
	/**
	 * Joins with commas; an empty array makes the substring throw.
	 */
	public static String concat(String[]in){
		String re = "";
		for(int i=0;i<in.length;i++){
			re = re+in[i]+",";
		}
		re = re.substring(0,re.length()-1);
		return re;
	}

	/**
	 * Spaces in the address become '+', and the whole response is read into one string without
	 * line breaks and split on commas.
	 */
	public static String getGeocoder(String address) {
		String result = null;
		String re = "";
		address = address.replaceAll(" ", "+");
		boolean good = true;
		String query = pre+address+output+key;
		try{
			URL inURL = new URL(query);
			URLConnection yc = inURL.openConnection();		
			BufferedReader in =new BufferedReader(new InputStreamReader(yc.getInputStream()));
			String inputLine;
	    		while ((inputLine = in.readLine()) != null)
	    			re+=inputLine;
	    		in.close();
		}
		catch(Exception e){
			// Any failure while fetching makes the method return null, even when part of the
			// response was read.
			good = false;
		}
        if(re.length()>0){
			StringTokenizer st = new StringTokenizer(re,",");
			ArrayList info = new ArrayList();
			while(st.hasMoreTokens())
				info.add(st.nextToken());
			String status = (String)info.get(0);
			// Returns the third and fourth comma fields joined by a comma only when the first
			// field is "200"; any other status gives null.
			if(status.equals("200"))
				result = info.get(2)+","+info.get(3);
        }
        if(!good) return null;
        return result;
	}
	
	/**
	 * Rebuilds _master rows from the flat result, and for each row holding the text "null" looks
	 * for other rows agreeing on all its non-null columns.
	 */
	public static void getRidOfDuplicatesInMaster(){
		String query = "select * from _master;";
		Object re[] = KarmaUtil.getDatabase(url, username, password, query);
		ArrayList attList = (ArrayList)re[0];
		ArrayList allVal = (ArrayList)re[1];
		int attSize = attList.size();
		ArrayList oneTuple = new ArrayList();
		for(int i=0;i<allVal.size();i++){
			oneTuple.add(allVal.get(i));
			// True at the last cell of each row; with 3 columns that is at i = 2, 5, 8 and so on.
			if(((i+1)%attSize)==0){
				int numNull = 0;
				for(int j=0;j<oneTuple.size();j++){
					String temp = (String)oneTuple.get(j);
					if(temp.equals("null"))
						numNull++;
				}
				if(numNull!=0){
					query = "select * from _master where ";
					String where = "";
					String where2 = "";
					ArrayList whereVal = new ArrayList();
					for(int j=0;j<oneTuple.size();j++){
						String att = (String)attList.get(j);
						String myVal = (String)oneTuple.get(j);
						if(!(myVal.equals("null"))){
							where = where+"`"+att+"`=? AND ";
							whereVal.add(myVal);
						}else
							where2 = where2+"`"+att+"`=\""+"null"+"\" AND ";
					}
					if(where.length()!=0){
						where = where.substring(0,where.length()-4);
					}
					query = query+where+";";
					String[] values = (String[])whereVal.toArray(new String[0]);
					// Non-null values are passed as bound parameters in the same order as the '?'
					// placeholders in where.
					Object re2[] = KarmaUtil.getDatabase(url, username, password, query, values);
					ArrayList valList = (ArrayList)re2[1];
					// More than attSize cells means more than one row matched, so the row with
					// "null" cells has a fuller counterpart and is deleted, matched by its
					// non-null values and its "null" columns.
					if(valList.size()>attSize){
						query = "delete from _master where ";
						query = query+where2+where;
						query = query+";";
						executeQuery(url, username, password, query, values);
					}
				}
				oneTuple = new ArrayList();
			}
		}	
	}	
}
