package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.common.DataType;
import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.NumericFeatures;
import edu.calvevio.semanticMapper.tokenizer.IStalkerTokenTypes;
import edu.calvevio.semanticMapper.tokenizer.IToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerTokenFactory;
import edu.calvevio.semanticMapper.tokenizer.Tokenizer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents the model generator functions for simple types. The training examples
 * come from value lists, tab separated files or database tables; each column is labelled with a
 * simple type. The learned model holds, per simple type, its domains, the mean and sigma of the
 * number of tokens per value, the co-occurring types and the starting patterns.
 */
public class SimpleTypesModelLearner implements IModelLearner {

	/**
	 * The position of a column label in _labels (-1 for NULL labels) and the extra attributes
	 * a subclass attaches to it.
	 */
	protected static class _LabelPosition {
		public int _position = -1;
		public Object[] _miscAttributes;
	}

	/**
	 * The simple types learned so far, in the order they were first seen.
	 */
	protected ArrayList<SimpleType> _labels = new ArrayList<SimpleType>();

	/**
	 * The examples of each simple type, parallel to _labels.
	 */
	protected ArrayList<ArrayList<String>> _examples = new ArrayList<ArrayList<String>>();

	/**
	 * Computed by computeSimpleTypesPatternScores, parallel to _labels.
	 */
	protected ArrayList<NumericFeatures> _numericFeatures;
	protected ArrayList<List<LinkedList<IToken>>> _patterns;

	public SimpleTypesModelLearner() {
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.IModelLearner#addDataToTrainingSet(java.util.List, java.lang.String)
	 */
	public void addDataToTrainingSet(List<String> example, String source) throws InvalidDataTypeException {
		// The source is the label of the values and also their domain.
		ArrayList<_LabelPosition> columnPositions = insertLabels(Arrays.asList(source), source);
		for (String value : example) {
			ArrayList<String> row = new ArrayList<String>();
			row.add(value);
			insertExampleRow(row, columnPositions);
		}
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.IModelLearner#addFileToTrainingSet(java.io.File, java.lang.String, java.util.List)
	 */
	public void addFileToTrainingSet(File exampleFile, String delimiter, List<String> columnHeaders) throws IOException, InvalidDataTypeException {
		// The domain is the file name.
		BufferedReader reader = new BufferedReader(new FileReader(exampleFile));
		try {
			String line;
			ArrayList<_LabelPosition> columnPositions = null;
			if (columnHeaders != null) {
				columnPositions = insertLabels(columnHeaders, exampleFile.getName());
			}
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				ArrayList<String> row = new ArrayList<String>(Arrays.asList(line.split(delimiter, -1)));
				// Without given headers the first line holds the labels.
				if (columnPositions == null) {
					columnPositions = insertLabels(row, exampleFile.getName());
				}
				else {
					insertExampleRow(row, columnPositions);
				}
			}
		}
		finally {
			reader.close();
		}
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.IModelLearner#addFileToTrainingSet(java.io.File, java.lang.String)
	 */
	public void addFileToTrainingSet(File exampleFile, String delimiter) throws IOException, InvalidDataTypeException {
		addFileToTrainingSet(exampleFile, delimiter, null);
	}

	/**
	 * The callers pass the arguments in the order of labelTable: driver class, connection URL,
	 * user name, password, table name, then the column labels.
	 */
	public void addTableToTrainingSet(String driverClass, String connectionURL, String username,
			String password, String tableName, List<String> columnLabels)
				throws InstantiationException, SQLException, IllegalAccessException, ClassNotFoundException, InvalidDataTypeException {
		Class.forName(driverClass).newInstance();
		Connection con = DriverManager.getConnection(connectionURL, username, password);
		try {
			Statement stmt = con.createStatement();
			// quoted as the source quotes names ("" when it has no quoting), for names such as 061031_data-1
			String quote = con.getMetaData().getIdentifierQuoteString().trim();
			ResultSet rs = stmt.executeQuery("select * from " + quote + tableName + quote);
			int numColumns = rs.getMetaData().getColumnCount();
			ArrayList<_LabelPosition> columnPositions = insertLabels(columnLabels, tableName);
			while (rs.next()) {
				ArrayList<String> row = new ArrayList<String>();
				for (int col = 1; col <= numColumns; col++) {
					row.add(rs.getString(col));
				}
				insertExampleRow(row, columnPositions);
			}
		}
		finally {
			con.close();
		}
	}

	/**
	 * Inserts a label found in the given source. "NULL" gives position -1.
	 */
	protected _LabelPosition insertLabel(String label, String source) {
		_LabelPosition labelDesc = new _LabelPosition();
		labelDesc._miscAttributes = new String[2];
		label = label.trim();
		if (label.length() == 0 || label.equalsIgnoreCase("NULL")) {
			return labelDesc;
		}
		SimpleType simpleType = new SimpleType(label, false);
		int simpleTypePos = _labels.indexOf(simpleType);
		if (simpleTypePos == -1) {
			_labels.add(simpleType);
			_examples.add(new ArrayList<String>());
			simpleTypePos = _labels.size() - 1;
		}
		_labels.get(simpleTypePos).addDomain(source);
		labelDesc._position = simpleTypePos;
		return labelDesc;
	}

	/**
	 * Inserts the labels of one header and counts which of them occur together.
	 */
	protected ArrayList<_LabelPosition> insertLabels(List<String> labels, String source) {
		ArrayList<_LabelPosition> columnPositions = new ArrayList<_LabelPosition>();
		for (String label : labels) {
			columnPositions.add(insertLabel(label, source));
		}
		for (_LabelPosition labelPos : columnPositions) {
			if (labelPos._position < 0) continue;
			DataType type = _labels.get(labelPos._position);
			type.incrementNumberOfInstancesinCooccurance();
			for (_LabelPosition labelPos2 : columnPositions) {
				if (labelPos2._position >= 0) {
					type.addCoocuringType(_labels.get(labelPos2._position).getName());
				}
			}
		}
		return columnPositions;
	}

	/**
	 * Stores each cell of the row as an example of its column's label.
	 */
	protected void insertExampleRow(ArrayList<String> row, ArrayList<_LabelPosition> columnPositions) throws InvalidDataTypeException {
		for (int i = 0; i < columnPositions.size() && i < row.size(); i++) {
			_LabelPosition colPos = columnPositions.get(i);
			if (colPos._position != -1) {
				insertExample(row.get(i), colPos);
			}
		}
	}

	/**
	 * Stores the trimmed example; null, empty and "NULL" values are skipped.
	 */
	protected void insertExample(String example, _LabelPosition labelPos) {
		if (example == null) return;
		example = example.trim();
		if (example.length() == 0 || example.equalsIgnoreCase("NULL")) return;
		_examples.get(labelPos._position).add(example);
	}

	public int getNumberOfColumns() {
		return _labels.size();
	}

	public DataType getColumnLabel(int column) {
		return _labels.get(column);
	}

	public NumericFeatures getNumericFeaturesOfColumn(int column) {
		return _numericFeatures.get(column);
	}

	/**
	 * @return the learned patterns of the column, or null when it has fewer than 5 examples
	 */
	public List getPatternsForColumn(int column) {
		return _patterns.get(column);
	}

	/**
	 * Tokenizes the examples of each column as the labelers do, then computes the numeric
	 * features and the starting patterns of the column.
	 */
	protected void computeSimpleTypesPatternScores() {
		_numericFeatures = new ArrayList<NumericFeatures>();
		_patterns = new ArrayList<List<LinkedList<IToken>>>();
		for (int i = 0; i < getNumberOfColumns(); i++) {
			ArrayList<ArrayList<StalkerToken>> tokenizedColumn = new ArrayList<ArrayList<StalkerToken>>();
			for (String example : _examples.get(i)) {
				tokenizedColumn.add(tokenize(example));
			}
			NumericFeatures numericFeatures = new NumericFeatures();
			numericFeatures.computeNumericFeatures(tokenizedColumn);
			_numericFeatures.add(numericFeatures);

			// PatternNode reads the prior probabilities of tokens and types from this table.
			PatternTree.probabilitiesTable = new HashMap<IToken, Double>();
			TokenTypeNode top = TokenTypeNode.getNode("TOP");
			int total = Probability.updateProbabilities(top, tokenizedColumn, PatternTree.probabilitiesTable);
			Probability.finalizeProbabilities(PatternTree.probabilitiesTable, total);
			PatternNode root = new PatternTree().createPatternTree(top, tokenizedColumn);
			_patterns.add(root == null ? null : root.extractPatterns());
		}
	}

	/**
	 * Trims the value, strips enclosing quotes and drops HTML tokens.
	 */
	protected ArrayList<StalkerToken> tokenize(String example) {
		example = example.trim();
		if (example.startsWith("\"") && example.endsWith("\"") && example.length() > 1) {
			example = example.substring(1, example.length()-1).trim();
		}
		if (example.startsWith("'") && example.endsWith("'") && example.length() > 1) {
			example = example.substring(1, example.length()-1).trim();
		}
		ArrayList<StalkerToken> tokens = new ArrayList<StalkerToken>();
		for (IToken t : Tokenizer.tokenize(example, StalkerTokenFactory.getInstance())) {
			StalkerToken token = (StalkerToken) t;
			if (!token.hasFlag(IStalkerTokenTypes.FLAG_MARKUP) && !token.isType(IStalkerTokenTypes.TYPE_HTMLTAG)) {
				tokens.add(token);
			}
		}
		return tokens;
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.IModelLearner#generateModel(java.io.OutputStream)
	 */
	public void generateModel(OutputStream out) throws IOException {
		computeSimpleTypesPatternScores();
		for (int i = 0; i < getNumberOfColumns(); i++) {
			getColumnLabel(i).computeCoocurranceProbabilities();
		}
		PrintStream printStream = new PrintStream(out);
		printPatterns(printStream);
		printStream.flush();
	}

	/**
	 * Writes the "Section: SimpleTypes" part of the model: per column with patterns its name,
	 * domains, numeric features, co-occurring types and one pattern per line.
	 */
	public void printPatterns(PrintStream out) {
		out.println("Section: SimpleTypes\r\n");
		for (int i = 0; i < getNumberOfColumns(); i++) {
			DataType label = getColumnLabel(i);
			NumericFeatures numericFeatures = getNumericFeaturesOfColumn(i);
			List patterns = getPatternsForColumn(i);
			if (patterns != null) {
				out.println(label.getName());
				out.println(label.getDomainsAsString());
				out.println("<"+numericFeatures.getNumericFeature(0)+"+-"+numericFeatures.getNumericFeature(1)+">");
				out.println(label.getCooccuranceProbabilityString());
				for (Object p : patterns) {
					out.println(p.toString());
				}
				out.println();
			}
		}
		out.println("\r\nEnd Section\r\n\r\n");
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.IModelLearner#getPatterns()
	 */
	public String getPatterns() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			generateModel(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}
}
