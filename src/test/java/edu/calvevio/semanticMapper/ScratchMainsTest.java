/*
 * Runs the project's scratch and evaluator mains in a child JVM, each in a temporary working
 * directory seeded with the files that main reads, and asserts on the files it writes or the text
 * it prints. run() builds the command from target/classes plus target/classpath.txt, waits for the
 * process and fails the test on a nonzero exit. Several tests also set up MySQL tables in
 * source_model, named with the process id, and drop them in finally blocks. The loader test calls
 * the static loaders of GeneratePatterns and PopulateDBWithExamples directly, giving them a
 * connection through their static fields.
 */
package edu.calvevio.semanticMapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.spannm.jackcess.ColumnBuilder;
import io.github.spannm.jackcess.DataType;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Table;
import io.github.spannm.jackcess.TableBuilder;

/**
 * L8-L10: the evaluators and scratch mains run in a child JVM whose working directory holds their
 * inputs under the names the code gives (Windows-style names are plain file names here).
 */
public class ScratchMainsTest {

	/**
	 * Relative to the build's working directory, where the resource inputs live before they are
	 * copied into each test's directory.
	 */
	static final Path RES = Paths.get("src/main/resources/edu/calvevio/semanticMapper");

	/** Runs the main in dir and returns what it printed. */
	static String run(Path dir, String... mainAndArgs) throws Exception {
		// trim() drops the trailing newline, which would otherwise end up in the last classpath
		// entry.
		String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ Files.readString(Paths.get("target/classpath.txt")).trim();
		// The child uses the same Java installation as the test, runs headless so GUI code needs
		// no display, and gets the database settings as a system property.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
				"-Dsource_model.dbInfo=MYSQL:source_model:localhost:3306:root:root", "-cp", cp));
		cmd.addAll(Arrays.asList(mainAndArgs));
		File log = dir.resolve("run.log").toFile();
		// Because dir is the working directory, the main's relative paths resolve inside it;
		// stdout and stderr both go to run.log.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
		// After 120 seconds the child is killed instead of blocking the build.
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		String out = Files.readString(log.toPath());
		// A nonzero exit fails the test with the whole log as the message.
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	/**
	 * Files.walk lists a directory before its contents, so each directory is copied (created
	 * empty) before its children; the target must not exist yet, since Files.copy without options
	 * refuses to overwrite.
	 */
	static void copyTree(Path from, Path to) throws Exception {
		try (var paths = Files.walk(from)) {
			// The cast turns the stream's iterator method into an Iterable for the for-each loop;
			// try-with-resources closes the walk.
			for (Path p : (Iterable<Path>) paths::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	/** L8: all four evaluators score the labelers on data/Testing and the saved agents. */
	@Test
	public void evaluatorsScoreTheLabelers(@TempDir Path dir) throws Exception {
		// copyTree creates data, so the evaluator's inputs sit under data/Testing.
		copyTree(RES.resolve("evaluation/data"), dir.resolve("data"));
		copyTree(RES.resolve("evaluation/Agents"), dir.resolve("C:\\Program Files\\Fetch Technologies\\Agents"));
		Files.copy(RES.resolve("evaluation/correctResults.tsv"), dir.resolve("data\\Testing\\correctResults.tsv"));
		Files.copy(RES.resolve("evaluation/correctResults-simpleTypes.tsv"),
				dir.resolve("data\\Testing\\correctResults-simpleTypes.tsv"));
		// One run of the evaluator writes all four result files checked below.
		run(dir, "edu.calvevio.semanticMapper.evaluator.SemanticLabelerEvaluator");
		for (String name : new String[] { "simpletypes", "simpletypes-meta", "complextypes", "complextypes-meta" }) {
			List<String> rows = Files.readAllLines(dir.resolve("data\\testing\\results-" + name + ".xls"));
			// Each result file is expected to have 17 rows.
			assertEquals(17, rows.size(), name);
			assertTrue(rows.stream().anyMatch(r -> r.startsWith("people.tsv\t5\t5\t5\t5\t5\t5\t8\t=D")), name);
			assertTrue(rows.stream().anyMatch(r -> r.startsWith("hotels.tsv\t3\t3\t3\t")), name);
		}
	}

	/** L9: pattern files for the domains of the types stored in source_model. */
	@Test
	public void patternFilesFromTheDatabase(@TempDir Path dir) throws Exception {
		// Only the server's URL and login are shared with other tests; the table is per process.
		String url = "jdbc:mysql://localhost:3306/source_model";
		// a table of its own, so that runs in other checkouts at the same time do not meet it
		String table = "t_sem_zip" + ProcessHandle.current().pid();
		try (Connection c = DriverManager.getConnection(url, "root", "root"); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS " + table);
			s.execute("CREATE TABLE " + table + " (val VARCHAR(300))");
			s.execute("INSERT INTO " + table + " VALUES ('90292'),('90007'),('90245'),('60601'),('02108'),('98101')");
			// Removes a leftover row from an earlier run so the insert leaves exactly one.
			s.execute("DELETE FROM types WHERE name = '" + table + "'");
			// Registers the table as a type of domain 'weather', the domain named in the model
			// file names checked below.
			s.execute("INSERT INTO types VALUES ('" + table + "', 'PT', 'weather')");
			// One output folder for each of the two mains run next.
			Files.createDirectories(dir.resolve("C:/user/semantic_model_examples"));
			Files.createDirectories(dir.resolve("C:/data/semantic_model_examples"));
			run(dir, "edu.calvevio.semanticMapper.GeneratePatterns");
			run(dir, "edu.calvevio.semanticMapper.PopulateDBWithExamples");
			// The expected label swaps underscores for hyphens: with pid 4242 the table
			// t_sem_zip4242 becomes PR-t-sem-zip4242, written both as the label and as its source.
			// All six values have five digits, so a single pattern is expected.
			for (String model : new String[] { "C:/user/semantic_model_examples/weather_model_PR.txt",
					"C:/data/semantic_model_examples/weather_model_PR.txt" })
				assertTrue(Files.readString(dir.resolve(model)).contains(
						String.format("%1$s\n<source: %1$s>\n<1.0+-0.0>\n{}\n[|TTN|5DIGIT]\n",
						"PR-" + table.replace('_', '-'))), model);
		} finally {
			// A new connection, because the first one is already closed.
			try (Connection c = DriverManager.getConnection(url, "root", "root"); Statement s = c.createStatement()) {
				s.execute("DELETE FROM types WHERE name = '" + table + "'");
				s.execute("DROP TABLE IF EXISTS " + table);
			}
		}
	}

	/**
	 * Returns the column's values comma-joined in sorted order; MySQL's GROUP_CONCAT skips NULLs
	 * and yields NULL when no value is left, so an empty table gives null.
	 */
	static String values(Statement s, String column, String table) throws Exception {
		try (var r = s.executeQuery("SELECT GROUP_CONCAT(" + column + " ORDER BY 1) FROM " + table)) {
			return r.next() ? r.getString(1) : null;
		}
	}

	/**
	 * L9's loaders, in both classes: a CSV's rows and each column's values reach their tables whole
	 * (an at sign is no separator, an empty field keeps its column), a header-only CSV gives an
	 * empty table, and a domain with a quote is a value.
	 */
	@Test
	public void loadersFillTheTablesOfTheirColumns(@TempDir Path dir) throws Exception {
		// an SQL error shows a dialog; headless, it throws instead of waiting for a click
		System.setProperty("java.awt.headless", "true");
		// Every name carries the process id so that concurrent runs do not share tables.
		String id = "" + ProcessHandle.current().pid(), name = "t_csv" + id, mail = "t_mail" + id, city = "t_city" + id;
		// The apostrophe in the domain checks that it is stored as a value.
		String domain = "people's" + id, model = dir.resolve("model.txt").toString();
		// The header names the two column tables; bob's row leaves the city field empty.
		String csv = Files.writeString(dir.resolve(name + ".csv"), mail + "," + city
				+ "\nann@x.com,Boston\nbob@y.org,\ncid@z.net,Austin\ndan@w.com,Denver\neve@v.com,Reno\n").toString();
		// A CSV holding only a header, with no data rows.
		String head = Files.writeString(dir.resolve("t_head" + id + ".csv"), "a,b\n").toString();
		// LOAD DATA LOCAL needs the driver's allowLoadLocalInfile
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/source_model?allowLoadLocalInfile=true", "root", "root");
				Statement s = c.createStatement()) {
			// Nested inside the connection's try, so the cleanup still has an open statement.
			try {
				// Round 0 drives GeneratePatterns and round 1 PopulateDBWithExamples, with the
				// same expectations for both.
				for (int k = 0; k < 2; k++) {
					// Drops everything first, so each round starts from no tables.
					for (String t : new String[] { name, mail, city, "t_head" + id })
						s.execute("DROP TABLE IF EXISTS " + t);
					// The same list goes to both loads and then to buildPrimitiveTypes.
					Vector<String> tables = new Vector<String>();
					if (k == 0) {
						// These static fields must be set before populateDB, which reads them.
						GeneratePatterns.conn = c;
						GeneratePatterns.fileNames = new String[] { csv };
						GeneratePatterns.populateDB();
					} else {
						PopulateDBWithExamples.conn = c;
						PopulateDBWithExamples.fileNames = new String[] { csv };
						PopulateDBWithExamples.populateDB();
					}
					assertEquals("ann@x.com,bob@y.org,cid@z.net,dan@w.com,eve@v.com", values(s, "val", mail));
					// The empty string from bob's row sorts first, which is why the list starts
					// with a comma.
					assertEquals(",Austin,Boston,Denver,Reno", values(s, "val", city));
					// Dropped so that the calls below must create these tables again.
					s.execute("DROP TABLE " + mail + ", " + city);
					if (k == 0) {
						GeneratePatterns.createTableAndPopulateFromCsv(csv, tables, false, domain);
						GeneratePatterns.createTableAndPopulateFromCsv(head, tables, false, domain);
						GeneratePatterns.buildPrimitiveTypes(name, tables, domain);
						GeneratePatterns.createPatternFilePR(domain, model);
					} else {
						PopulateDBWithExamples.createTableAndPopulateFromCsv(csv, tables, false, domain);
						PopulateDBWithExamples.createTableAndPopulateFromCsv(head, tables, false, domain);
						PopulateDBWithExamples.buildPrimitiveTypes(name, tables, domain);
						PopulateDBWithExamples.createPatternFilePR(domain, model);
					}
					// Joining each row's cells with '|' checks that the mail and city values
					// stayed paired, including bob's empty city.
					assertEquals("ann@x.com|Boston,bob@y.org|,cid@z.net|Austin,dan@w.com|Denver,eve@v.com|Reno",
							values(s, "CONCAT(" + mail + ",'|'," + city + ")", name));
					assertEquals(null, values(s, "a", "t_head" + id));
					assertEquals("ann@x.com,bob@y.org,cid@z.net,dan@w.com,eve@v.com", values(s, "val", mail));
					assertEquals(",Austin,Boston,Denver,Reno", values(s, "val", city));
					// The label for the mail table also has its underscore turned into a hyphen.
					assertTrue(Files.readString(Paths.get(model)).contains("PR-t-mail" + id + "\n"), model);
					// Deleted so the next round's check sees only its own output.
					Files.delete(Paths.get(model));
				}
			} finally {
				for (String t : new String[] { name, mail, city, "t_head" + id })
					s.execute("DROP TABLE IF EXISTS " + t);
				// The doubled quote is how SQL writes the apostrophe inside the string literal.
				s.execute("DELETE FROM types WHERE domain = 'people''s" + id + "'");
			}
		}
	}

	/** L10: the Diesel scratch learner writes its model; the complex scratch labeler labels a file. */
	@Test
	public void scratchLearnerAndLabeler(@TempDir Path dir) throws Exception {
		// The main writes its model under a relative "C:" directory, which has to exist first.
		Files.createDirectories(dir.resolve("C:"));
		run(dir, "edu.calvevio.semanticMapper.TestModelLearnerDiesel");
		assertTrue(Files.readString(dir.resolve("C:/model_diesel.txt")).contains("PR-SymbolCode\n<source: PR-SymbolCode>"));

		Files.copy(RES.resolve("model/model-complex.txt"), dir.resolve("data\\ontology\\model-complex.txt"));
		Files.createDirectories(dir.resolve("data/Testing"));
		// Two tab-separated columns, phones then emails, which the expected output labels in that
		// order.
		Files.writeString(dir.resolve("data/Testing/temp.txt"), "(310) 448-8771\tjdoe@isi.com\n(213) 821-1100\tmlee@usc.com\n"
				+ "(626) 395-6811\tpkim@example.com\n(949) 824-5011\trfox@mail.com\n");
		String out = run(dir, "edu.calvevio.semanticMapper.TestComplexTypesSemanticLabeler");
		assertTrue(out.contains("Final Results::\nPR-Phone,PR-Email,\n"), out);
	}

	/** Writes an Access file holding one table of text columns F1, F2, ... with the given tab-separated rows. */
	static void mdb(Path file, String table, String... rows) throws Exception {
		// Jackcess writes the file in the Access 2000 format.
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file.toFile())) {
			TableBuilder columns = new TableBuilder(table);
			// The first row fixes the column count, so every row should have that many cells.
			for (int c = 1; c <= rows[0].split("\t").length; c++)
				columns.addColumn(new ColumnBuilder("F" + c, DataType.TEXT));
			Table t = columns.toTable(db);
			for (String row : rows)
				t.addRow((Object[]) row.split("\t"));
		}
	}

	/** L10: the scratch labeler and learner read their Access tables through the JDBC-ODBC stand-in. */
	@Test
	public void scratchMainsReadAccessTables(@TempDir Path dir) throws Exception {
		// The labeler reads data/Testing, including people.tsv, from this copy.
		copyTree(RES.resolve("evaluation/data"), dir.resolve("data"));
		// The folder path the labeler main reads its complex model from.
		Path model = Files.createDirectories(dir.resolve("C:/jdoe/calo/CALODesktop/apps/desktop/plugins-src/primtl/src/java/edu/calvevio/semanticMapper/model"));
		Files.copy(RES.resolve("model/model-complex.txt"), model.resolve("model-complex.txt"));
		Files.copy(dir.resolve("data/Testing/people.tsv"), dir.resolve("C:/jdoe/calo/people_info.txt"));
		mdb(dir.resolve("data/Testing/Airline/uaflightstatus.mdb"), "uaflightstatus", "UA 905\t6/14/2006", "UA 87\t7/5/2006", "UA 462\t7/19/2006");
		String out = run(dir, "edu.calvevio.semanticMapper.TestSemanticLabeler");
		// The expected output shows the first table column labelled PR-State with score 1.0 and
		// the second column labelled PR-Date.
		assertTrue(out.contains("table uaflightstatus.mdb\nGenerating labels for a column 1\n\tLabel: PR-State\tScore: 1.0\n"
				+ "Generating labels for a column 2\n\tLabel: PR-Date\t"), out);

		// One path has a backslash and the other has forward slashes; both get a copy of the same
		// training file.
		for (String training : new String[] { "data\\Domains/Airlines/Data/Training/fcsearchallflight.txt",
				"data/Domains/Airlines/Data/Training/yahoocheckflight.txt" }) {
			Files.createDirectories(dir.resolve(training).getParent());
			Files.copy(dir.resolve("data/Testing/Airline/yahoocheckflight.txt"), dir.resolve(training));
		}
		Files.createDirectories(dir.resolve("data/Domains/Directory/Data/Training"));
		Files.writeString(dir.resolve("data/Domains/Directory/Data/Training/whitepages-noLabel.txt"),
				"John Smith\t123 Main St\tLos Angeles\tCA\t(213) 555-0142\t90007\t90007-1234\n");
		mdb(dir.resolve("data/Domains/Directory/superpages.mdb"), "results-yahoopeople2patt2",
				"John Smith\t123 Main St\tLos Angeles, CA 90007\t(213) 555-0142");
		mdb(dir.resolve("data/Domains/061031_AliBaba_data-1.mdb"), "061031_AliBaba_data-1", "1\tAbu Sami\tOmar Haddad\tCairo");
		run(dir, "edu.calvevio.semanticMapper.TestModelLearner");
		// The whole file is compared, mixed line endings included; its SimpleTypes section holds
		// no entries.
		assertEquals("Section: SimpleTypes\r\n\n\r\nEnd Section\r\n\r\n\n", Files.readString(dir.resolve("C:/model_diesel.txt")));
	}
}
