/*
 * Loads a stored model into a SimpleTypesSemanticLabeler, then labels three sources in turn: a
 * tab-separated file, an in-memory list of zip codes, a second tab-separated file and a database
 * table read over JDBC. labelExamples and labelTable each return a column count. That count bounds
 * a loop that reads each column's ranked labels with getColumnLabels(i) and prints every label
 * name with its score.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.ISemanticLabeler;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.SimpleTypesSemanticLabeler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class TestSemanticLabeler {

	public static void main(String[] args) throws IOException, SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, InvalidDataTypeException {

		ISemanticLabeler labeler = new SimpleTypesSemanticLabeler();

		FileInputStream model = new FileInputStream(new File("C:/jdoe/calo/CALODesktop/apps/desktop/plugins-src/primtl/src/java/edu/calvevio/semanticMapper/model/model-complex.txt"));
		// The model stream must be loaded before any labelling call.
		labeler.initialize(model, 5);
		

		BufferedReader reader = new BufferedReader(new FileReader(
		"C:/jdoe/calo/people_info.txt"));
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		String line;
		// Each line becomes one row of tab-separated cells. StringTokenizer merges consecutive
		// delimiters, so "a\t\tb" gives two cells, not three, and the cells after an empty field
		// shift left.
		while ((line = reader.readLine()) != null) {
			ArrayList<String> row = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(line, "\t");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				row.add(token);
			}
			// A blank line yields no tokens, so it is dropped rather than added as an empty row.
			if(row.size()>0)
				data.add(row);
		}

		// The returned column count is the upper bound for the getColumnLabels index below.
		int numColumns = labeler.labelExamples(data);
		System.out.println("\n------------------------------------");
		System.out.println("Generating labels for People Info");
		for (int i=0; i < numColumns; i++) {
			// Column indexes start at 0 here but are printed starting at 1.
			ILabelScore[] columnLabels = labeler.getColumnLabels(i);
			System.out.println("Generating labels for a column " + (i + 1));
			for(ILabelScore labelScore : columnLabels)
			System.out.println("\tLabel: " + labelScore.getLabelName() + "\t" + "Score: " + labelScore.getScore());
		}

		String[] zipCodes = { "90292", "90245", "90001", "60892", "10005", "85648", "56980", "45234", "56767", "02067"};
		// labelColumn scores a single column directly and returns its labels, so no column index
		// is needed.
		ILabelScore[] labelScores = labeler.labelColumn(Arrays.asList(zipCodes));
		System.out.println("Generating labels for a column (Correct Label: zipcode)");
		for (ILabelScore labelScore : labelScores)
			System.out.println("\tLabel: " + labelScore.getLabelName() + "\t" + "Score: " + labelScore.getScore());

		// The relative path resolves against the working directory. Reassigning reader and data
		// discards the first file's rows before the second file is labelled.
		reader = new BufferedReader(new FileReader(
		"data/Testing/Airline/yahoocheckflight.txt"));
		data = new ArrayList<ArrayList<String>>();
		while ((line = reader.readLine()) != null) {
			ArrayList<String> row = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(line, "\t");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				row.add(token);
			}
			if(row.size()>0)
				data.add(row);
		}
		numColumns = labeler.labelExamples(data);
		System.out.println("\n------------------------------------");
		System.out.println("Generating labels for yahoocheckflight");
		for (int i=0; i < numColumns; i++) {
			ILabelScore[] columnLabels = labeler.getColumnLabels(i);
			System.out.println("Generating labels for a column " + (i + 1));
			for(ILabelScore labelScore : columnLabels)
			System.out.println("\tLabel: " + labelScore.getLabelName() + "\t" + "Score: " + labelScore.getScore());
		}

		
		String tablename="uaflightstatus";
		String dbName="data/Testing/Airline/uaflightstatus.mdb";
		// The JDBC-ODBC bridge driver class is given by name. The URL selects the Access ODBC
		// driver, and DBQ points at the .mdb file path.
		String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
		String url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};" +
	      "DBQ=" + dbName.trim() + ";pwd=DB_PASSWORD";
		
		// Labels the columns of the named table from the database described by the driver and URL.
		// As with labelExamples, it returns the column count.
		numColumns = labeler.labelTable(driver,url, "", "",tablename);
		System.out.println("\n------------------------------------");
		System.out.println("Generating labels for table uaflightstatus.mdb");
		for (int i=0; i < numColumns; i++) {
			ILabelScore[] columnLabels = labeler.getColumnLabels(i);
			System.out.println("Generating labels for a column " + (i + 1));
			for(ILabelScore labelScore : columnLabels)
			System.out.println("\tLabel: " + labelScore.getLabelName() + "\t" + "Score: " + labelScore.getScore());
		}
	}

}
