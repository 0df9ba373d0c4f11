/*
 * Stores example values for named pattern types in a database and retrains a simple-types model
 * from them. The constructor reads the pattern file into memory and opens a connection kept in a
 * static field. regenerateModel adds the "PR-" prefix and asks before replacing a type already
 * listed in that text. It then stores the examples in a per-type table registered in the types
 * table, reads back every type of the domain, and has a SimpleTypesModelLearner write a new model
 * over the pattern file. The append, replace and remove methods edit the in-memory copy of the
 * pattern text.
 */
package edu.calvevio.calo.mapping.gui;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.learner.IModelLearner;
import edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SemanticTypes {
	
    /**
     * Set by regenerateModel: "Speed" becomes "PR-Speed", while "PR-Speed" is kept as it is.
     */
    String fullTypeName;
    String domain="diesel";
    String patternFile;
    /**
     * Pattern text as read by getFileContent, with every line ending in "\n"; removePattern
     * replaces this buffer and appendNewPatterns inserts into it.
     */
    StringBuffer fileContent;
    // -Dsource_model.dbInfo=MYSQL:source_model:<host>:<port>:<user>:<password> names the server
    static String dbInfo = System.getProperty("source_model.dbInfo", "MYSQL:source_model:db-host.example:3306:root:PASSWORD_PLACEHOLDER");
    static Connection conn;
    static final int APPEND = 0;
    static final int REPLACE = 1;


	/**
	 * The pattern file is read once here, and later edits work on that in-memory copy. A file: URL
	 * names the file itself, so the retrained model replaces the model the table reads. The
	 * connection is static, so every instance shares the one opened last.
	 */
	public SemanticTypes(String patternFile, String domain) {
	    
        this.patternFile = patternFile;
        if (patternFile.startsWith("file:"))
            this.patternFile = new File(URI.create(patternFile)).getPath();
        fileContent = this.getFileContent();
        this.domain=domain;
        conn = ODBCSourceInfo.connect(dbInfo);
    }   
	
	public void regenerateModel (String typeName, String [] examples) {
       
       // append or replace simple types inside pattern.txt
       fullTypeName = typeName;
       if (!typeName.startsWith("PR-"))
           fullTypeName = "PR-"+typeName;
       System.out.println("Full name="+fullTypeName);
       
       // Searching with the trailing "\n" means the name must end a line, so "PR-Speed" does not
       // match a line holding "PR-SpeedLimit".
       int index = fileContent.indexOf(fullTypeName+"\n");
       if(index > 0) {
           int option = JOptionPane.showConfirmDialog(null, 
                   "Type "+typeName+" already exists. Would you like to replace it?", "Type exists", JOptionPane.YES_NO_OPTION);
           
           // Answering No leaves both the database and the model untouched.
           if(option == JOptionPane.NO_OPTION) {
               return;
           }
       }
       
       // add examples into DB
       addExamplesToDB(fullTypeName,domain, examples);

        IModelLearner modelLearner = new SimpleTypesModelLearner();
        try {
            addTrainingData(domain, modelLearner);
            // Opening the stream empties the pattern file before generateModel writes to it; an
            // exception from either step is only printed.
            FileOutputStream out = new FileOutputStream(new File(patternFile));
            modelLearner.generateModel(out);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    void addExamplesToDB(String typeName, String domain, String[] examples) {
        Vector<String> existingTables = ODBCSourceInfo.getTableNames(dbInfo, conn, true); 
        // Drops the three-character prefix, so "PR-Speed" becomes table "Speed"; the name must be
        // at least three characters long.
        String tableName = typeName.substring(3);
        // An existing table is matched regardless of case (the server may keep or lower its case).
        boolean exists = false;
        for (String t : existingTables)
            exists |= t.equalsIgnoreCase(tableName);
        if(!exists) {
            // generate new table from scratch
            String q = "create table "+quoteIdentifier(tableName)+"(val VARCHAR(300))";
            ODBCSourceInfo.execute(conn,q);
            // The unique index on val makes the database reject a value that is already in the
            // table.
            String q1 = "create unique index "+quoteIdentifier(tableName+"_ind")+" on "+quoteIdentifier(tableName)+"(val)";
            ODBCSourceInfo.execute(conn,q1);
            // Registering the table under the domain with type 'PT' is what lets addTrainingData
            // find it later.
            q = "insert into types (name, type, domain) values('"+prepareValue(tableName)+"', 'PT', '"+prepareValue(domain)+"')";
            ODBCSourceInfo.executeUpdate(conn,q);
        }
        
        // add examples for this type
        
        for (int i=0; i<examples.length; i++) {
            String val = examples[i];
            // Only null entries are skipped; empty strings are still inserted.
            if (val == null) continue;
            
            // Single quotes are doubled for the SQL literal, so O'Hara is stored from the text
            // O''Hara.
            val = prepareValue(val);
            String q = "insert into "+quoteIdentifier(tableName)+"(val) values('"+val+"')";
            System.out.println("q="+q);
            ODBCSourceInfo.executeUpdate(conn,q);
        }
    }
    
   void addTrainingData(String domain, IModelLearner modelLearner) throws InvalidDataTypeException{
       String q = "select name from types where domain='"+prepareValue(domain)+"'";
       String result = ODBCSourceInfo.executeQuery(conn, q, "");
       // The query result is split on "\n", one row per token, and each name is trimmed before it
       // is used as a table name.
       StringTokenizer st = new StringTokenizer(result, "\n");
       
       while(st.hasMoreTokens()) {
           String type = st.nextToken().trim(); 

           System.out.println("Type="+type);
           q = "select val from "+quoteIdentifier(type);
           String allValues = ODBCSourceInfo.executeQuery(conn, q, "");
           StringTokenizer st1 = new StringTokenizer(allValues, "\n");
           ArrayList<String> examples = new ArrayList<String>();
           while(st1.hasMoreTokens()) {
               String val = st1.nextToken().trim();
               examples.add(val);
           }
           // repeat the examples until there are at least 10
           while(!examples.isEmpty() && examples.size() < 10) {
                int s=examples.size();
                for(int i=0; i<s; i++)
                    examples.add(examples.get(i));
           }
           
           System.out.println("ex="+examples);
           // The label comes from prepareTypeName, so table "top_speed" trains as "PR-top-speed".
           modelLearner.addDataToTrainingSet(examples, prepareTypeName(type, "PR"));
       }
   
   }
   
   void appendNewPatterns(String typeName, String patterns) {
       
       int sectionStart = fileContent.indexOf("Section: SimpleTypes");
       if(sectionStart>=0) {
           // The patterns go in right after the line holding the section header; without that
           // header nothing is inserted, but the file is still rewritten.
           int insertAt = fileContent.indexOf("\n",sectionStart);
           fileContent.insert(insertAt, "\n"+patterns);
       }
       
       try {
            FileWriter fo = new FileWriter(patternFile);
            // Writes every character except the last, which drops the final "\n" that
            // getFileContent appended.
            fo.write(fileContent.toString(),0 ,fileContent.length()-1);
            fo.close();
       }
       catch (IOException e) {
            System.out.println(e);
            System.out.println("pattern file was not found:"+patternFile);
       }

   }

   void replaceNewPatterns(String typeName, String patterns){
       
       // Removing first keeps the old block from staying beside the appended one.
       removePattern(typeName);
       appendNewPatterns(typeName, patterns);
   }
   

	void removePattern(String typeName) {
       
        int start = fileContent.indexOf(typeName);
        if(start>=0){
            // The block runs from the first match to the next "PR-" after it, or else to "End
            // Section"; if neither is found, the buffer is left unchanged.
            int end = fileContent.indexOf("PR-", start+1);
            if(end == -1)
                end = fileContent.indexOf("End Section",start);
            if(end >=0)
                fileContent = new StringBuffer(fileContent.substring(0,start)+
               fileContent.substring(end));
        }
    }
    
   StringBuffer getFileContent() {

        StringBuffer content = new StringBuffer();
        
        BufferedReader buff = null;
        File f = null;
        try {
            f = new File(patternFile);
            buff = new BufferedReader(new FileReader(f));
        }catch (FileNotFoundException e) {
            System.out.println(e);
            System.out.println("pattern file was not found:"+f.toString());
        }
        // A missing file gives an empty buffer rather than an exception.
        if (buff == null)
            return content;
        
        try {
            String line = null;
            while ((line=buff.readLine()) != null){
                content.append(line+"\n");
            }
            buff.close();
            return content;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public String prepareTypeName(String name, String type) {

        String s = name;
        s = type + "-"+ s;
        // Only underscores are changed: ("a_b", "PR") gives "PR-a-b".
        s = s.replace('_','-');
        return s;
    }
    public String prepareValue(String val) {

        String s = val;
        s = s.replaceAll("'", "''");
        
        return s;
    }

    private String quoteIdentifier(String name) {
        // Backticks inside the name are doubled, so a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }
}
