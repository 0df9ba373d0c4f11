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
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L8-L10: the evaluators and scratch mains run in a child JVM whose working directory holds their
 * inputs under the names the code gives (Windows-style names are plain file names here).
 */
public class ScratchMainsTest {

	static final Path RES = Paths.get("src/main/resources/edu/calvevio/semanticMapper");

	/** Runs the main in dir and returns what it printed. */
	static String run(Path dir, String... mainAndArgs) throws Exception {
		String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ Files.readString(Paths.get("target/classpath.txt")).trim();
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
				"-Dsource_model.dbInfo=MYSQL:source_model:localhost:3306:root:root", "-cp", cp));
		cmd.addAll(Arrays.asList(mainAndArgs));
		File log = dir.resolve("run.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		String out = Files.readString(log.toPath());
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	static void copyTree(Path from, Path to) throws Exception {
		try (var paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	/** L8: all four evaluators score the labelers on data/Testing and the saved agents. */
	@Test
	public void evaluatorsScoreTheLabelers(@TempDir Path dir) throws Exception {
		copyTree(RES.resolve("evaluation/data"), dir.resolve("data"));
		copyTree(RES.resolve("evaluation/Agents"), dir.resolve("C:\\Program Files\\Fetch Technologies\\Agents"));
		Files.copy(RES.resolve("evaluation/correctResults.tsv"), dir.resolve("data\\Testing\\correctResults.tsv"));
		Files.copy(RES.resolve("evaluation/correctResults-simpleTypes.tsv"),
				dir.resolve("data\\Testing\\correctResults-simpleTypes.tsv"));
		run(dir, "edu.calvevio.semanticMapper.evaluator.SemanticLabelerEvaluator");
		for (String name : new String[] { "simpletypes", "simpletypes-meta", "complextypes", "complextypes-meta" }) {
			List<String> rows = Files.readAllLines(dir.resolve("data\\testing\\results-" + name + ".xls"));
			assertEquals(17, rows.size(), name);
			assertTrue(rows.stream().anyMatch(r -> r.startsWith("people.tsv\t5\t5\t5\t5\t5\t5\t8\t=D")), name);
			assertTrue(rows.stream().anyMatch(r -> r.startsWith("hotels.tsv\t3\t3\t3\t")), name);
		}
	}

	/** L9: pattern files for the domains of the types stored in source_model. */
	@Test
	public void patternFilesFromTheDatabase(@TempDir Path dir) throws Exception {
		String url = "jdbc:mysql://localhost:3306/source_model";
		// a table of its own, so that runs in other checkouts at the same time do not meet it
		String table = "t_sem_zip" + ProcessHandle.current().pid();
		try (Connection c = DriverManager.getConnection(url, "root", "root"); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS " + table);
			s.execute("CREATE TABLE " + table + " (val VARCHAR(300))");
			s.execute("INSERT INTO " + table + " VALUES ('90292'),('90007'),('90245'),('60601'),('02108'),('98101')");
			s.execute("DELETE FROM types WHERE name = '" + table + "'");
			s.execute("INSERT INTO types VALUES ('" + table + "', 'PT', 'weather')");
			Files.createDirectories(dir.resolve("C:/user/semantic_model_examples"));
			Files.createDirectories(dir.resolve("C:/data/semantic_model_examples"));
			run(dir, "edu.calvevio.semanticMapper.GeneratePatterns");
			run(dir, "edu.calvevio.semanticMapper.PopulateDBWithExamples");
			for (String model : new String[] { "C:/user/semantic_model_examples/weather_model_PR.txt",
					"C:/data/semantic_model_examples/weather_model_PR.txt" })
				assertTrue(Files.readString(dir.resolve(model)).contains(
						String.format("%1$s\n<source: %1$s>\n<1.0+-0.0>\n{}\n[|TTN|5DIGIT]\n",
						"PR-" + table.replace('_', '-'))), model);
		} finally {
			try (Connection c = DriverManager.getConnection(url, "root", "root"); Statement s = c.createStatement()) {
				s.execute("DELETE FROM types WHERE name = '" + table + "'");
				s.execute("DROP TABLE IF EXISTS " + table);
			}
		}
	}

	/** L10: the Diesel scratch learner writes its model; the complex scratch labeler labels a file. */
	@Test
	public void scratchLearnerAndLabeler(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("C:"));
		run(dir, "edu.calvevio.semanticMapper.TestModelLearnerDiesel");
		assertTrue(Files.readString(dir.resolve("C:/model_diesel.txt")).contains("PR-SymbolCode\n<source: PR-SymbolCode>"));

		Files.copy(RES.resolve("model/model-complex.txt"), dir.resolve("data\\ontology\\model-complex.txt"));
		Files.createDirectories(dir.resolve("data/Testing"));
		Files.writeString(dir.resolve("data/Testing/temp.txt"), "(310) 448-8771\tjdoe@isi.com\n(213) 821-1100\tmlee@usc.com\n"
				+ "(626) 395-6811\tpkim@example.com\n(949) 824-5011\trfox@mail.com\n");
		String out = run(dir, "edu.calvevio.semanticMapper.TestComplexTypesSemanticLabeler");
		assertTrue(out.contains("Final Results::\nPR-Phone,PR-Email,\n"), out);
	}
}
