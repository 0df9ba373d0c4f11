/*
 * Runs the semantic labelers on the model files shipped as resources and checks the top label each
 * one suggests. The columns come either from in-memory rows or from a MySQL table that the test
 * creates and drops. The test also covers PermutationGenerator's product of label choices and its
 * saturating count, and sorting LabelScore with many tied scores.
 */
package edu.calvevio.semanticMapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.LabelScore;
import edu.calvevio.semanticMapper.labeler.PermutationGenerator;
import edu.calvevio.semanticMapper.labeler.SimpleTypesSemanticLabeler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * L2-L4: the labelers on the shipped models, and the meta labeler's permutations.
 */
public class LabelerTest {

	/**
	 * Wraps each value in a one-cell row, so the list forms a single column of examples.
	 */
	static List<List<String>> column(String... values) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String v : values)
			rows.add(Arrays.asList(v));
		return rows;
	}

	/** L2: the editors' suggestions for one column of examples, meta labeler on as in the GUI. */
	@Test
	public void complexLabelerSuggestsTypes() throws Exception {
		// This is a static switch, so it has to be set before the labeler is built, and it stays
		// set for later code in the same JVM.
		ComplexTypeSemanticLabeler._USE_META_LABELER = true;
		ComplexTypeSemanticLabeler labeler = new ComplexTypeSemanticLabeler();
		labeler.initialize(getClass().getResourceAsStream("model/model-complex.txt"), 4);
		labeler.labelExamples(column("(310) 448-8771", "(213) 821-1100", "(626) 395-6811", "(949) 824-5011"));
		// Index 0 of the column's labels is taken as the suggestion expected first.
		assertEquals("PR-Phone", labeler.getColumnLabels(0)[0].getLabelName());

		// A second labeler on another model, to show the label depends on the model loaded.
		ComplexTypeSemanticLabeler diesel = new ComplexTypeSemanticLabeler();
		diesel.initialize(getClass().getResourceAsStream("model/model-diesel.txt"), 4);
		diesel.labelExamples(column("-118.2437", "-77.0369", "-104.9903", "-122.3321"));
		assertEquals("PR-Longitude", diesel.getColumnLabels(0)[0].getLabelName());
	}

	/** L3: a column and a table read over JDBC. */
	@Test
	public void simpleLabelerLabelsColumnAndTable() throws Exception {
		SimpleTypesSemanticLabeler labeler = new SimpleTypesSemanticLabeler();
		labeler.initialize(getClass().getResourceAsStream("model/model-simple.txt"), 4);
		// The values are passed as strings, so "02067" keeps its leading zero.
		ILabelScore[] zip = labeler.labelColumn(Arrays.asList("90292", "90245", "90001", "60892", "02067"));
		assertEquals("PR-Zip", zip[0].getLabelName());

		String url = "jdbc:mysql://localhost:3306/source_model";
		// The process id makes the table name unique to this run.
		String table = "t_sem_label" + ProcessHandle.current().pid();
		// Try-with-resources closes this connection before labeling, because labelTable opens its
		// own from the driver class name and URL.
		try (Connection c = DriverManager.getConnection(url, "root", "root"); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS " + table);
			s.execute("CREATE TABLE " + table + " (email VARCHAR(50), state VARCHAR(5))");
			// a NULL cell is no example
			s.execute("INSERT INTO " + table + " VALUES ('jdoe@example.com','CA'),('mlee@usc.com','NY'),"
					+ "('pkim@isi.com','WA'),('rroe@mail.com','TX'),('tfox@example.com','MA'),(NULL,'OR'),('ann@isi.com',NULL)");
		}
		// The finally block drops the table even when an assertion fails.
		try {
			// Two columns are expected, email and state; each column has one NULL cell among its
			// rows.
			assertEquals(2, labeler.labelTable("com.mysql.cj.jdbc.Driver", url, "root", "root", table));
			assertEquals("PR-Email", labeler.getColumnLabels(0)[0].getLabelName());
			assertEquals("PR-State", labeler.getColumnLabels(1)[0].getLabelName());
		} finally {
			try (Connection c = DriverManager.getConnection(url, "root", "root"); Statement s = c.createStatement()) {
				s.execute("DROP TABLE " + table);
			}
		}
	}

	/** L4: one element per column, null for an empty column; the count saturates. */
	@Test
	public void permutationsCoverTheProduct() {
		PermutationGenerator<String> gen = new PermutationGenerator<String>();
		// The empty middle array still takes one slot, filled with null, so the count is 2 × 1 × 3
		// = 6, and the last column varies fastest.
		gen.initialize(Arrays.asList(new String[] { "a", "b" }, new String[0], new String[] { "x", "y", "z" }));
		assertEquals(6, gen.getNumberOfPermutations());
		List<String> all = new ArrayList<String>();
		while (gen.hasMorePermutation())
			all.add(gen.getNextPermutation().toString());
		assertEquals("[[a, null, x], [a, null, y], [a, null, z], [b, null, x], [b, null, y], [b, null, z]]", all.toString());

		// 21^30 is about 4.6e39, far above Long.MAX_VALUE (about 9.2e18), so the count has to stop
		// at the maximum instead of wrapping.
		List<String[]> wide = new ArrayList<String[]>();
		for (int i = 0; i < 30; i++)
			wide.add(new String[21]);
		gen.initialize(wide);
		assertEquals(Long.MAX_VALUE, gen.getNumberOfPermutations());
	}

	/** Sorting a model's worth of scores, most of them tied, keeps the comparator's contract. */
	@Test
	public void labelScoresSortWithTies() {
		List<LabelScore> scores = new ArrayList<LabelScore>();
		// A fixed seed keeps the list, and so the sort input, the same on every run.
		java.util.Random random = new java.util.Random(8);
		// About one score in four is drawn from 0 to 4 and the rest are 0, so most scores tie.
		for (int i = 0; i < 40; i++)
			scores.add(new LabelScore(new SimpleType("PR-T" + i, false),
					random.nextInt(4) == 0 ? random.nextInt(5) : 0f, random.nextInt(2)));
		// A no-argument LabelScore serves as the Comparator; the JDK's sort can throw
		// IllegalArgumentException when a comparator breaks its contract, so finishing here is
		// part of the check.
		Collections.sort(scores, new LabelScore());
		// Scores must come out in non-increasing order.
		for (int i = 1; i < 40; i++)
			assertTrue(scores.get(i - 1).getScore() >= scores.get(i).getScore());
	}
}
