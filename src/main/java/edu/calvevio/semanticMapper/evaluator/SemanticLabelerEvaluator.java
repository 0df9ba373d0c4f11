/*
 * Runs a labeler over tabular test data and writes top-k accuracy results as a tab-separated sheet
 * with formula cells. Subclasses fill the parameters in initialize. executeTest then loads the
 * labeler model and reads the expected labels for each source. It labels every qualifying file
 * under the test directory, then the examples fetched from each named agent, and writes one row
 * per source. labelExamples looks up expected labels by source name, so each source needs a row in
 * the correct-labels file.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.FetchAgent;
import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public abstract class SemanticLabelerEvaluator
{
	protected EvaluatorParameters _params = new EvaluatorParameters();

	/**
	 * labelExamples writes topResults[0] to [3] by index, so this must be at least 4, and only the
	 * first four counts are reported.
	 */
	private static final int _NUM_TOP_PREDICTIONS = 4;

	/**
	 * Each name is run through FetchAgent after the file tests, and its row in the correct-labels
	 * file must use the same name.
	 */
	public static final String[] _agentNames = { "CEEDirectoryAgent",
			"CEEPurchaseRequests", "CEETravelAuthorizations",
			"ISIPurchaseRequests", "YahooDistance", "YahooWeather",
			"AmericanAirlinesHotelPartners", "DeltaAirlineHotelPartners",
			"ContinentalAirlineHotelPartners", "AlaskaAirlineHotelPartners",
			"OnlineReservationZ"
	};

	public static final String _agentRepository = "C:\\Program Files\\Fetch Technologies\\Agents";

	public static final String _testDirectory = "data/Testing";

	// The correct labels for data from different sources
	private HashMap<String, ArrayList<String>> _correctLabels = new HashMap<String, ArrayList<String>>();

	/**
	 * Must set every field of _params before executeTest is called.
	 */
	public abstract void initialize();

	public void executeTest() throws IOException, InvalidDataTypeException,
			Exception
	{
		// The labeler is initialized once, with the model stream and the number of ranked
		// predictions wanted per column.
		_params._labeler.initialize(_params._modelFilename.openStream(),
				_NUM_TOP_PREDICTIONS);

		List<ArrayList<String>> correctLabels = readDataFromDelimitedFile(
				new File(_params._correctLabelsFilename), "\t");
		for (ArrayList<String> labels : correctLabels)
		{
			// The first cell of each row is the source name and the rest are expected labels, one
			// per column in order; a later row with the same name replaces the earlier one.
			String filename = labels.remove(0);
			_correctLabels.put(filename, labels);
		}

		/** Initialize to write results to a file **/
		// The row number for the spreadsheet in which result will be written
		int outputRowNumber = 1;
		// Row 1 holds the header, so data rows start at 2; the row number is only used to build
		// formulas that point at cells in the same row.
		PrintStream out = new PrintStream(new FileOutputStream(
				_params._outputFilename));
		out
				.println("Source\t#total\t#labeled\tTop1\tTop2\tTop3\tTop4\t#samples\tP1\tR1\tF1\tP4\tR4\tF4\t#Labels in Ontology");

		/** Process each file **/
		outputRowNumber++;
		File dir = new File(_testDirectory);
		ArrayList<File> files = new ArrayList<File>();
		getAllFilesInDirectory(dir, files);
		for (File file : files)
		{
			// Read the data from the file
			ArrayList<ArrayList<String>> examples = readDataFromDelimitedFile(
					file, "\t");

			_params._log.println("\n--------------------------------------");
			_params._log.println("\tFile: " + file.getAbsolutePath());
			_params._log.println("----------------------------------------");
			_params._log.println(examples);

			// Labels are looked up by the bare file name, so files with the same name in different
			// subdirectories share expected labels.
			labelExamples(examples, file.getName(), out, outputRowNumber++);
		}

		// Test on agent inputs
		for (String agentName : _agentNames)
		{
			_params._log.println("\n--------------------------------------");
			_params._log.println("\tAgent: " + agentName);
			_params._log.println("----------------------------------------");

			FetchAgent fetchAgent = new FetchAgent(_agentRepository, agentName);
			// Agent examples come back as rows in the same shape as file data, so they are scored
			// the same way.
			ArrayList<ArrayList<String>> examples = fetchAgent.getInputOutputExamples("");

			_params._log.println(examples);
			labelExamples(examples, agentName, out, outputRowNumber++);
		}

		out.close();
	}

	/**
	 * Reads a delimited file of information and gives a list of lists
	 * of the information.
	 * 
	 * @param file
	 *            The delimited file to be read
	 * @param delim
	 *            The delimiter characters
	 * @return A list of lists (rows) of the table
	 * 
	 * @throws IOException
	 */
	private ArrayList<ArrayList<String>> readDataFromDelimitedFile(File file,
			String delim) throws IOException
	{
		ArrayList<ArrayList<String>> table = new ArrayList<ArrayList<String>>();

		FileReader in = new FileReader(file);
		BufferedReader input = new BufferedReader(in);

		String aLine = input.readLine();
		while (aLine != null)
		{
			// StringTokenizer treats each character of delim as a separator and merges runs of
			// them, so empty cells disappear and later values shift left, e.g. a, tab, tab, b
			// gives [a, b].
			StringTokenizer tokenizer = new StringTokenizer(aLine, delim);

			ArrayList<String> row = new ArrayList<String>();
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				row.add(token);
			}

			// Blank lines give no tokens and are skipped.
			if (row.size() > 0)
			{
				table.add(row);
			}

			aLine = input.readLine();
		}

		return table;
	}

	/**
	 * Labels the given examples and writes the output in the
	 * PrintStream "out".
	 * 
	 * @param examples
	 *            List of examples (table rows) to label
	 * @param filename
	 *            Filename for the examples
	 * @param out
	 *            PrintStream in which result is written
	 * @param outputRowNumber
	 *            Row number for writing results
	 */
	private void labelExamples(
			List<? extends List<String>> examples, String filename,
			PrintStream out, int outputRowNumber)
	{
		long start = System.currentTimeMillis();
		// The timing covers only the labeling call.
		_params._labeler.labelExamples(examples);
		long end = System.currentTimeMillis();

		// Logic to compute the top-k accuracy
		int numColumns = examples.get(0).size();
		// The column count comes from the first row, which is treated as a header (see the
		// #samples cell). The source must have expected labels, at least one for each column.
		ArrayList<String> correctLabelForAllCols = _correctLabels.get(filename);
		// topResults[k] counts the columns whose correct label appears within the top k+1
		// predictions.
		int[] topResults = new int[_NUM_TOP_PREDICTIONS];
		int numColsLabeled = 0;
		int numColumnsWithSomeOntologyLabel = 0;
		for (int i = 0; i < numColumns; i++)
		{
			_params._log.println("Matches for column - " + (i + 1) + " - are: ");
			String strCorrectLabel = correctLabelForAllCols.get(i);
			boolean labelPresent = true;
			// NULL marks a column that has no ontology label; it still counts in #total but can
			// never be matched.
			if (strCorrectLabel.equals("NULL"))
				labelPresent = false;
			else
				numColumnsWithSomeOntologyLabel++;

			// A quoted cell can list several acceptable labels, e.g. "City, Town" loses its
			// quotes, splits into City and Town, and each part is trimmed before comparing.
			if (strCorrectLabel.startsWith("\""))
			{
				strCorrectLabel = strCorrectLabel.substring(1, strCorrectLabel.length() - 1);
			}
			String[] correctLabel = strCorrectLabel.split(",");

			// Get the multiple possible matches and display them
			ILabelScore[] matches = _params._labeler.getColumnLabels(i);

			boolean colMatched = false;
			boolean colCorrectlyMatched = false;
			// Null entries are empty prediction slots and are skipped; a column counts as labeled
			// once any slot holds a prediction.
			for (int j = 0; j < matches.length; j++)
			{
				if (matches[j] == null)
				{
					continue;
				}

				if (!colMatched)
				{
					numColsLabeled++;
				}

				colMatched = true;
				String patternName = matches[j].getLabelName();
				_params._log.println("\t" + patternName + " " +
						" with score " + matches[j].getScore());

				// Test if it matches with the correct label
				if (!colCorrectlyMatched && labelPresent)
				{
					for (String s : correctLabel)
					{
						s = s.trim();

						// A match with any acceptable label counts, ignoring case.
						if (s.equalsIgnoreCase(patternName))
						{
							_params._log.println("\t\tand matches correct Label " +
									s + " among top " + (j + 1));
							// A hit at rank j counts for every cutoff from j on, e.g. a hit at
							// index 1 increments topResults[1], [2] and [3], which gives
							// cumulative top-k counts.
							for (int k = j; k < _NUM_TOP_PREDICTIONS; k++)
							{
								topResults[k]++;
							}
							// Only the first hit in each column is counted.
							colCorrectlyMatched = true;
							break;
						}
					}
				}
			}

			if (!colCorrectlyMatched)
			{
				if (labelPresent)
					_params._log.println("\t*** No Match for correct Label - " + strCorrectLabel);
				else
					_params._log.println("\t*** There was no Label present to identify this column");
			}
		}

		// Write the test result
		out.println(filename
				+ "\t"
				+ numColumns
				+ "\t"
				+ numColsLabeled
				+ "\t"
				+ topResults[0]
				+ "\t"
				+ topResults[1]
				+ "\t"
				+ topResults[2]
				+ "\t"
				+ topResults[3]
				+ "\t"
				+ (examples.size() - 1) // excluding the first row
				+ "\t"
				+ ("=D" + outputRowNumber + "/C" + outputRowNumber) // P1
				+ "\t"
				+ ("=D" + outputRowNumber + "/B" + outputRowNumber) // R1
				+ "\t"
				+ ("=2*I" + outputRowNumber + "*J" + outputRowNumber + "/(I"
						+ outputRowNumber + "+J" + outputRowNumber + ")") // F1
				+ "\t" + ("=G" + outputRowNumber + "/C" + outputRowNumber) // P-K
				+ "\t" + ("=G" + outputRowNumber + "/B" + outputRowNumber) // R-K
				+ "\t" + ("=2*L" + outputRowNumber + "*M" + outputRowNumber + "/(L"
						+ outputRowNumber + "+M" + outputRowNumber + ")") // F-K
				+ "\t" + numColumnsWithSomeOntologyLabel);

		// Print in the logger
		_params._log.println("Time to Label examples: " + ((end - start) / 1000.0) + "s");

		// The row written above holds formulas on its own row. For row 2 the P1 cell is =D2/C2
		// (top-1 hits over labeled columns) and R1 is =D2/B2 (over all columns). With 10 columns,
		// 8 labeled and 6 top-1 hits, P1 is 0.75, R1 is 0.6 and F1 is 0.9/1.35, about 0.667. P4
		// and R4 use the Top4 count in G. Flushing after each source keeps the rows already
		// written.
		out.flush();
	}

	/**
	 * A non-directory argument is added as is, without the name filter. Inside a directory,
	 * subdirectories are searched recursively, and a file is kept only if it ends in .txt or .tsv,
	 * is not labels.txt and has no "results" in its name in any case, which leaves out the results
	 * logs and correctResults.tsv.
	 */
	private void getAllFilesInDirectory(File directory, ArrayList<File> files)
			throws FileNotFoundException, Exception
	{
		if (!directory.isDirectory())
		{
			files.add(directory);
			System.out.println("Added file " + directory.getAbsolutePath());
			return;
		}

		File listFiles[] = directory.listFiles();
		for (int i = 0; i < listFiles.length; i++)
		{
			File subDir = listFiles[i];

			if (subDir.isDirectory())
			{
				getAllFilesInDirectory(subDir, files);
			}
			else
			{
				if ((subDir.getName().endsWith(".txt")
						|| subDir.getName().endsWith(".tsv"))
						&& !subDir.getName().equals("labels.txt")
						&& subDir.getName().toLowerCase().indexOf("results") == -1)
				{
					files.add(subDir);
					System.out.println("Added file "
							+ subDir.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Runs the four evaluator setups one after another, calling each one's initialize just before
	 * its test so that its static labeler settings apply during its own run.
	 */
	public static void main(String[] args)
			throws IOException, InvalidDataTypeException, Exception
	{
		SemanticLabelerEvaluator evaluator = null;

		System.out.println("\n\nStarting Simple types evaluator");
		evaluator = new SimpleTypesSemanticLabelerEvalutor();
		evaluator.initialize();
		evaluator.executeTest();

		System.out.println("\n\nStarting Simple types evaluator with Meta Labeler");
		evaluator = new SimpleTypesWithMetaLearnerEvalutor();
		evaluator.initialize();
		evaluator.executeTest();

		System.out.println("\n\nStarting Complex types evaluator");
		evaluator = new ComplexTypesSemanticLabelerEvaluator();
		evaluator.initialize();
		evaluator.executeTest();
		
		System.out.println("\n\nStarting Complex types evaluator with Meta Labeler");
		evaluator = new ComplexTypesWithMetaLearnerEvaluator();
		evaluator.initialize();
		evaluator.executeTest();

	}
}
