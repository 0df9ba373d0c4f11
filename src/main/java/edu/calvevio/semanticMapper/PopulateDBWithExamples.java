/*
 * Builds a MySQL store of example values for semantic types and trains pattern models from it.
 * Tables are created from CSV files and loaded in bulk; each column of a source table can then be
 * split into its own one-column table of values, registered in the types table as 'PT' or 'CT'.
 * addTrainingDataPR later reads each registered type's values back as labelled examples for a
 * learner. Every database step goes through the shared static connection, so it must be opened, as
 * main does first, before any other method runs.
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
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class PopulateDBWithExamples {
	
	// -Dsource_model.dbInfo=MYSQL:source_model:<host>:<port>:<user>:<password> names the server
	static String dbInfo = System.getProperty("source_model.dbInfo", "MYSQL:source_model:db.example:3306:root:PASSWORD");
	/**
	 * Opened once in main and used by every method that touches the database.
	 */
	static Connection conn;
	static String dirName = "C:/data/semantic_model_examples/PrimitiveTypesSamples/";
	static String[] fileNames = new String[]{"address1.csv"};
	static String[] domains = new String[]{"directory"};
	static ArrayList<String> tableNames = new ArrayList<String>();
	
	
	public static void main(String[] args) {
		
		conn = ODBCSourceInfo.connect(dbInfo);
		String domain = "directory";
		String fileName = "C:/data/semantic_model_examples/directory_model_PR.txt";
		// Each call trains a fresh learner on one domain's types and writes that model to its own
		// file, so the three calls do not depend on each other's order.
		createPatternFilePR(domain, fileName);
		
		domain = "weather";
		fileName = "C:/data/semantic_model_examples/weather_model_PR.txt";
		createPatternFilePR(domain, fileName);
		
		domain = "geospatial";
		fileName = "C:/data/semantic_model_examples/geospatial_model_PR.txt";
		createPatternFilePR(domain, fileName);
	}
	
	/**
	 * Creates a table named after the CSV file, with one VARCHAR(300) column per header field, and
	 * bulk-loads the remaining lines into it. Every step is skipped when existingTables already
	 * holds the name, and the new name is added to it, so a file is loaded only once per run.
	 */
	static void createTableAndPopulateFromCsv(String file, Vector<String> existingTables, boolean complexType, String domain){
		String columnNames = getFirstLine(file);
		StringTokenizer cn = new StringTokenizer(columnNames, ",");
		
		String tableName = getTableName(file);
		if(complexType)
			tableName = "ct_"+tableName;
		System.out.println("TN="+tableName);
		if(!existingTables.contains(tableName)){
			String createQ = "create table "+tableName+"(";
			int i = 0;
			while(cn.hasMoreTokens()){
				String name = prepareColumnName(cn.nextToken().trim());
				// A comma goes before every column but the first, giving "a VARCHAR(300),b
				// VARCHAR(300)".
				if(i++>0) createQ += ",";
				createQ += name+" VARCHAR(300)";	
			}
			createQ += ")";
			System.out.println("q="+createQ);
			ODBCSourceInfo.execute(conn, createQ);
			
			existingTables.add(tableName);
						
			String content = getFileContent(file).toString();			
			//remove first line containing column names
			int ind = content.indexOf("\n");
			if(ind>=0)
			 content = content.substring(ind+1);
			//write new file, one row a line
			String newfile = file+".o";
			try {
				FileWriter fo = new FileWriter(newfile);
				fo.write(content);
				fo.close();

			} catch (IOException e) {
				System.out.println(e);
				System.out.println("file was not found:"+newfile);	
			}
			//populate table with data
			String insertQ = "LOAD DATA LOCAL INFILE '"+newfile+"' INTO TABLE "+tableName+" FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' ESCAPED BY '' LINES TERMINATED BY '\n'";
			System.out.println("q="+insertQ);
			ODBCSourceInfo.executeUpdate(conn, insertQ);
			
			if(complexType){
				// Only complex-type tables are registered here; primitive types are registered by
				// buildPrimitiveTypes.
				String iQ ="insert into types (name, type, domain) values(?, 'CT', ?)";
				GeneratePatterns.executePrepared(conn, iQ, tableName, domain);
			}
				
		}		
	}
	
	/**
	 * Splits a table into one single-column table per source column, named through
	 * prepareTableName, then copies each row's values into them. The unique index on val makes the
	 * database reject a second copy of the same value in one column table.
	 */
	static void buildPrimitiveTypes(String table, Vector<String> existingTables, String domain){
		System.out.println("existingT="+existingTables);
		System.out.println("build primitive types from="+table);
		String[] columnNames = ODBCSourceInfo.getColumnNames(table, conn, "MYSQL");
		//create empty tables and add table names to types table
		for(int i=0; i<columnNames.length; i++){
			String newTableName = prepareTableName(columnNames[i]);
			if(!existingTables.contains(newTableName)){
				String createQ = "create table "+newTableName+"(val VARCHAR(300))";
				ODBCSourceInfo.execute(conn, createQ);
				existingTables.add(newTableName);
				String indexQ = "create unique index "+newTableName+"_ind on "+newTableName+"(val)";
				ODBCSourceInfo.execute(conn, indexQ);
			}else{
				System.out.println("Table exists: "+newTableName);
			}
			//add table names to types table
			String insertQ ="insert into types (name, type, domain) values(?, 'PT', ?)";
			GeneratePatterns.executePrepared(conn, insertQ, newTableName, domain);
		}
		//put data into the tables
		String cn = "";
		for(int j=0; j<columnNames.length; j++){
			if(j>0) cn+=",";
			cn += columnNames[j];
		}
		String q = "select "+cn+" from "+table;
		System.out.println("q="+q);
		// Values within a row are joined by "@@@" and rows are separated by newlines, which the
		// loop below splits apart again.
		String result = ODBCSourceInfo.executeQuery(conn, q, "@@@");
		//process
		StringTokenizer row = new StringTokenizer(result, "\n");
		String oneRow;
		int i = 0;
		int nrRows = 0;
		while(row.hasMoreTokens()){
			oneRow = row.nextToken().trim();
			//values end at "@@@": a value holding '@' stays whole, an empty one keeps its column
			String[] col = oneRow.split("@@@", -1);
			// Bounded by both lengths: surplus values are ignored, and a short row leaves later
			// columns without an insert.
			for(i=0; i<col.length && i<columnNames.length; i++){
				String val = col[i].trim();
				val = prepareValue(val);
				//populate table
				String insertQ = "insert into "+prepareTableName(columnNames[i])+"(val) values('"+val+"')";
				ODBCSourceInfo.executeUpdate(conn, insertQ);
			}		
			nrRows++;
			if(nrRows%100==0)
			 System.out.println("row="+nrRows);
		}
		
	}
	
	/**
	 * Returns the whole file with every line ending in "\n", whatever line ending the file used.
	 */
	static StringBuffer getFileContent(String file){
		StringBuffer content = new StringBuffer();
		BufferedReader buff = null;
		File f = null;
		try {
			f = new File(file);
			buff = new BufferedReader(new FileReader(f));

		} catch (FileNotFoundException e) {
			System.out.println(e);
			System.out.println("pattern file was not found:"+f.toString());
		}
		try{
			String line = null;
			while((line=buff.readLine()) != null){
				content.append(line+"\n");
			}
			buff.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Returns the header line, or null when the file is empty.
	 */
	static String getFirstLine(String file){
		String content = "";
		BufferedReader buff = null;
		File f = null;
		try {
			f = new File(file);
			buff = new BufferedReader(new FileReader(f));

		} catch (FileNotFoundException e) {
			System.out.println(e);
			System.out.println("pattern file was not found:"+f.toString());
		}
		try{
			
			content = buff.readLine();
			buff.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Drops every table except types, subtypeof and abstracttypeof, which hold the type registry.
	 */
	static void dropTables(){
		Vector<String> existingTables = ODBCSourceInfo.getTableNames(dbInfo, conn, true);
		for(int i=0; i<existingTables.size(); i++){
			String tn = existingTables.elementAt(i);
			if(!tn.equals("abstracttypeof") && !tn.equals("types") && !tn.equals("subtypeof")){
				String q = "drop table "+tn;
				ODBCSourceInfo.execute(conn, q);
			}
		}
	}
	
	/**
	 * Takes the text between the last "/" and the first ".csv" and lowercases it, so
	 * "C:/d/Address1.csv" gives "address1". A path without "/" or ".csv" gives "noname".
	 */
	static String getTableName(String fileName){
		int lastSlash = fileName.lastIndexOf("/");
		int csvIndex = fileName.indexOf(".csv");
		if(lastSlash>=0 && csvIndex>=0){
			return fileName.substring(lastSlash+1, csvIndex).toLowerCase();
		}
		else
			return "noname";
	}
	
	/**
	 * "PR_Zip-Code" is lowercased to "pr_zip-code", loses its prefix and becomes "zip_code".
	 */
	public static String prepareTableName(String name){
		String s = name.toLowerCase();
		if(s.startsWith("pr_"))
			s = s.substring(3);
		s = s.replace('-', '_');
		return s;
	}
	
	/**
	 * Like prepareTableName but keeps any "pr_" prefix.
	 */
	public static String prepareColumnName(String name){
		String s = name.toLowerCase();
		s = s.replace('-', '_');
		return s;
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal: "O'Neil" becomes
	 * "O''Neil".
	 */
	public static String prepareValue(String val){
		String s = val;
		s = s.replaceAll("'", "''");
		return s;
	}
	
	/**
	 * ("zip_code", "PR") gives "PR-zip-code"; underscores in the type prefix are turned into
	 * hyphens as well.
	 */
	public static String prepareTypeName(String name, String type){
		String s = name;
		s = type+"-"+s;
		s = s.replace('_', '-');
		return s;
	}
	
	/**
	 * An exception from either training or writing is printed, and the model file may then be
	 * missing or partly written.
	 */
	static void createPatternFilePR(String domain, String file){
		IModelLearner modelLearner = new SimpleTypesModelLearner();			
		try {
			addTrainingDataPR(domain, modelLearner);
			FileOutputStream out = new FileOutputStream(new File(file));
			modelLearner.generateModel(out);
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("pattern file was not found:"+file);
		}		
	}
	
	static void createPatternFileCT(String infile, String outfile){
		try {
			Class self = Class.forName("edu.calvevio.semanticMapper.PopulateDBWithExamples");
			URL res = self.getResource("/edu/calvevio/semanticMapper/model/SemanticLabelerOntology.rdfs");
			String fn = res.toString();
			// The resource URL's path starts after "file:" plus one more character, so
			// "file:/C:/m/x.rdfs" gives "C:/m/x.rdfs".
			int i = fn.lastIndexOf("file:");
			fn = fn.substring(i+6);
			IModelLearner modelLearner = new ComplexTypesModelLearner(fn);			
			//add training data
			File inF = new File(infile);
			addTrainingDataCT(inF, modelLearner);
			//create  model
			FileOutputStream out = new FileOutputStream(new File(outfile));
			modelLearner.generateModel(out);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("pattern file was not found:"+outfile);
		}		
	}
	
	static void addTrainingDataCT(File file, IModelLearner modelLearner) throws Exception{
		modelLearner.addFileToTrainingSet(file, "\t");
	}
	
	/**
	 * Adds one training set per type name of the domain, each holding all of that type's stored
	 * values.
	 */
	static void addTrainingDataPR(String domain, IModelLearner modelLearner) throws InvalidDataTypeException{
		//get all types for a domain
		String result = GeneratePatterns.typeNames(conn, domain);
		String q;
		//process
		StringTokenizer st = new StringTokenizer(result, "\n");			
		while(st.hasMoreTokens()){
			String type = st.nextToken().trim();
			System.out.println("Type="+type);			
			//get examples for the type			
			q = "select val from "+type;
			String allValues = ODBCSourceInfo.executeQuery(conn, q, "");
			StringTokenizer st1 = new StringTokenizer(allValues, "\n");
			ArrayList<String> examples = new ArrayList<String>();
			while(st1.hasMoreTokens()){
				String val = st1.nextToken().trim();
				examples.add(val);
			}
			System.out.println("ex="+examples);
			//add training data
			modelLearner.addDataToTrainingSet(examples, prepareTypeName(type, "PR"));			
		}
	}
	
	/**
	 * Returns an empty string if training fails.
	 */
	static String generatePatterns(String domain){
		String patterns = "";
		IModelLearner modelLearner = new SimpleTypesModelLearner();			
		try {
			addTrainingDataPR(domain, modelLearner);
			//generate patterns
			patterns = modelLearner.getPatterns();
		} catch (InvalidDataTypeException e) {
			e.printStackTrace();
		}
		return patterns;
	}
		
	/**
	 * Reads fileNames[0] as it stands: the header names the tables, created here when missing, and
	 * each later line gives one value per table by position.
	 */
	static void populateDB(){
		
		Vector<String> existingTables = ODBCSourceInfo.getTableNames(dbInfo, conn, true);
		System.out.println("existingT="+existingTables);
		String data = getFileContent(fileNames[0]).toString();
		StringTokenizer row = new StringTokenizer(data, "\n");
		String oneRow = row.nextToken();
		StringTokenizer tn = new StringTokenizer(oneRow, ",");
		int i = 0;
		String[] tableNames = new String[tn.countTokens()];
		while(tn.hasMoreTokens()){
		//table
			String name = tn.nextToken().trim();
			name = prepareTableName(name);
			tableNames[i] = name.toLowerCase();
			if(!existingTables.contains(tableNames[i])){
				String createQ = "create table "+tableNames[i]+"(val VARCHAR(300))";
				System.out.println("q="+createQ);
				ODBCSourceInfo.execute(conn, createQ);
			}
			i++;
			
		}
		
		while(row.hasMoreTokens()){
			oneRow = row.nextToken().trim();
			// The limit of -1 keeps trailing empty fields, so "a,b," yields three values and the
			// third table gets an empty string.
			String[] col = oneRow.split(",", -1);
			i = 0;
			while(i<col.length){
				String val = col[i].trim();
				String insertQ = "insert into "+tableNames[i]+"(val) values(?)";
				System.out.println("q="+insertQ);
				GeneratePatterns.executePrepared(conn, insertQ, val);
				i++;
			}
		}
		
	}
	
	
	
}
