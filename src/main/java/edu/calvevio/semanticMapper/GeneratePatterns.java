/*
 * Loads example values from CSV files into a MySQL database and trains pattern models from them. A
 * CSV file becomes one table, registered in the types table as a complex ('CT') type only when
 * complexType is set. buildPrimitiveTypes splits a table into one single-column table per column,
 * each registered as a primitive ('PT') type of a domain. addTrainingDataPR reads the values of
 * every type of a domain back into a learner, which writes the model file. Every database method
 * uses the static conn, which main sets first; main only writes pattern files, so the tables must
 * already be filled.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.calo.mapping.gui.ODBCSourceInfo;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.learner.ComplexTypesModelLearner;
import edu.calvevio.semanticMapper.learner.IModelLearner;
import edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class GeneratePatterns {

	// -Dsource_model.dbInfo=MYSQL:source_model:<host>:<port>:<user>:<password> names the server
	static String dbInfo = System.getProperty("source_model.dbInfo", "MYSQL:source_model:db.example:3306:root:PASSWORD");
	/**
	 * Set by main; the other static methods read it, so it must be set before they run.
	 */
	public static Connection conn;
	
	static String dirName = "C:/user/semantic_model_examples/PrimitiveTypesSamples/";
	/**
	 * populateDB reads only the first entry, as a path relative to the working directory.
	 */
	static String[] fileNames = {"address1.csv"};
	static String[] domains = {"directory"};
	static ArrayList<String> tableNames = new ArrayList<String>();
	
	/**
	 * Connects first because every later step uses conn. Then it writes one simple-types pattern
	 * file per domain from data already in the database; none of the loading methods run here.
	 */
	public static void main(String[] args) {

		conn = ODBCSourceInfo.connect(dbInfo);
        
        createPatternFilePR("directory", "C:/user/semantic_model_examples/directory_model_PR.txt");
        
        createPatternFilePR("weather", "C:/user/semantic_model_examples/weather_model_PR.txt");
        
        createPatternFilePR("geospatial", "C:/user/semantic_model_examples/geospatial_model_PR.txt");
	}
	
	/**
	 * Creates one VARCHAR(300) table named after the CSV file, with its columns taken from the
	 * header line, then bulk-loads the remaining lines. Example: complexType true and
	 * ".../Address1.csv" with header "Zip-Code,City" give table ct_address1 with columns zip_code
	 * and city. A name already in existingTables returns at once without loading; a new name is
	 * added to the list, so later calls in the same run skip it.
	 */
	static void createTableAndPopulateFromCsv(String file, Vector<String> existingTables, boolean complexType, String domain) {
		
        String columnNames = getFirstLine(file);
        // StringTokenizer skips empty tokens, so an empty name between two commas yields no
        // column.
        StringTokenizer cn = new StringTokenizer(columnNames, ",");
        
        String tableName = getTableName(file);
        if (complexType)
    		tableName = "ct_"+tableName;
        
        System.out.println("TN="+tableName);
        
        if (existingTables.contains(tableName)) 
        	return;
        
        String createQ = "create table "+quoteIdentifier(tableName)+"(";
        int i = 0;
        while (cn.hasMoreTokens()) {
        	// Column names keep a "pr_" prefix, unlike names passed through prepareTableName.
        	String name = prepareColumnName(cn.nextToken().trim());
        	if (i++ > 0)
        		createQ += ",";
        	createQ += quoteIdentifier(name)+" VARCHAR(300)";
        }
        createQ += ")";
        System.out.println("q="+createQ);

        ODBCSourceInfo.execute(conn, createQ);
        
        existingTables.add(tableName);

        // drop the header line; each remaining line, ending in '\n', is one row for LOAD DATA
        String content = getFileContent(file).toString();
        int ind = content.indexOf("\n");
        // getFileContent ends every line with '\n', so only an empty or unreadable file skips the
        // cut.
        if (ind >= 0)
           content = content.substring(ind+1);
        
        // The header-free copy is written next to the input with a .o suffix. If writing fails,
        // the error is printed and LOAD DATA still runs.
        String newfile = file+".o";
        try {
	        FileWriter fo = new FileWriter(newfile);
	        fo.write(content);
	        fo.close();
        } catch (IOException e) {
        	System.out.println(e);
        	System.out.println("file was not found:"+newfile);
        }

        // Rows end at a line end. ESCAPED BY '' turns off backslash escaping.
        String insertQ = "LOAD DATA LOCAL INFILE '"+newfile+"' INTO TABLE "+quoteIdentifier(tableName)+" FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' ESCAPED BY '' LINES TERMINATED BY '\n'";
        System.out.println("q="+insertQ);
        // With LOCAL, MySQL reads the file from the host running this program. OPTIONALLY ENCLOSED
        // BY lets double-quoted fields hold commas.
        ODBCSourceInfo.executeUpdate(conn, insertQ); 

        // Only complex tables are recorded in types, with the table name and domain bound as
        // parameters.
        if (complexType) {
        	String iQ = "insert into types (name, type, domain) values(?, 'CT', ?)";
            executePrepared(conn, iQ, tableName, domain); 
        }
	}

	/**
	 * Wraps a name in MySQL backticks and doubles any backtick inside it. Example: a`b becomes
	 * `a``b`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * The names of the domain's types, one a line, the last row first, as
	 * ODBCSourceInfo.executeQuery gives them; SQL errors are printed and give what was read.
	 */
	static String typeNames(Connection conn, String domain) {
		String result = "";
		if (conn != null) {
			try {
				PreparedStatement ps = conn.prepareStatement("select name from types where domain=?");
				ps.setString(1, domain);
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					result = rs.getString(1) + "\n" + result;
				ps.close();
			} catch (SQLException e) {
				System.out.println(e);
			}
		}
		return result;
	}

	/**
	 * Binds each value as the next string parameter, starting at index 1, and runs the statement
	 * as an update. Example: values ("x", "d") fill the first and second '?'. SQL errors are
	 * printed rather than thrown, and the statement is closed either way.
	 */
	static void executePrepared(Connection conn, String sql, String... values) {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (int k = 0; k < values.length; k++)
				ps.setString(k + 1, values[k]);
			ps.executeUpdate();
		} catch (SQLException e) {
			System.out.println(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					System.out.println(e);
				}
			}
		}
	}
	
	/**
	 * Splits a table by column. Each column, renamed through prepareTableName, gets its own
	 * single-column table with a unique index on val and is registered as a 'PT' type of the
	 * domain. Each table then receives that column's value from every row.
	 */
	static void buildPrimitiveTypes(String table, Vector<String> existingTables, String domain) {
		System.out.println("existingT="+existingTables);
		System.out.println("build primitive types from="+table);
		String[] columnNames = ODBCSourceInfo.getColumnNames(table, conn, "MYSQL");
		
        for (int i=0; i<columnNames.length; i++) {
        	
        	String newTableName = prepareTableName(columnNames[i]);
        	
	        // The types row below is inserted whether or not this table already existed.
	        if (!existingTables.contains(newTableName)) {
	        	
				String createQ = "create table "+quoteIdentifier(newTableName)+"(val VARCHAR(300))";
				ODBCSourceInfo.execute(conn, createQ);
				
				existingTables.add(newTableName);
				
				// Because of the unique index, inserting a repeated value fails; executePrepared
				// prints the error and the loop goes on, so each table keeps only distinct values.
				String indexQ = "create unique index "+quoteIdentifier(newTableName+"_ind")+" on "+quoteIdentifier(newTableName)+"(val)";
				ODBCSourceInfo.execute(conn, indexQ);
	        } else 
	        	System.out.println("Table exists: "+newTableName);
			
			String insertQ = "insert into types (name, type, domain) values(?, 'PT', ?)";
	        executePrepared(conn, insertQ, newTableName, domain); 
		}
        
        String cn = "";
        for (int j=0; j<columnNames.length; j++) {
        	if (j > 0)
        		cn += ",";
        	cn += quoteIdentifier(columnNames[j]);
        }
        String q = "select "+cn+" from "+quoteIdentifier(table);
        System.out.println("q="+q);
        String result = ODBCSourceInfo.executeQuery(conn, q, "@@@");
        
        StringTokenizer row = new StringTokenizer(result, "\n");
        int i = 0, nrRows = 0;
        while (row.hasMoreTokens()) {
        	String oneRow = row.nextToken().trim();
        	// Values end at "@@@", so a value holding '@' stays whole and an empty one keeps its column.
        	String[] col = oneRow.split("@@@", -1);
        	i = 0;
        	// Stops at the shorter of the row's values and the column list, so surplus values are
        	// ignored and a short row fills only its leading columns.
        	while (i<col.length && i<columnNames.length) {
        		String val = col[i].trim();
        		String insertQ = "insert into "+quoteIdentifier(prepareTableName(columnNames[i]))+"(val) values(?)";
        		executePrepared(conn, insertQ, val);
        		i++;
        	}
        	nrRows++;
        	if (nrRows%100==0) 
        		System.out.println("row="+nrRows);
        }
	}
	
	/**
	 * Reads the whole file and ends every line with '\n' whatever its original line end, so "\r\n"
	 * files come back with '\n' only. A missing file prints a message and gives an empty buffer. A
	 * read error prints the stack trace and returns what was read so far.
	 */
	static StringBuffer getFileContent(String file) {
		StringBuffer content = new StringBuffer();
		BufferedReader buff=null;
		File f = null;
		
		try {
			f = new File(file);
			buff = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			System.out.println(e);
			System.out.println("pattern file was not found:" + f.toString());
		}
		if (buff == null)
			return content;

		try {
			String line = null;
			while ((line = buff.readLine()) != null) {
					content.append(line + "\n");
			}
			buff.close();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Returns the first line without its line end. An empty file gives null from readLine, and a
	 * missing file gives the empty string.
	 */
	static String getFirstLine(String file) {
		String content = "";
		BufferedReader buff = null;
		File f = null;
		try {
			f = new File(file);
			buff = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			System.out.println(e);
			System.out.println("pattern file was not found:" + f.toString());
		}
		if (buff == null)
			return content;

		try {
			content = buff.readLine();
			buff.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Drops every table in the listing except types, subtypeof and abstracttypeof, which are kept.
	 */
	static void dropTables() {
	    Vector<String> existingTables = ODBCSourceInfo.getTableNames(dbInfo, conn, true);	
	    for (int i=0; i<existingTables.size(); i++) {
	    	String tn = existingTables.elementAt(i);
	    	
	    	if (tn.equals("abstracttypeof") || tn.equals("types") || tn.equals("subtypeof"))
	    		continue;
	    	
	    	String q = "drop table "+quoteIdentifier(tn);
	    	ODBCSourceInfo.execute(conn, q);
	    }
	}
	
	
	/**
	 * Takes the text between the last '/' and the first ".csv", lowercased. Example:
	 * "C:/data/Address1.csv" gives "address1". A path with no '/' (such as one written only with
	 * backslashes) or no ".csv" gives "noname".
	 */
	static String getTableName(String fileName) {
		int i1 = fileName.lastIndexOf("/");
		int i2 = fileName.indexOf(".csv");
		
		if (i1 >= 0 && i2 >= 0)
		   return fileName.substring(i1+1, i2).toLowerCase(); //table name = file name
		
		return "noname";
	}
	
	
	/**
	 * Example: "PR_Zip-Code" is lowercased to "pr_zip-code", loses the "pr_" prefix, and becomes
	 * "zip_code" once dashes turn into underscores.
	 */
	public static String prepareTableName(String name) {
	    String s = name.toLowerCase();
	    
	    if (s.startsWith("pr_"))
	    	s = s.substring(3);
	    
		s = s.replace('-', '_');

		return s;
	}
	
	public static String prepareColumnName(String name) {
	    String s = name.toLowerCase();
		s = s.replace('-', '_');
		return s;
	}
	
	/**
	 * Doubles single quotes for use inside a SQL string literal: it's becomes it''s.
	 */
	public static String prepareValue(String val) {
	    String s = val;
		s = s.replaceAll("'", "''");
		return s;
	}
	
	/**
	 * Example: name "zip_code" with type "PR" gives "PR-zip-code". The prefix is joined before
	 * underscores become dashes, so an underscore in type turns into a dash as well.
	 */
	public static String prepareTypeName(String name, String type) {
	    String s = name;
		s = type+"-"+s;
		s = s.replace('_', '-');
		return s;
	}
	
	/**
	 * Trains a simple-types learner on every type registered for the domain, whether PT or CT, and
	 * writes its model to the file. Any exception is printed along with the file name.
	 */
	public static void createPatternFilePR(String domain, String file) {
		IModelLearner modelLearner = new SimpleTypesModelLearner();
		try {
			addTrainingDataPR(domain, modelLearner);
			FileOutputStream out = new FileOutputStream(new File(file));
			modelLearner.generateModel(out);
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("pattern file was not found:" + file);
		}
	}

	/**
	 * Locates the ontology resource through the PopulateDBWithExamples class and keeps the text
	 * after the last "file:" plus one character as a path. Example:
	 * "jar:file:/C:/lib/a.jar!/x.rdfs" gives "C:/lib/a.jar!/x.rdfs". It then trains a
	 * complex-types learner on the tab-separated input file.
	 */
	static void createPatternFileCT(String infile, String outfile) {
		
		try {
			Class self = Class.forName("edu.calvevio.semanticMapper.PopulateDBWithExamples");
			URL res = self.getResource("/edu/calvevio/semanticMapper/model/SemanticLabelerOntology.rdfs");
			String fn = res.toString();
			int i = fn.lastIndexOf("file:");
			fn = fn.substring(i + 6);

			IModelLearner modelLearner = new ComplexTypesModelLearner(fn);
			File inF = new File(infile);
			addTrainingDataCT(inF, modelLearner);
			FileOutputStream out = new FileOutputStream(new File(outfile));
			modelLearner.generateModel(out);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("pattern file was not found:" + outfile);
		}
	}

	static void addTrainingDataCT(File file, IModelLearner modelLearner) throws Exception {
		modelLearner.addFileToTrainingSet(file, "\t");
	}
	
	/**
	 * For each type name of the domain, reads every value from the table of that name and adds
	 * them as one training list, labelled through prepareTypeName with "PR". Example: type
	 * zip_code gives label PR-zip-code. Values are trimmed, and empty lines are skipped by the
	 * tokenizer, so they add no example.
	 */
	static void addTrainingDataPR(String domain, IModelLearner modelLearner) throws InvalidDataTypeException {
		
		// This string is only printed; typeNames runs the same query with the domain bound as a
		// parameter.
		String q = "select name from types where domain=?";
		System.out.println("q="+q);
		System.out.println("conn="+conn);
		String result = typeNames(conn, domain);
		StringTokenizer st = new StringTokenizer(result, "\n");
		
		while (st.hasMoreTokens()) {
			String type = st.nextToken().trim();
			System.out.println("Type="+type);
			q = "select val from "+quoteIdentifier(type);
			String allValues = ODBCSourceInfo.executeQuery(conn, q, "");
			StringTokenizer st1 = new StringTokenizer(allValues, "\n");
			ArrayList<String> examples = new ArrayList<String>();
			while (st1.hasMoreTokens()) {
			   String val  = st1.nextToken().trim();
			   examples.add(val);
			}
			System.out.println("ex="+examples);
			modelLearner.addDataToTrainingSet(examples, prepareTypeName(type, "PR"));
		}
	}
	
	/**
	 * Runs the same training as createPatternFilePR but returns the learner's patterns as a
	 * string. An invalid data type prints its stack trace and gives the empty string.
	 */
	static String generatePatterns(String domain) {
		String patterns = "";
		IModelLearner modelLearner = new SimpleTypesModelLearner();
		try {
			addTrainingDataPR(domain, modelLearner);
			patterns = modelLearner.getPatterns();
		} catch (InvalidDataTypeException e) {
			e.printStackTrace();
		}
		return patterns;
	}
	
	/**
	 * Reads fileNames[0] as CSV. Each header name, passed through prepareTableName, becomes a
	 * one-column table that is created if missing. The i-th value of every later line is inserted
	 * into the i-th table. Unlike buildPrimitiveTypes, this writes no types rows and creates no
	 * unique index.
	 */
	static void populateDB() {
		
        Vector<String> existingTables = ODBCSourceInfo.getTableNames(dbInfo, conn, true);
        System.out.println("existingT="+existingTables);

        String data = getFileContent(fileNames[0]).toString();
        StringTokenizer row = new StringTokenizer(data, "\n");
        StringTokenizer tn = new StringTokenizer(row.nextToken(), ",");
        String[] tableNames = new String[tn.countTokens()];
        int i = 0;
        while (tn.hasMoreTokens()) {
        	String name = prepareTableName(tn.nextToken().trim());
        	tableNames[i] = name.toLowerCase();
            if (!existingTables.contains(tableNames[i])) {
				String createQ = "create table "+quoteIdentifier(tableNames[i])+"(val VARCHAR(300))";
				System.out.println("q="+createQ);
				ODBCSourceInfo.execute(conn, createQ);
            }
        	i++;
        }
        

        while (row.hasMoreTokens()) {
        	String oneRow = row.nextToken().trim();
        	// A limit of -1 keeps trailing empty values, so "a,," yields three values.
        	String[] col = oneRow.split(",", -1);
        	i = 0;
        	while (i<col.length) {
        		String val = col[i].trim();
                String insertQ = "insert into "+quoteIdentifier(tableNames[i])+"(val) values(?)";
        		System.out.println("q="+insertQ);
        		executePrepared(conn, insertQ, val);
        		i++;
        	}
        }
	}
}
