package edu.calvevio.semanticMapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.ILabelScore;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L1: ModelGenerator learns a model from the labelled TSV files that ship beside the models.
 */
public class LearnerTest {

	static final String MODEL = "src/main/resources/edu/calvevio/semanticMapper/model/";

	@Test
	public void simpleModelFromTrainingFiles(@TempDir Path dir) throws Exception {
		File out = dir.resolve("model.txt").toFile();
		ModelGenerator.main(new String[] { "Simple", MODEL + "training-diesel", out.getPath() });
		String model = Files.readString(out.toPath());
		assertTrue(model.startsWith("Section: SimpleTypes"));
		assertTrue(model.contains("PR-Latitude\n<source: incidents.tsv>\n<3.0+-0.0>\n"), model);
		assertTrue(model.contains("[|TTN|2DIGIT, ., |TTN|4DIGIT]"), model);
	}

	/**
	 * The concrete subtypes of an abstract member are written to the model and read back, so a
	 * column holding a city, a state and a ZIP+4 code is labelled with the complex type.
	 */
	@Test
	public void complexModelKeepsConcreteSubtypes(@TempDir Path dir) throws Exception {
		File out = dir.resolve("model.txt").toFile();
		ModelGenerator.main(new String[] { "Complex", MODEL + "training-complex", out.getPath(),
				MODEL + "SemanticLabelerOntology.rdfs" });
		String model = Files.readString(out.toPath());
		assertTrue(model.contains("\tPR-PostalCode Abstract 1.0(12)\t(PR-Zip PR-ZipPlus4 )"), model);

		ComplexTypeSemanticLabeler labeler = new ComplexTypeSemanticLabeler();
		labeler.initialize(new FileInputStream(out), 4);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String v : new String[] { "Boston, MA 02108-1234", "Austin, TX 78701-2020", "Denver, CO 80202-4411",
				"Seattle, WA 98101-0001", "Irvine, CA 92612-7000" })
			rows.add(Arrays.asList(v));
		labeler.labelExamples(rows);
		ILabelScore[] labels = labeler.getColumnLabels(0);
		assertEquals("CT-CityStateZip", labels[0].getLabelName());
	}
}
