package edu.calvevio.calo.mapping.gui.browser.extraction;

import edu.calvevio.calo.mapping.gui.browser.ParserExample;
import edu.calvevio.calo.mapping.gui.browser.rendering.ComboString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.HTMLWriter;
import org.dom4j.io.OutputFormat;

/**
 * Util  class for preparing the HTML page for TRINITY system
 */
public class TrinityUtil {
    int count=0;
    public static String tomcat = "C:\\jakarta-tomcat-5.0.19\\webapps\\trinity\\"; //tomcat point of content
	public static String karmaPath = "C:\\workspace\\browser\\serialObject\\";
	public static String tomcatURL = "http://localhost/trinity/"; //url for tomcat
	public static String url ="jdbc:mysql://localhost:3306/karma?"; //database stuff
	public static String username = "root";
	public static String password = "root";
	public static String tempTable = "_karmatemp"; //name of the binded temptable
	public static String newAction = "http://localhost/trinity/servlet/ShowParameters"; //the change that will happen to be a <FORM> ACTION attributes
	public static String newRedirect = "http://localhost/trinity/servlet/RedirectServlet"; //the change that will happen to be a <A HREF> ACTION

    //check to make sure URL starts with http:// or https://, otherwise unescape &amp;
    public static String cleanURL(String in){
        String re = "";
        if (in.startsWith("http://")==false && in.startsWith("https://")==false)
            re = "http://"+in;
        else{
            re = in;
            re = re.replace("&amp;","&");
        }
        return re;
    }

    // point the ACTION of every FORM to newAction and keep the old ACTION in a hidden input
    public static String modifyFormAction(String in) {
        String re = "";
        String fragment = in;
        // Only lowercase "<form" is matched, and each one needs a later ">".
        int formIndex = fragment.indexOf("<form");
        while (formIndex!=-1) {
            re = re+fragment.substring(0,formIndex);
            fragment = fragment.substring(formIndex);
            int closeIndex = fragment.indexOf(">");
            String formString = fragment.substring(0,closeIndex+1);
            fragment = fragment.substring(closeIndex+1);
            String newFormString = formString;
            String newHiddenInput = "";
            String actionURL = "";
            //now let's do the big replace
            formString = formString.replaceAll("ACTION=\"","action=\"");
            int actionIndex = formString.indexOf("action=\"");
            if (actionIndex!=-1) {
                // 8 is the length of action=". <form ACTION="/s"> becomes <form
                // action="[newAction]"> followed by a hidden oldaction input holding "/s".
                String frontString = formString.substring(0,actionIndex+8);
                formString = formString.substring(actionIndex+8);
                int closeQuote = formString.indexOf("\"");
                actionURL = formString.substring(0,closeQuote);
                String backString = formString.substring(closeQuote);
                newFormString = frontString+newAction+backString;
                newHiddenInput = "<input type=\"hidden\" name=\"oldaction\" value=\""+actionURL+"\" />";
            }
            // A form tag with no action attribute is kept as it is, with no hidden input.
            re=re+newFormString+"\n"+newHiddenInput+"\n";
            formIndex = fragment.indexOf("<form");
        }
        re = re+fragment;
        return re;
    }

    public ArrayList extractHiddenForm(Document document){
        ArrayList re = new ArrayList();
        extractHiddenFormHelper(document.getRootElement(),re);
        return re;
    }

    public void extractHiddenFormHelper(Element element, ArrayList in){

        int size = element.nodeCount();
        for (int i = 0;i<size;i++) {
            Node node = element.node(i);
            if (node instanceof Element) {
                Element e = (Element) node;
                String name = e.getName();
                if (name.equals("form")) {
                    Attribute at = e.attribute("name");
                    if (at!=null) {
                        String formName = at.getValue();
                        // Return ends this level only; the parent keeps scanning its other
                        // children. Only direct input children are read, and type comes from
                        // "realtype".
                        if (formName.equals("hiddenkarma")) {
                            int innerSize = e.nodeCount();
                            for (int j=0;j<innerSize;j++) {
                                Node innerNode = e.node(j);
                                if (innerNode instanceof Element) {
                                    Element inputElement = (Element) innerNode;
                                    String tagName = inputElement.getName();
                                    if (tagName.equals("input")) {
                                        String atName = inputElement.attributeValue("name");
                                        String atType = inputElement.attributeValue("realtype");
                                        String atVal = inputElement.attributeValue("value");
                                        AttributeValue newAv = new AttributeValue();
                                        newAv.setName(atName);
                                        newAv.setType(atType);
                                        newAv.setValue(atVal);
                                        in.add(newAv);
                                    }
                                }
                            }
                            return;
                        }
                    }
                    //get the name of the formName and find out if it is hiddenkarma
                }
                extractHiddenFormHelper((Element) node,in);
            }
        }


    }

	//dirty HACK trying to fix over zealous HTML regexp's conversion
	public static String fixHTMLConversion(String in)
	{
		String re = "";
		re = in.replaceAll("&bsp;","&nbsp;");
        re = re.replaceAll("&uot;","&quot;");
        // Order matters: &lt; and &gt; are decoded before "&t;" is turned into "&gt;", so that
        // restored entity survives. "&amp;quot;" becomes "&quot;" and then a plain quote.
        re = re.replaceAll("&lt;","<");
        re = re.replaceAll("&gt;",">");
        re = re.replaceAll("&t;","&gt;");
        re = re.replaceAll("&amp;amp;","&");
        re = re.replaceAll("&amp;quot;","&quot;");
        re = re.replaceAll("&quot;","\"");
        re = fixIFrame(re);
        re = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> "+re; //prepend the doctype
		return re;
	}

    // give every <iframe ...> tag an explicit closing tag
    public static String fixIFrame(String in){
        String re = "";
        int ifr = in.indexOf("<iframe");
        if (ifr==-1)
            return in;
        while (ifr!=-1) {
            re = re+in.substring(0,ifr+7);
            in = in.substring(ifr+7);
            int endTag = in.indexOf(">");
            // Each opening tag gets a closing tag right after its ">": <iframe src=x> becomes
            // <iframe src=x></iframe>.
            re = re+in.substring(0,endTag+1)+"</iframe>";
            in = in.substring(endTag+1);
            ifr = in.indexOf("<iframe");
        }
        re = re+in;
        return re;
    }

    // check to see if 2 urls are really the same
    public static boolean checkURL(String currentURL, String url){
        boolean equal = false;
        if (currentURL.equals(url))
            equal = true;
        else {
            if (!url.endsWith("/"))
                url = url+"/";
            if (!currentURL.endsWith("/"))
                currentURL = currentURL+"/";
            if (url.equals(currentURL))
                equal = true;
        }
        return equal;
    }

    // get the content of all given URL
	public static String getURLContent(URL inURL) throws Exception
	{
		String re="";
		URLConnection yc = inURL.openConnection();
		BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                yc.getInputStream()));
		String inputLine;
		// readLine drops line breaks, so each line is given one back.
		while ((inputLine = in.readLine()) != null)
			re = re+inputLine+"\n";
		in.close();
		return re;
	}

	public static void insertTag(Document doc)
	{
	}

	//changing the value of all the hidden tags to begin with _hidden. This prevents
	// any corruption of the database. Always call this after treeWalk
	public void fixFormTag(Document document,ArrayList formNode) {
		for (int i=0;i<formNode.size();i++) {
			Element root = (Element) formNode.get(i);
			int size = root.nodeCount();
			for(int j = 0;j<size;j++){
				Node node = root.node(j);
				if (node instanceof Element) {
					Element e = (Element) node;
					String name = e.getName();
					if (name.equals("input")) {
						Attribute inputName = e.attribute("name");
						Attribute inputType = e.attribute("type");
						// Only direct input children of each form are renamed, and a hidden input
						// must have a name attribute. A second pass would prefix "_hidden" again.
						if (inputType!=null && inputType.getValue().equals("hidden")){
							String oldName = inputName.getValue();
							inputName.setValue("_hidden"+oldName);
						}
					}
				}
			}
		}
	}

	public void treeWalk(Document document,String url,ArrayList formNode) {
		 treeWalk(document.getRootElement(),url,formNode);
	}

	//fix links, tag elements with a uniqueid and gather all the FORM tags
	public void treeWalk(Element element,String url,ArrayList formNode) {
		int size = element.nodeCount();
		for (int i = 0;i<size;i++) {
			Node node = element.node(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				String name = e.getName();
				fixAttribute(e.attribute("href"),url);
				fixAttribute(e.attribute("src"),url);
				//don't add uniqueid if we are the element on the exclude List
				if (!(name.equals("head")||name.equals("body")||name.equals("map")||name.equals("area")||name.equals("meta")||name.equals("link")||name.equals("input"))){
					// Forms are only collected here; fixFormTag renames their hidden inputs
					// afterwards.
					if (name.equals("form")) //gather all the FORM tag
						formNode.add(node);
					else if (name.equals("script")||name.equals("noscript")) { //check for the EMPTY SCRIPT
						// An empty script or noscript gets a single space so the element is not
						// empty when written.
						if (e.getText().length()==0)
							e.setText(" ");
					} else {
						// count lives on the instance, so ids keep rising across documents walked
						// by the same object.
						e.addAttribute("uniqueid",count+"");
						count=count+1;
					}
				}
				// fixAttribute has already made href absolute, so the redirect receives an
				// absolute oldurl; doing this first would leave a relative one.
				if (name.equals("a")){
					String oldURL = "";
					Attribute href = e.attribute("href");
					if (href!=null) {
						oldURL = href.getValue();
						String newLink = newRedirect+"?oldurl="+URLEncoder.encode(oldURL,StandardCharsets.UTF_8);
						href.setValue(newLink);
					}
				}
				treeWalk((Element) node,url,formNode);
			}
		}
	}


	//Some URL-fixing methods
	public void fixAttribute(Attribute in,String url) {
		if (in!=null){
			String value = in.getText();
			value = value.trim();
			// Values starting with http, www or mailto are left as they are; others are resolved
			// against the page: "../img/a.gif" on http://h/a/b/p.html becomes http://h/a/img/a.gif.
			if ((value.startsWith("http")||value.startsWith("www")||value.startsWith("mailto"))==false){
				try {
					String newValue = new URL(new URL(url),value).toString();
					System.out.println("url is:"+newValue);
					in.setText(newValue);
				} catch (MalformedURLException e) {}
			}
		}
	}



	public static Object[] getDatabase(String query){
		return getDatabase(query,new String[0]);
	}

	/**
	 * Returns {column labels, values}, where values is one flat row-major list; with 3 columns,
	 * row r's values sit at 3r, 3r+1 and 3r+2. Any failure is thrown to the caller.
	 */
	private static Object[] getDatabase(String query,String[] params){
		Object[] re = new Object[2];
		try{
			String dsn = new String (url);
			dsn += "user="+username+"&password="+password;  //make up the dsn string
			Class.forName("com.mysql.jdbc.Driver");   //load the jdbc driver
			Connection con=DriverManager.getConnection(dsn);  //connecting
			PreparedStatement statement=con.prepareStatement(query);
			for (int i=0;i<params.length;i++)
				statement.setString(i+1,params[i]);
			ResultSet rs=statement.executeQuery(); //query it for given query
	     	ResultSetMetaData rsmd=rs.getMetaData(); //meta data

			int numberOfColumns=rsmd.getColumnCount();
			ArrayList column = new ArrayList();  //has the attribute that were accepted. Column in the table
			for (int i=0;i<numberOfColumns;i++)
				column.add(rsmd.getColumnLabel(i+1));

			boolean more=rs.next();
			ArrayList storeValue = new ArrayList();  //stored value
			while (more) {
				for (int i=0;i<numberOfColumns;i++) {
					String val = rs.getString(i+1);
					storeValue.add(val);
				}
				more=rs.next();
			}
	     	statement.close();
	     	con.close();  //close everything
			re[0] = column;
			re[1] = storeValue;
			return re;
		} catch (Exception  e) {
			System.out.println("***"+query);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	//break the attSource and return with Hashtable of list of source under an attribute
	public static Hashtable breakAttSource(String attSource){
		Hashtable re = new Hashtable();
		String temp = attSource;
		temp = temp.replace("(","");
		temp = temp.replace(")","");
		StringTokenizer st = new StringTokenizer(temp,",");
		// Tokens alternate attribute, source: "(name,t1),(city,t2)" becomes {name:[t1],
		// city:[t2]}. An odd token count throws on the second nextToken.
		while (st.hasMoreTokens()) {
			String att = st.nextToken();
			String source = st.nextToken();
			ArrayList sourceList = (ArrayList) re.get(att);
			if (sourceList==null)
				sourceList = new ArrayList();
			if (sourceList.indexOf(source)==-1) //don't want duplicated item in list
				sourceList.add(source);
			re.put(att,sourceList);
		}
		return re;
	}

	public static void main(String args[]) throws Exception
	{
		String startingURL = args.length > 0 ? args[0] : "http://www.amazon.com"; //the url that we are going to start at
		URL url = new URL(startingURL);

		String content = getURLContent(url); //grab the content
		System.out.println("Content is:"+content);

		ParserExample parser = new ParserExample();
		Document doc = parser.getDocument(content); //create the Document object

		TrinityUtil tUtil = new TrinityUtil();
		tUtil.treeWalk(doc,startingURL,new ArrayList());

		StringWriter sw = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setXHTML(true);
		HTMLWriter writer = new HTMLWriter(sw,format);
		writer.write(doc);
		writer.flush();  //writing to HTML
		String convert = sw.toString();
		convert = convert.replaceAll("&bsp;","&nbsp;");
		convert = convert.replaceAll("&uot;","&quot;");

		toFile(args.length > 1 ? args[1] : "C:\\Documents and Settings\\user\\Desktop\\content.html",convert);
	}

	public static void toFile(String fileName,String stuff) {
		try {
			// Overwrites the file, and any write error is ignored.
			BufferedWriter buff = new BufferedWriter(new FileWriter(fileName,false));
			buff.write(stuff);
			buff.close();
		} catch (Exception e){
		}
	}

	public static ArrayList breakComma(String mySource) {
		ArrayList re = new ArrayList();
		// Empty tokens are skipped: "a,,b" gives [a, b].
		StringTokenizer st = new StringTokenizer(mySource,",");
		while (st.hasMoreTokens())
			re.add(st.nextToken());
		return re;
	}


    //mark a column of data as needing to be cleansed (currently decided at random)
    public static void generateCleaningCandidate(ComboString comboStr, HashSet compareList){
        String str = comboStr.str;
        System.out.println("trying to clean "+str);
        Iterator iter = compareList.iterator();
        while (iter.hasNext()) {
            String token = (String) iter.next();
            Random r = new Random();
            // Each entry of compareList has a 1-in-6 chance, so a larger set flags more often; an
            // empty set never flags. "fooo" is added at most once.
            int check = r.nextInt(6);
            if (check ==5) {
                comboStr.problem = true;
                if (comboStr.choice.contains("fooo")==false)
                    comboStr.choice.add("fooo"); //noise is a string "fooo" in this case
            }
        }
    }

	public static HashSet generateCompareList(String attribute) {
		HashSet words = new HashSet();
		String query = "select sourcelist from _att where attribute = ?;";
		Object[] re = TrinityUtil.getDatabase(query,new String[]{attribute});
		ArrayList re1 = (ArrayList) re[1];
		// Only an attribute with exactly one _att row is expanded; otherwise the set stays empty.
		if (re1.size()==1) {
			String str = (String) re1.get(0);
			ArrayList sourceList = breakComma(str);
			for (int j=0;j<sourceList.size();j++) {
				String source = (String) sourceList.get(j);
				String q2 = "select distinct "+quoteIdentifier(attribute)+" from "+quoteIdentifier(source);
				Object[] re3 = TrinityUtil.getDatabase(q2);
				ArrayList re4 = (ArrayList) re3[1];
				for (int k=0;k<re4.size();k++){
					words.add(re4.get(k));
				}
			}
		}
		System.out.println("words size is "+words.size());
		return words;
	}

	public static boolean tableExist(String tableName) {
		boolean exist = false;
		String query = "select source from _source where source=?;";
		System.out.println("query is "+query);
		Object[] re = TrinityUtil.getDatabase(query,new String[]{tableName});
		// True only for exactly one matching row.
		if (((ArrayList) re[1]).size()==1)
			exist = true;
		return exist;
	}

	//get the data from _source table
	public static ArrayList getSourceList() {
		ArrayList re = null;
		System.out.println("Getting data from _source table");
		String query = "select source from _source;";
		Object[] returnData = TrinityUtil.getDatabase(query);
		// One column, so the flat list holds one source name per row.
		re = (ArrayList) returnData[1];
		return re;
	}

	public static void addToSourceTable(Hashtable sourceHash) {
		System.out.println("Formulating the query to insert into _source");
		String query = "INSERT INTO _source (source,attlist) VALUES ";
		String oneTuple = "";
		ArrayList params = new ArrayList();
		Enumeration e = sourceHash.keys();	//iterate through Hashtable keys Enumeration
		while(e.hasMoreElements()) {
			String myAtt = (String) e.nextElement();

			String vc = (String) sourceHash.get(myAtt);
			// Each key adds "(?,?)," and its two parameters in the same order. An empty hashtable
			// yields a statement with no tuples, whose failure executeQuery throws.
			oneTuple = "(?,?)"+",";
			params.add(myAtt);
			params.add(vc);
			query += oneTuple;
		}
		query = query.substring(0,query.length()-1);
		query = query+";";
		System.out.println("executing query to add stuff to _source");
		executeQuery(url,username,password,query,(String[]) params.toArray(new String[0]));
		System.out.println("finish creaing _source");
	}

	//add source to the sourceList database
	public static void addOneSourceToAttTable(Object[] attList,String sourceName) {
		for (int i=0;i<attList.length;i++) {
			String att = (String) attList[i];
			String q = "select sourcelist from _att where attribute=?;";
			Object[] qRe = getDatabase(q,new String[]{att});
			ArrayList res = (ArrayList) qRe[1];
			String query = "";
			String[] params;
			// Exactly one row means the attribute exists; the new source is appended without a
			// duplicate check.
			if (res.size()==1){ //if returning onething does that mean it have it
				String oldAttList = (String) res.get(0);
				String newAttList = oldAttList+","+sourceName;
				query = "REPLACE INTO _att (attribute,sourcelist) VALUES ";
				String oneTuple = "(?,?)";
				query = query+oneTuple+";";
				params = new String[]{att,newAttList};
			} else {
				query = "INSERT INTO _att (attribute,sourcelist) VALUES ";
				String oneTuple = "(?,?)"+";";
				query = query+oneTuple;
				params = new String[]{att,sourceName};
			}
			executeQuery(url,username,password,query,params);
		}
	}

	public static void executeQuery(String url,String username,String password,String query){
		executeQuery(url,username,password,query,new String[0]);
	}

	/**
	 * Each call opens and closes its own connection; a failed statement is thrown to the caller.
	 */
	private static void executeQuery(String url,String username,String password,String query,String[] params){
		try {
			String dsn = new String (url);
			dsn += "user="+username+"&password="+password;  //make up the dsn string
			Class.forName("com.mysql.jdbc.Driver");   //load the jdbc driver
			Connection con=DriverManager.getConnection(dsn);  //connecting
			PreparedStatement statement=con.prepareStatement(query);
			for (int i=0;i<params.length;i++)
				statement.setString(i+1,params[i]);
			statement.executeUpdate(); //query it for given query
			statement.close();
			con.close();  //close everything
		} catch (Exception  e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Doubling backticks keeps a name from closing the quote early: a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String name){
		return "`"+name.replace("`","``")+"`";
	}

	public static void addTable(String tableName,Object[] attList,Object[] colData){
		String query = "drop table if exists "+quoteIdentifier(tableName)+";";
		executeQuery(url,username,password,query); //execute the query
		String atts = "";
		String addition ="";
		for (int i=0;i<attList.length;i++){
			atts = atts+quoteIdentifier((String) attList[i])+",";
			addition = addition +" "+quoteIdentifier((String) attList[i])+" varchar(255) default NULL, ";
		}
		// attList must be non-empty, otherwise this trim throws.
		atts = atts.substring(0,atts.length()-1); //delete the "," at the end
		// Only the trailing space goes, and the comma stays for the FULLTEXT clause: {name, city}
		// gives "... `city` varchar(255) default NULL," then FULLTEXT(`name`,`city`).
		addition = addition.substring(0,addition.length()-1);

		query = "CREATE TABLE "+quoteIdentifier(tableName)+" ( "+addition+" FULLTEXT("+atts+")"+") ENGINE=MyISAM  ";
		executeQuery(url,username,password,query); //execute the query

		query = "INSERT INTO "+quoteIdentifier(tableName)+"("+atts+") VALUES ";
		ArrayList params = new ArrayList();
		// colData[j] is column j and every column is read up to the length of column 0. Parameters
		// are added row by row to match the "?" order, and a null cell is stored as the string
		// "null".
		int rowSize = ((ArrayList) colData[0]).size(); //size of the ArrayList
		for(int i=0;i<rowSize;i++) {
			String oneTuple ="(";
			String tempVal = "";
			for (int j=0;j<attList.length;j++){
				ArrayList ar  = (ArrayList) colData[j];
				String dat = (String) ar.get(i);
				if (dat ==null)
					dat = "null";
				params.add(dat);
				tempVal = tempVal +"?,";
			}
			tempVal = tempVal.substring(0,tempVal.length()-1);
			oneTuple = oneTuple+tempVal;
			oneTuple = oneTuple +")"+",";
			query = query+oneTuple;
		}
		query = query.substring(0,query.length()-1);//flush the last "," in the end
		query = query+";";
		executeQuery(url,username,password,query,(String[]) params.toArray(new String[0]));//put in it now.

	}

	//add stuff to _val
	public static void addToVal(String tableName,Object[] attList, Object[] colData){
		String query=null;
		try{
			for (int i=0;i<colData.length;i++){
				ArrayList column = (ArrayList) colData[i];
				String att = (String) attList[i];
				for (int j=0;j<column.size();j++){
					String val = (String) column.get(j);
					query = "select attSource from _val where val=?;";
					Object[] re = getDatabase(query,new String[]{val});
					ArrayList re2 = (ArrayList) re[1];
					String[] params = null;
					if (re2.size()==1) {
						//need to update the value
						String oldAS = (String) re2.get(0);
						// attsource holds "(att,table)" pairs joined by commas, the format
						// breakAttSource parses. The substring test keeps a pair from being stored
						// twice for one value.
						String newAS = "("+att+","+tableName+")";
						if (oldAS.indexOf(newAS)==-1){
							oldAS = oldAS+","+newAS;
							query = "REPLACE INTO _val (val,attsource) VALUES ";
							String oneTuple = "(?,?)";
							query=query+oneTuple+";";
							params = new String[]{val,oldAS};
						} else
							query = "";
					} else {
						String newAS = "("+att+","+tableName+")";
						query = "INSERT INTO _val (val,attsource) VALUES ";
						String oneTuple = "(?,?)"+";";
						query =query+oneTuple;
						params = new String[]{val,newAS};
					}
					if (query.length()!=0)
						executeQuery(url,username,password,query,params);
				}

			}
		} catch (Exception e) {
			System.out.println("bad query is "+query);
		}
	}

	public static void addToBinding(String tableName, Object[] attList) {
		String query = "REPLACE INTO _binding (source,bindingatt) VALUES ";
		String atts = "";
		// Several attributes are joined with commas, the form breakComma splits in
		// computeReachable. An empty list stores "".
		if (attList.length!=1) {
			for (int i=0;i<attList.length;i++)
				atts = atts+(String) attList[i]+",";
			if (atts.length()>0) //with a minimum condition
				atts = atts.substring(0,atts.length()-1);
		} else
			atts = (String) attList[0];
		String oneTuple = "(?,?);";
		query = query+oneTuple;
		executeQuery(url,username,password,query,new String[]{tableName,atts});
	}


	public static void computeReachable(String tableName, Object[] attList) {
		//Step 1. Scan through the whole _binding
		String query = "select * from _binding;";
		Object[] re = getDatabase(query);
		ArrayList extract = (ArrayList) re[1];
		Hashtable bindingList = new Hashtable(); //will have bindingList of all source in _binding
		ArrayList candidate = new ArrayList();
		// _binding is read as two columns, so the flat list holds source and bindingatt in pairs.
		for (int i=0;i<extract.size()/2;i++){
			String source = (String) extract.get(i*2);
			String toBreak = (String) extract.get(i*2+1); //name of the attList in between
			ArrayList myAttList = TrinityUtil.breakComma(toBreak);
			bindingList.put(source,myAttList);
		}

		Enumeration enu = bindingList.keys();
		while (enu.hasMoreElements()){
			String key = (String) enu.nextElement();
			ArrayList compareList = (ArrayList) bindingList.get(key);
			int count = 0;
			for (int i=0;i<attList.length;i++) {
				String temp = (String) attList[i];
				if (compareList.contains(temp)==true)
					count++;
			}
			// A source qualifies when every one of its binding attributes appears in attList:
			// binding "a,b" with attList {a,b,c} gives count 2 of 2. The table itself is never its
			// own candidate.
			if ((count==compareList.size())&&(key.equals(tableName)==false)) {
				candidate.add(key);
			}
		}

		//join the candidate list with commas and store it
		String val = "";
		for (int i=0;i<candidate.size();i++){
			val += (String) candidate.get(i)+",";
		}
		// With no candidate, nothing is written to _reachable.
		if (val.length()>0) {
			val = val.substring(0,val.length()-1);
			String query2 = "REPLACE INTO _reachable (source,sourcelist) VALUES ";
			String oneTuple = "(?,?);";
			query2 = query2+oneTuple;
			executeQuery(url,username,password,query2,new String[]{tableName,val});
		}
	}

	public static ArrayList getAllAttributes() {
		ArrayList re = new ArrayList();
		String query = "select attribute from _att;";
		Object[] result = getDatabase(query);
		re = (ArrayList) result[1];
		return re;
	}
}
