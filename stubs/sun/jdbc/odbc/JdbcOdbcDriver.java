/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which Java no longer has. It
 * takes the bridge's URLs "jdbc:odbc:Driver={...};DBQ=..." for the file sources of
 * odbcinfo.properties and hands on to served packages:
 * - Access (.mdb): UCanAccess on the DBQ file;
 * - Excel (.xls): Apache POI reads each sheet into a table "<sheet>$" of a private in-memory H2
 *   database, the first row giving the column names;
 * - Text (.txt/.csv): every .csv and .txt file of the DBQ folder becomes a table named after the
 *   file (e.g. "data.csv") of a private in-memory H2 database, read with CSVREAD (tab-separated
 *   when the first line has a tab).
 * H2 runs in MSSQLServer mode, so the callers' [bracketed] SQL works as it did through ODBC. The
 * connection reports the ODBC type names the callers test for (VARCHAR, CHAR, DATETIME, NUMERIC,
 * CURRENCY) and lists only the tables of the file.
 */
package sun.jdbc.odbc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String driver = attribute(url, "Driver=\\{([^}]*)\\}");
		String dbq = attribute(url, "DBQ=([^;}]*)");
		if (driver == null || dbq == null)
			throw new SQLException("Data source name not found and no default driver specified: " + url, "IM002");
		dbq = dbq.trim();
		if (driver.contains("Access"))
			return wrap(DriverManager.getConnection("jdbc:ucanaccess://" + dbq), Connection.class, false);
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:;MODE=MSSQLServer");
		try {
			if (driver.contains("Excel"))
				loadWorkbook(h2, new File(dbq));
			else if (driver.contains("Text"))
				loadTextFiles(h2, new File(dbq));
			else
				throw new SQLException("Driver not found: " + driver, "IM002");
		} catch (Exception e) {
			h2.close();
			throw e instanceof SQLException ? (SQLException) e : new SQLException("Cannot read " + dbq + ": " + e, e);
		}
		return wrap(h2, Connection.class, true);
	}

	private static String attribute(String url, String regex) {
		Matcher m = Pattern.compile("(?i)(?:^|;|:)\\s*" + regex).matcher(url.substring(PREFIX.length() - 1));
		return m.find() ? m.group(1) : null;
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static void loadTextFiles(Connection h2, File dir) throws Exception {
		File[] files = dir.listFiles();
		if (files == null)
			throw new SQLException("Not a folder: " + dir, "HY024");
		for (File f : files) {
			String name = f.getName();
			String lower = name.toLowerCase();
			if (!f.isFile() || !(lower.endsWith(".csv") || lower.endsWith(".txt")))
				continue;
			String options = "caseSensitiveColumnNames=true";
			try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.ISO_8859_1)) {
				String firstLine = r.readLine();
				if (firstLine != null && firstLine.indexOf('\t') >= 0)
					options += " fieldSeparator=\t";
			}
			try (Statement s = h2.createStatement()) {
				s.execute("CREATE TABLE " + quote(name) + " AS SELECT * FROM CSVREAD('"
						+ f.getAbsolutePath().replace("'", "''") + "', null, '" + options + "')");
			}
		}
	}

	private static void loadWorkbook(Connection h2, File file) throws Exception {
		try (InputStream in = new FileInputStream(file); HSSFWorkbook wb = new HSSFWorkbook(in)) {
			DataFormatter formatter = new DataFormatter();
			FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
			for (Sheet sheet : wb) {
				Row header = sheet.getRow(sheet.getFirstRowNum());
				if (header == null || header.getLastCellNum() <= 0)
					continue;
				int columns = header.getLastCellNum();
				String table = quote(sheet.getSheetName() + "$");
				StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
				StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
				for (int c = 0; c < columns; c++) {
					String name = formatter.formatCellValue(header.getCell(c), evaluator).trim();
					create.append(c > 0 ? ", " : "").append(quote(name.isEmpty() ? "F" + (c + 1) : name)).append(" VARCHAR");
					insert.append(c > 0 ? ", ?" : "?");
				}
				try (Statement s = h2.createStatement()) {
					s.execute(create + ")");
				}
				try (PreparedStatement ps = h2.prepareStatement(insert + ")")) {
					for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
						Row row = sheet.getRow(r);
						if (row == null)
							continue;
						for (int c = 0; c < columns; c++) {
							Cell cell = row.getCell(c);
							String value = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
							ps.setString(c + 1, value.isEmpty() ? null : value);
						}
						ps.executeUpdate();
					}
				}
			}
		}
	}

	/**
	 * The ODBC names of the column types. Every number type is NUMERIC and Access currency
	 * (DECIMAL) is CURRENCY, so callers leave text out of comparisons with them.
	 */
	static String odbcTypeName(String type) {
		switch (type) {
		case "CHARACTER VARYING": case "VARCHAR_IGNORECASE": case "CHARACTER LARGE OBJECT": case "LONGVARCHAR":
			return "VARCHAR";
		case "CHARACTER":
			return "CHAR";
		case "TIMESTAMP": case "DATE": case "TIME":
			return "DATETIME";
		case "DECIMAL":
			return "CURRENCY";
		case "TINYINT": case "SMALLINT": case "INTEGER": case "BIGINT": case "REAL": case "DOUBLE":
		case "DOUBLE PRECISION": case "FLOAT": case "DECFLOAT":
			return "NUMERIC";
		default:
			return type;
		}
	}

	/**
	 * Hands every call on to the target, wrapping statements, result sets and metadata in turn.
	 * Column type names become ODBC names; for H2, tables are listed from its PUBLIC schema only.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T wrap(Object target, Class<T> type, boolean h2) {
		return (T) Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (h2 && method.getName().equals("getTables") && args[1] == null)
				args[1] = "PUBLIC";
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (method.getName().equals("getColumnTypeName"))
				return odbcTypeName((String) result);
			Class<?> r = method.getReturnType();
			if (result != null && (r == Statement.class || r == PreparedStatement.class || r == ResultSet.class
					|| r == ResultSetMetaData.class || r == DatabaseMetaData.class))
				return wrap(result, r, h2);
			return result;
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 2;
	}

	public int getMinorVersion() {
		return 1;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
