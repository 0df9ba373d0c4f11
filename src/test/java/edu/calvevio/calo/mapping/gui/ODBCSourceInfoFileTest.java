/*
 * Checks ODBCSourceInfo on files of four formats that all hold the same two people. write()
 * creates the file and returns the table name under which it should be listed. The test then
 * connects, lists the tables, reads the column names, the column types and all the data, and runs
 * a bracketed cross-check query. A second test checks that connect strings keep typed characters
 * unchanged and that a null connection yields no columns and no data.
 */
package edu.calvevio.calo.mapping.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The file sources through the JDBC-ODBC stand-in, the way the editor's [Excel] button reaches
 * them: connect, list the tables, read all data, run a bracketed cross-check query.
 */
@Timeout(120)
class ODBCSourceInfoFileTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@ValueSource(strings = { "people.csv", "people.txt", "people.xls", "people.mdb" })
	void fileSourceGivesTablesDataAndCrossCheck(String fileName) throws Exception {
		File file = dir.resolve(fileName).toFile();
		String table = write(file);
		// An Access file is addressed as MSACCESS**path ** user ** password; the other formats by
		// their path alone.
		String source = fileName.endsWith(".mdb") ? "MSACCESS**" + file + " ** default-user ** default-passwd" : file.getPath();

		Connection conn = ODBCSourceInfo.connect(source);
		assertEquals(List.of(table), ODBCSourceInfo.getTableNames(source, conn, false));
		assertArrayEquals(new String[] { "Name", "City", "Since" }, ODBCSourceInfo.getColumnNames(table, conn, source));
		assertEquals("VARCHAR", ODBCSourceInfo.getColumnTypes(table, conn, source)[1]);
		// Data comes back as one list per column, not per row: Name is Joe Smith, Ann Lee.
		assertEquals(List.of(List.of("Joe Smith", "Ann Lee"), List.of("New York", "Los Angeles"), List.of("08/21/2006", "a@b.com")),
				ODBCSourceInfo.getAllData(source, conn, table));
		// the form CaloTable builds: a named column pinned, the typed value tried on the others
		String q = "select  [City], [Since] from [" + table + "] where ( [Name]= 'Ann Lee') and  ( [City]= 'Los Angeles' or  [Since]= 'Los Angeles')";
		// Name is pinned to Ann Lee, and Los Angeles is tried on City and on Since. Only City
		// holds it in her row, so only City is returned.
		assertEquals(List.of("City"), ODBCSourceInfo.getColumnsForConstraint(q, conn, "Los Angeles"));
		conn.close();
	}

	@Test
	void valuesGoIntoTheConnectStringAsTypedAndNoConnectionGivesNoData() throws Exception {
		// The backslash and the $ reach the URL exactly as typed, without escaping.
		assertEquals("jdbc:mysql://localhost:3306/?user=u\\1&password=pa$1", ODBCSourceInfo.getConnectString("MYSQL : none : localhost : 3306 : u\\1 : pa$1"));
		Path folder = dir.resolve("a$1");
		// For a file source, DBQ is the containing folder with a trailing slash; the $ in the
		// folder name must survive unchanged.
		assertTrue(ODBCSourceInfo.getConnectString(folder.resolve("people.csv").toString()).contains(";DBQ=" + folder + "/;"));
		// a source that could not be connected: no columns, no data
		ODBCSourceInfo.getAndSaveAllData("people.csv", null, "people.csv");
		assertEquals(List.of(), ODBCSourceInfo.allValues);
		assertEquals(List.of(), ODBCSourceInfo.getAllData("people.csv", null, "people.csv"));
	}

	/** Writes the two people in the file's format; returns the table name ODBC gives it. */
	private static String write(File file) throws Exception {
		// Since holds a date in one row and an e-mail address in the other. The type check above
		// looks only at City, index 1.
		String[][] rows = { { "Name", "City", "Since" }, { "Joe Smith", "New York", "08/21/2006" }, { "Ann Lee", "Los Angeles", "a@b.com" } };
		String name = file.getName();
		if (name.endsWith(".csv") || name.endsWith(".txt")) {
			String sep = name.endsWith(".csv") ? "," : "\t";
			StringBuilder text = new StringBuilder();
			for (String[] row : rows)
				text.append(String.join(sep, row)).append("\n");
			Files.writeString(file.toPath(), text);
			// Text files are listed under their file name, extension included.
			return name;
		}
		if (name.endsWith(".xls")) {
			try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
				HSSFSheet sheet = wb.createSheet("People");
				for (int r = 0; r < rows.length; r++) {
					HSSFRow row = sheet.createRow(r);
					for (int c = 0; c < rows[r].length; c++)
						row.createCell(c).setCellValue(rows[r][c]);
				}
				wb.write(out);
			}
			// An Excel sheet is listed as its name followed by $.
			return "People$";
		}
		// Every other name is treated as Access: UCanAccess creates a V2000 file and inserts the
		// two data rows, skipping the header.
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + file + ";newDatabaseVersion=V2000");
				Statement s = c.createStatement()) {
			s.execute("create table [People] ([Name] VARCHAR(50), [City] VARCHAR(50), [Since] VARCHAR(50))");
			for (String[] row : Arrays.copyOfRange(rows, 1, rows.length))
				s.execute("insert into [People] values ('" + String.join("', '", row) + "')");
		}
		return "People";
	}
}
