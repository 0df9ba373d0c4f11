package edu.calvevio.calo.mapping.gui;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class ODBCSourceInfo {
	// drivers and connection string templates
	protected static ResourceBundle resource = ResourceBundle.getBundle("edu/calvevio/calo/mapping/gui/resources/odbcinfo");

	/**
	 * These static fields hold the last table loaded by getAndSaveAllData and are shared by all
	 * instances.
	 */
	static String[] allColumns = null;
	static String[] allTypes = null;
	static ArrayList<ArrayList<String>> allValues = new ArrayList<ArrayList<String>>();
	static ArrayList<Integer> rowIndex = new ArrayList<Integer>();
	static String fileName = "";

	// instance variables
	private String tableName; // table name from table list
	private String sourceName; // source name, i.e. first selection made on the
								// select the data source frame
	private Vector<String> inputs; // input columns
	private Vector<String> outputs; // output columns
	private Vector<Vector<String>> examples;

	/**
	 * @param tableName
	 *            ,the name of the table
	 * @param sourceName
	 *            , the name of the data source
	 * @param inputsAndOutputs
	 *            ,input and output names
	 * @param inputCheckboxes
	 *            ,the list of checkboxes selected to be inputs in the sources
	 *            selection
	 * @param outputCheckboxes
	 *            , the list of checkboxes selected to be outputs in the sources
	 *            selection
	 * 
	 */
	public ODBCSourceInfo(String tableName, String sourceName, String[] inputsAndOutputs,
			Vector<JCheckBox> inputCheckboxes, Vector<JCheckBox> outputCheckboxes) {
		this.tableName = tableName;
		this.sourceName = sourceName;

		// declare vectors
		this.inputs = new Vector<String>();
		this.outputs = new Vector<String>();

		// go through all input and output checkboxes and put boxes which are
		// selected to their proper vector
		JCheckBox ib;
		JCheckBox ob;
		// Both checkbox vectors must have at least as many elements as inputsAndOutputs, matched
		// by index. A column may be both an input and an output.
		for (int i = 0; i < inputsAndOutputs.length; i++) {
			ib = inputCheckboxes.elementAt(i); // get the input checkbox at
												// index i
			ob = outputCheckboxes.elementAt(i); // get the output checkbox at
												// index i
			// if input box selected put into inputs vector
			if (ib.isSelected()) {
				inputs.add(inputsAndOutputs[i]);
			}
			// if output box selected, put into outputs vector
			if (ob.isSelected()) {
				outputs.add(inputsAndOutputs[i]);
			}
		}
		// if no outputs selected, make all columns the outputs
		if (outputs.isEmpty()) {
			for (int i = 0; i < inputsAndOutputs.length; i++) {
				outputs.add(inputsAndOutputs[i]);
			}
		}
	}

	/**
	 * Removes only literal spaces and ampersands. For example, "A & B" becomes "AB", while tabs
	 * and other characters remain.
	 */
	public static String normalizeForSpark(String s) {
		String sOut = s;

		sOut = sOut.replaceAll(" ", "");
		sOut = sOut.replaceAll("&", "");

		return sOut;
	}

	/**
	 * returns the name of the input at index i
	 */
	public String getInputName(int i) {
		return inputs.elementAt(i);
	}

	/**
	 * returns the name of the output at index i
	 */
	public String getOutputName(int i) {
		return outputs.elementAt(i);
	}

	/**
	 * returns the number of inputs
	 */
	public int getNumInputs() {
		return inputs.size();
	}

	/**
	 * returns the number of outputs
	 */
	public int getNumOutputs() {
		return outputs.size();
	}

	/**
	 * returns the number of examples
	 */
	public int getNumOutputExamples(int i) {
		return examples.size();
	}

	/**
	 * returns the number of examples
	 */
	public int getNumInputExamples(int i) {
		return examples.size();
	}

	/**
	 * returns the list of inputs
	 */
	public Vector<String> getInputs() {
		return inputs;
	}

	/**
	 * returns the list of outputs
	 */
	public Vector<String> getOutputs() {
		return outputs;
	}

	/**
	 * sets the values of the outputs
	 */
	public void setOutputs(Vector<String> v) {
		outputs = v;
	}

	/**
	 * @param conn
	 *            , the connection to the data source
	 * @return the list of example values taken either from the spreadsheet file
	 *         or the database returned by executing the example query (the query
	 *         that selects the input and output columns)
	 */
	public Vector<Vector<String>> getExamples(Connection conn) {

		// get examples by running the example query
		examples = executeQueryAndPopulateExamples(conn, getExamplesQuery(conn));
		return examples;
	}

	/**
	 * @param conn
	 *            , the connection
	 * @return the query with the inputs and outputs, to be used to get random
	 *         sample of values for those columns
	 */
	private String getExamplesQuery(Connection conn) {
		String s = "";
		String inSelection = "";
		String outSelection = "";
		// iterate over input
		for (int i = 0; i < inputs.size(); i++) {
			// append , if not the first column
			if (i != 0) {
				inSelection = inSelection + ",";
			}

			// add columns to select names to query
			if (!sourceName.startsWith("MYSQL")) {
				inSelection = inSelection + "[" + inputs.elementAt(i) + "]";
			} else {
				inSelection = inSelection + inputs.elementAt(i);
			}
		}
		for (int i = 0; i < outputs.size(); i++) {
			// append , if not the first column
			if (i != 0) {
				outSelection = outSelection + ",";
			}

			// add columns to select names to query
			if (!sourceName.startsWith("MYSQL")) {
				outSelection = outSelection + "[" + outputs.elementAt(i) + "]";
			} else {
				outSelection = outSelection + outputs.elementAt(i);
			}
		}

		// make sure, if inputs and/or outputs are empty we dont add the comma
		// and get an extra column in the query
		String selection = "";
		// The constructor fills outputs when none is selected, so outSelection is empty only when
		// there were no columns at all. A column that is both input and output is selected twice.
		if (inSelection.equals("")) {
			selection = outSelection;
		} else if (outSelection.equals("")) {
			selection = inSelection;
		} else {
			selection = inSelection + "," + outSelection;
		}
		String tn = tableName;
		if (!sourceName.startsWith("MYSQL")) {
			tn = "[" + tn + "]";
		}
		// create query
		s = "select " + selection + " from " + tn;

		return s;
	}

	/**
	 * @param conn
	 *            , the connection to the data source
	 * @param query
	 *            , the query being used
	 * @return the vector of vectors of examples within the database resulting
	 *         from the running the query
	 */
	private Vector<Vector<String>> executeQueryAndPopulateExamples(Connection conn, String query) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		Vector<Vector<String>> examples = new Vector<Vector<String>>();

		if (conn != null) {
			try {
				s = conn.createStatement();
				r = s.executeQuery(query);
				if (r == null) {
					s.close();
					return examples;
				}
				meta = r.getMetaData();
				String data = "";
				int ind = 0;
				// At most 100 rows are read, and this capped set is what the 20 random examples
				// are drawn from.
				while (r.next() && ind < 100) {
					ind++;
					Vector<String> row = new Vector<String>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						data = r.getString(i);
						// Null cells become "", so example rows never hold null.
						if (data == null) {
							data = "";
						}
						row.add(data);
					}
					examples.add(row);
				}
				r.close();
				s.close();
			} catch (SQLException e) {
				System.out.println("sendSQL ..." + query);
				System.out.println("MSG=" + e.getMessage());
				System.out.println("STATE=" + e.getSQLState());
				JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				// After a query error the random examples are drawn from whatever rows were read
				// before the failure, possibly none.
				return getRandomExamples(examples);
			}
		}
		return getRandomExamples(examples);
	}

	/**
	 * @param exampleSet
	 *            , all examples (not just 20) returned from the query sent to
	 *            the data source
	 * @return answer back as a vector of vector containing only 20 randomly
	 *         chosen values
	 */
	private Vector<Vector<String>> getRandomExamples(Vector<Vector<String>> exampleSet) {
		int nrOfExamples = 20;
		Vector<Vector<String>> examples = new Vector<Vector<String>>();
		if (exampleSet.isEmpty()) {
			return examples;
		}

		Random rand = new Random();
		int j;
		for (int i = 0; i < nrOfExamples; i++) {
			// Rows are drawn with replacement. A non-empty set always yields exactly 20 rows, so 3
			// source rows give 20 picks among those 3, and duplicates are possible.
			j = rand.nextInt(exampleSet.size());
			examples.add(exampleSet.elementAt(j));
		}
		return examples;
	}

	/**
	 * @param file
	 *            , the name of the datasource
	 * @param conn
	 *            , the connection to the source
	 * @param isDatabase
	 *            , checker for if this source is a database or not
	 * @return gets the names of the tables from spreadsheet or db
	 */
	public static Vector<String> getTableNames(String file, Connection conn, boolean isDatabase) {
		Vector<String> tableNames = new Vector<String>();
		if (file.endsWith("txt") || file.endsWith("csv")) // the name of the file
															// is the table name
															// for text files
		{
			// For text files the table name is the part after the last backslash or slash, or the
			// whole string when there is none.
			int ind = Math.max(file.lastIndexOf("\\"), file.lastIndexOf("/"));
			tableNames.add(file.substring(ind + 1));
		} else {
			if (conn == null) {
				return tableNames;
			}
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				// Excel sheets may be reported as views or system tables, so those types are
				// listed for xls files only.
				String[] excel_types = { "TABLE", "VIEW", "SYSTEM TABLE" };
				String[] db_types = { "TABLE" };
				ResultSet rs = null;

				if (file.endsWith("xls")) {
					rs = dmd.getTables(null, null, null, excel_types);
				} else {
					rs = dmd.getTables(null, null, null, db_types);
				}
				ResultSetMetaData meta = rs.getMetaData();
				int col = meta.getColumnCount();
				for (int i = 0; i < col; i++) {
				}
				String tName = "";
				int ind = 0;
				while (rs.next()) {
					// Column 3 of DatabaseMetaData.getTables is TABLE_NAME.
					tName = rs.getString(3);
					System.out.println("V=" + tName);
					if (file.endsWith("xlss")) {
						// only names ending in a quote are kept, without their
						// first and last character
						ind = tName.lastIndexOf("'");
						if (ind == (tName.length() - 1)) {
							tableNames.add(tName.substring(1, tName.length() - 1));
						}
					} else {
						tableNames.add(tName);
					}
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
		return tableNames;
	}

	/**
	 * @param conn
	 *            , the connection to the source
	 * @return the database names , if they can be found. excel files wont have
	 *         the databases
	 */
	public static Vector<String> getDatabaseNames(Connection conn) {
		Vector<String> databaseNames = new Vector<String>();

		if (conn == null)
			return databaseNames;

		try {
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getCatalogs();
			while (rs.next()) {
				databaseNames.add(rs.getString(1));
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}

		return databaseNames;
	}

	/**
	 * @param tableName
	 *            , the name of the table
	 * @param conn
	 *            , the connection to the source
	 * @param file
	 *            , name of the source
	 * @return returns the string[] of all the columns in the file, NOT THE
	 *         selected columns, those will be pulled out from the list of these
	 */
	public static String[] getColumnNames(String tableName, Connection conn, String file) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		String[] columnNames = null;
		String tn = tableName;
		if (!file.startsWith("MYSQL")) {
			tn = "[" + tn + "]";
		}
		String query = "select * from " + tn;
		if (conn == null) {
			return columnNames;
		}
		// The select * query is run only to read the result metadata. The method returns null for
		// a null connection, a null result or an SQLException.
		try {
			s = conn.createStatement();
			r = s.executeQuery(query);
			if (r == null) {
				s.close();
				return null;
			}
			meta = r.getMetaData();
			columnNames = new String[meta.getColumnCount()];
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// JDBC columns are 1-based and the array is 0-based.
				columnNames[i - 1] = meta.getColumnName(i);
			}

			r.close();
			s.close();
		} catch (SQLException e) {
			System.out.println("getColumnNames ..." + query);
			System.out.println("MSG=" + e.getMessage());
			System.out.println("STATE=" + e.getSQLState());
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return columnNames;
	}

	/**
	 * @param tableName
	 *            , the name of the table
	 * @param conn
	 *            , the connection
	 * @param file
	 *            , the name of the file
	 * @return the types fo the columns in order
	 */
	public static String[] getColumnTypes(String tableName, Connection conn, String file) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		String[] columnTypes = null;
		String tn = tableName;
		if (!file.startsWith("MYSQL")) {
			tn = "[" + tn + "]";
		}
		String query = "select * from " + tn;
		if (conn == null) {
			return columnTypes;
		}
		try {
			s = conn.createStatement();
			r = s.executeQuery(query);
			if (r == null) {
				s.close();
				return null;
			}
			meta = r.getMetaData();
			columnTypes = new String[meta.getColumnCount()];
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				columnTypes[i - 1] = meta.getColumnTypeName(i);
			}

			r.close();
			s.close();
		} catch (SQLException e) {
			System.out.println("getColumnNames ..." + query);
			System.out.println("MSG=" + e.getMessage());
			System.out.println("STATE=" + e.getSQLState());
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return columnTypes;
	}

	/**
	 * @param source
	 *            ,the data source
	 * @return the driver to be used when connecting to the source
	 */
	public static String getDriver(String source) {
		if (source.startsWith("MSACCESS") || source.endsWith("xls") || source.endsWith("txt")
				|| source.endsWith("csv")) // for ms access excel and text
		{
			return resource.getString("JDBC_DRIVER");
		} else if (source.startsWith("SQL Server")) {
			return resource.getString("SQL_SERVER_DRIVER");
		} else if (source.startsWith("MYSQL")) {
			return resource.getString("MYSQL_DRIVER");
		} else {
			return "";
		}
	}

	/**
	 * @param source
	 *            , the chosen source
	 * @return the connection url used for given chosen data source
	 */
	public static String getConnectString(String source) {
		String s = "";
		String host = "";
		String port = "";
		String user = "";
		String pwd = "";
		String type = "";
		String dbname = "";

		if (source.startsWith("SQL Server") || source.startsWith("MYSQL")) {
			StringTokenizer st = new StringTokenizer(source, ":");
			// The source must have exactly six colon-separated parts: type, dbname, host, port,
			// user, password. With any other count type stays "", no template matches and s stays
			// "".
			if (st.countTokens() == 6) {
				type = st.nextToken().trim();
				dbname = st.nextToken().trim();
				host = st.nextToken().trim();
				port = st.nextToken().trim();
				user = st.nextToken().trim();
				pwd = st.nextToken().trim();
			}

			if (type.equals("SQL Server")) {
				// A dbname of "none" selects the template without a database.
				if (dbname.equals("none")) {
					s = resource.getString("SQL_SERVER");
				} else {
					s = resource.getString("SQL_SERVER_WITH_DB");
				}
			} else if (type.equals("MYSQL")) {
				if (dbname.equals("none")) {
					s = resource.getString("MYSQL");
				} else {
					s = resource.getString("MYSQL_WITH_DB");
				}
			}

		}

		if (source.startsWith("MSACCESS")) {
			// StringTokenizer treats each character of "**" as a delimiter, so any run of
			// asterisks separates tokens. Exactly 4 tokens are read as type, path, user and
			// password; otherwise source is left as given.
			StringTokenizer st = new StringTokenizer(source, "**");

			if (st.countTokens() == 4) {
				type = st.nextToken().trim();
				source = st.nextToken().trim();
				user = st.nextToken().trim();
				pwd = st.nextToken().trim();
			}

			s = resource.getString("MS_ACCESS");
		} else if (source.endsWith("xls")) {
			s = resource.getString("EXCEL");
		} else if (source.endsWith("txt") || source.endsWith("csv")) {
			// for text and comma delimited files only the directory is used,
			// hence we remove the actual file name from the source.
			int ind = Math.max(source.lastIndexOf("\\"), source.lastIndexOf("/"));
			source = source.substring(0, ind + 1);
			s = resource.getString("TEXT");
		}
		// Placeholder words in the template are replaced in this order by the values parsed above,
		// and empty values when nothing was parsed. The values go in as typed (a dollar sign or a
		// backslash is no replacement syntax).
		s = s.replace("host", host);
		s = s.replace("port", port);
		s = s.replace("dbname", dbname);
		s = s.replace("userName", user);
		s = s.replace("pwd", pwd);
		// Backslashes of the path are turned into slashes.
		source = source.replace('\\', '/');
		s = s.replace("file", source);

		return s;
	}

	/**
	 * @param conn
	 *            , the connection
	 * @param query
	 *            , the query to be executed
	 * @return the rows returned by the query, values separated by commas
	 */
	public static String executeQuery(Connection conn, String query) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		String val = "";
		String row = "";
		String result = "";

		if (conn != null) {
			try {
				s = conn.createStatement();
				r = s.executeQuery(query);
				if (r == null) {
					s.close();
					return "";
				}
				meta = r.getMetaData();

				while (r.next()) {
					row = "";
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						val = r.getString(i);
						// An empty string becomes a single space so that an empty cell still shows
						// between delimiters.
						if (val != null && val.equals("")) {
							val = " ";
						}
						row = row + val + ",";
					}
					row += "\n";
					// Each row is prepended, so the result lists rows in reverse order of the
					// result set. Every value is followed by a delimiter, including the last one,
					// and null cells are written as "null".
					result = row + result;
				}
				r.close();
				s.close();
			} catch (SQLException e) {
				System.out.println("sendSQL ..." + query);
				System.out.println("MSG=" + e.getMessage());
				System.out.println("STATE=" + e.getSQLState());
				JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				return "";
			}
		}
		return result;
	}

	public static String executeQuery(Connection conn, String query, String delim) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		String val = "";
		String row = "";
		String result = "";
		if (conn != null) {
			try {
				s = conn.createStatement();
				r = s.executeQuery(query);
				if (r == null) {
					s.close();
					return "";
				}
				meta = r.getMetaData();

				while (r.next()) {
					row = "";
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						val = r.getString(i);
						if (val != null && val.equals("")) {
							val = " ";
						}
						row = row + val + delim;
					}
					row += "\n";
					result = row + result;
				}
				r.close();
				s.close();
			} catch (SQLException e) {
				System.out.println("sendSQL ..." + query);
				System.out.println("MSG=" + e.getMessage());
				System.out.println("STATE=" + e.getSQLState());
				JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				return "";
			}
		}
		return result;
	}

	/**
	 * Execute the query that doesn't return results
	 * 
	 * @param conn
	 * @param query
	 */
	public static boolean execute(Connection conn, String query) {
		Statement s;
		if (conn != null) {
			try {
				s = conn.createStatement();
				s.execute(query);
				s.close();
			} catch (SQLException e) {
				System.out.println("sendSQL ..." + query);
				System.out.println("MSG=" + e.getMessage());
				System.out.println("STATE=" + e.getSQLState());
				// No error dialog for dropping a nonexisting table.
				if (!query.startsWith("drop") || !e.getMessage().startsWith("Unknown table")) {
					JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		}
		// This also returns true when conn is null, even though nothing was executed.
		return true;
	}

	/**
	 * Execute the query that doesn't return results
	 * 
	 * @param conn
	 * @param query
	 */
	public static void executeUpdate(Connection conn, String query) {
		Statement s;
		if (conn != null) {
			try {
				s = conn.createStatement();
				s.executeUpdate(query);
				s.close();
			} catch (SQLException e) {
				// Ignore duplicate entries for insert command.
				if (query.startsWith("insert") && e.getMessage().startsWith("Duplicate entry")) {

				} else {
					System.out.println("sendSQL ..." + query);
					System.out.println("MSG=" + e.getMessage());
					System.out.println("STATE=" + e.getSQLState());
					JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * @param file
	 * @return the connection tothe database or file
	 */
	public static Connection connect(String file) {
		Connection localConn = null;
		// fileName is recorded before any check, so it changes even when the name is empty or the
		// connection fails.
		fileName = file;
		if (file.equals("")) {
			return null;
		}
		try {
			// getDriver returns "" for unknown sources, so Class.forName fails and the error is
			// reported in the dialog below. The method then returns null.
			Class.forName(getDriver(file));
			localConn = DriverManager.getConnection(getConnectString(file));
		} catch (Exception e) {
			String s = "Cannot connect to:" + file + "\n" + e.toString();
			JOptionPane.showMessageDialog(null, s, "Error", JOptionPane.ERROR_MESSAGE);
		}
		if (localConn != null) {
			System.out.println("connection=" + localConn.hashCode());
		}
		return localConn;
	}

	/**
	 * gets and saves all the data from a table, with the names of the columns
	 * and their types, to check for values of columns for constraints
	 * 
	 * @param file
	 * @param conn
	 * @param tableName
	 */
	public static void getAndSaveAllData(String file, Connection conn, String tableName) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		int rowNumber = 0;
		// All static state is cleared before loading, so a failed load leaves empty lists rather
		// than data from the previous table.
		allColumns = null;
		allTypes = null;
		allValues.clear();
		rowIndex.clear();

		allColumns = getColumnNames(tableName, conn, file);
		allTypes = getColumnTypes(tableName, conn, file);
		if (allColumns == null) {
			return;
		}
		String tn = tableName;
		if (!file.startsWith("MYSQL")) {
			tn = "[" + tn + "]";
		}
		String query = "select ";

		for (int i = 0; i < allColumns.length; i++) {
			if (i > 0) {
				query = query + ",";
			}

			if (!file.startsWith("MYSQL")) {
				query = query + "[" + allColumns[i] + "]";
			} else {
				query = query + allColumns[i];
			}
		}

		query = query + " from " + tn;
		try {
			s = conn.createStatement();
			r = s.executeQuery(query);
			if (r == null) {
				s.close();
				return;
			}
			meta = r.getMetaData();

			// initialize return object
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				ArrayList<String> allValuesForCol = new ArrayList<String>();
				// allValues is column-major, read as allValues.get(column).get(row). Null cells
				// are kept as null here, unlike in the examples.
				allValues.add(allValuesForCol);
			}

			while (r.next()) {
				rowNumber++;
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					ArrayList<String> allValuesForCol = allValues.get(i - 1);
					String val = r.getString(i);
					allValuesForCol.add(val);
				}
			}

			r.close();
			s.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("error ..." + query);
			System.out.println("MSG=" + e.getMessage());
			System.out.println("STATE=" + e.getSQLState());
		}

		// rowIndex starts as the identity order 0..n-1, for example [0,1,2] for three rows. It is
		// filled after the try block, so after an SQLException it still counts the rows read
		// before the failure.
		for (int i = 0; i < rowNumber; i++) {
			rowIndex.add(i);
		}
	}

	/**
	 * @param file
	 *            , the name of the source
	 * @param conn
	 *            , the connection
	 * @param tableName
	 *            ,the name of the table
	 * @return the set of columns and their values from the data source for the
	 *         given table
	 */
	public static ArrayList<ArrayList<String>> getAllData(String file, Connection conn, String tableName) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		ArrayList<ArrayList<String>> vals = new ArrayList<ArrayList<String>>();

		String[] columns = getColumnNames(tableName, conn, file);
		if (columns == null) {
			return vals;
		}
		String tn = tableName;
		if (!file.startsWith("MYSQL")) {
			tn = "[" + tn + "]";
		}
		String query = "select ";

		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				query = query + ",";
			}

			if (!file.startsWith("MYSQL")) {
				query = query + "[" + columns[i] + "]";
			} else {
				query = query + columns[i];
			}
		}

		query = query + " from " + tn;
		System.out.println("Q=" + query);
		int rowNumber = 0;
		try {
			s = conn.createStatement();
			r = s.executeQuery(query);
			if (r == null) {
				s.close();
				return null;
			}
			meta = r.getMetaData();

			// initialize return object
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				ArrayList<String> allValuesForCol = new ArrayList<String>();
				vals.add(allValuesForCol);
			}

			while (r.next()) {
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					ArrayList<String> allValuesForCol = vals.get(i - 1);
					String val = r.getString(i);
					allValuesForCol.add(val);
				}
			}

			r.close();
			s.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("error ..." + query);
			System.out.println("MSG=" + e.getMessage());
			System.out.println("STATE=" + e.getSQLState());
		}

		return vals;
	}

	/**
	 * gets only the columns from the query run on the source file that has the
	 * same field as the constraint
	 * 
	 * @param query
	 *            , the query to run on this datasource
	 * @param conn
	 *            , connection to the datasource
	 * @param value
	 *            , the field for which we are trying to check
	 * @return the list of columns containing the given value
	 */
	public static Vector<String> getColumnsForConstraint(String query, Connection conn, String value) {
		Statement s;
		ResultSet r = null;
		ResultSetMetaData meta = null;
		Vector<String> possibleColumns = new Vector<String>();

		System.out.println("Q=" + query);
		System.out.println("conn=" + conn.hashCode());
		try {
			s = conn.createStatement();
			r = s.executeQuery(query);
			if (r == null) {
				s.close();
				return possibleColumns;
			}
			meta = r.getMetaData();

			while (r.next()) {

				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String val = r.getString(i);
					String colName = meta.getColumnName(i);
					// The match is an exact, case-sensitive string comparison. Each column is
					// added once, in the order it first matches.
					if (val != null && val.equals(value) && !possibleColumns.contains(colName)) {
						possibleColumns.add(colName);
					}
				}
			}

			r.close();
			s.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("error ..." + query);
			System.out.println("MSG=" + e.getMessage());
			System.out.println("STATE=" + e.getSQLState());
		}

		return possibleColumns;
	}

	/**
	 * gets the index of the column in list of all columns from the data source
	 * 
	 * @param columnName
	 *            , the name of the column
	 * @return the index of the column, when it was returned by query. -1 if no
	 *         column by the given name exists
	 */
	static int getColumnIndexInSource(String columnName) {
		int ind = -1;
		// allColumns must already be loaded by getAndSaveAllData.
		for (int i = 0; i < allColumns.length; i++) {
			if (columnName.equals(allColumns[i])) {
				ind = i;
				break;
			}
		}

		return ind;
	}

	/**
	 * gets the values of the column and just reorders according to the last
	 * reordering of the list
	 * 
	 * @param columnName
	 * @return the list of data in the current row order
	 */
	static ArrayList<String> getDataForColumnFromIndex(String columnName) {
		// The column must be in allColumns. An index of -1 makes allValues.get throw.
		int ind = getColumnIndexInSource(columnName);

		ArrayList<String> allValuesForCol = allValues.get(ind);
		ArrayList<String> allValsForColNewOrder = new ArrayList<String>();
		// The column values are permuted by rowIndex. For example, values [a,b,c] with rowIndex
		// [2,0,1] give [c,a,b].
		for (int j = 0; j < rowIndex.size(); j++) {
			allValsForColNewOrder.add(allValuesForCol.get(rowIndex.get(j)));
		}
		return allValsForColNewOrder;
	}

	/**
	 * gets the values of the column and orders with input values first, keeping
	 * the row index in sync with the new order
	 * 
	 * @param inputText
	 * @param columnName
	 * @param columnNumber
	 * @return the list of data with the input values first
	 */
	static ArrayList<String> getDataForColumnFirstTime(String inputText, String columnName, int columnNumber) {
		int ind = getColumnIndexInSource(columnName);
		String[] allInputValues = inputText.trim().split("\n");

		// The column in the current row order, position for position with rowIndex.
		ArrayList<String> allValsForColNewOrder = getDataForColumnFromIndex(columnName);

		ArrayList<Integer> indexOfInputVals = new ArrayList<Integer>();

		// first remove the input values from the set
		for (int j = 0; j < allInputValues.length; j++) {
			int index = allValsForColNewOrder.indexOf(allInputValues[j]);
			allValsForColNewOrder.remove(index);
			// Each input value must occur in the column, because indexOf returns -1 for a missing
			// value and remove(-1) throws. A repeated input value removes the next matching entry,
			// since the earlier one is already gone. The source row id removed from rowIndex is
			// kept.
			indexOfInputVals.add(rowIndex.remove(index));
		}

		// The input values are put back at the front in the order they were given. For example,
		// column [x,y,z] with input text "z\ny" gives [z,y,x].
		for (int j = 0; j < allInputValues.length; j++) {
			allValsForColNewOrder.add(j, allInputValues[j]);
		}

		// The recorded row ids are put at the front of rowIndex in the same order as the values,
		// so rowIndex stays the same length as the column.
		for (int j = 0; j < indexOfInputVals.size(); j++) {
			rowIndex.add(j, indexOfInputVals.get(j));
		}

		return allValsForColNewOrder;
	}

	/**
	 * @param al
	 *            , the list in string of all the columns already chosen as
	 *            results
	 * @return the reamining columns
	 */
	static ArrayList<String> getRemainingColumns(ArrayList<String> al) {
		ArrayList<String> remainingC = new ArrayList<String>();
		for (int i = 0; i < allColumns.length; i++) {
			if (!al.contains(allColumns[i])) {
				remainingC.add(allColumns[i]);
			}
		}

		return remainingC;
	}

	/**
	 * gets all columns in data source
	 * 
	 * @return the list of columns in file
	 */
	static ArrayList<String> getAllColumns() {
		ArrayList<String> cols = new ArrayList<String>();
		for (int i = 0; i < allColumns.length; i++) {
			cols.add(allColumns[i]);
		}
		return cols;
	}

	static String getType(String colName) {
		String type = "";
		// allTypes is read with the same index as allColumns, so both arrays must come from the
		// same table. An unknown name returns "".
		for (int i = 0; i < allColumns.length; i++) {
			if (allColumns[i].equals(colName)) {
				return allTypes[i];
			}
		}

		return type;
	}
}
