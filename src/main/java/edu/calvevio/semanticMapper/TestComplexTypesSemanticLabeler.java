/*
 * Loads a complex-type labelling model, labels each column of a tab-separated test file, and
 * prints the top predictions. Columns are counted from the first row, so an empty test file makes
 * get(0) throw. Results form a grid with one line per rank and one entry per column, and "null,"
 * stands in where a column has fewer labels than that rank.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.ISemanticLabeler;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TestComplexTypesSemanticLabeler {

	public static final String _testFilename = "data/Testing/temp.txt";

	public static final String _patternFilename = "data\\ontology\\model-complex.txt";

	public static final int _NUM_TOP_PREDICTIONS = 4;

	
	public static void main(String[] args) throws IOException,
			InvalidDataTypeException {
		ISemanticLabeler labeler = new ComplexTypeSemanticLabeler();
		// The second argument caps how many labels are kept per column, and the print loop uses
		// the same constant.
		labeler.initialize(new FileInputStream(_patternFilename), _NUM_TOP_PREDICTIONS);
		ArrayList<ArrayList<String>> examples = readDataFromDelimitedFile(
				new File(_testFilename), "\t");
		labeler.labelExamples(examples);
		int numColumns = examples.get(0).size();

		ArrayList<ILabelScore[]> allColumnScores = new ArrayList<ILabelScore[]>();

		for (int i = 0; i < numColumns; i++)
			allColumnScores.add(labeler.getColumnLabels(i));

		System.out.println("\n\nFinal Results::");
		for (int j = 0; j < _NUM_TOP_PREDICTIONS; j++) {
			for (int i = 0; i < numColumns; i++) {
				ILabelScore[] scs = allColumnScores.get(i);
				if(j< scs.length)
				  System.out.print(scs[j].getLabelName() +",");
				else
				System.out.print("null,");
			}
			System.out.println();
		}
	}

	/**
	 * Reads each line into a list of fields. StringTokenizer merges runs of delimiters, so
	 * "a\t\tb" gives [a, b] and empty fields vanish, shifting later values left. Lines with no
	 * fields are skipped.
	 */
	public static ArrayList<ArrayList<String>> readDataFromDelimitedFile(
			File file, String delim) throws IOException {
		ArrayList<ArrayList<String>> table = new ArrayList<ArrayList<String>>();
		FileReader in = new FileReader(file);
		BufferedReader input = new BufferedReader(in);
		String aLine = input.readLine();
		while (aLine != null) {
			StringTokenizer tokenizer = new StringTokenizer(aLine, delim);

			ArrayList<String> row = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				row.add(token);
			}
			if (row.size() > 0) {
				table.add(row);
			}
			aLine = input.readLine();

		}
		return table;

	}

}
