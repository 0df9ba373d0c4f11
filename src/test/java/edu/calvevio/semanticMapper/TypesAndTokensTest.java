package edu.calvevio.semanticMapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calvevio.semanticMapper.common.ComplexType;
import edu.calvevio.semanticMapper.common.DataType;
import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.common.TypeOntology;
import edu.calvevio.semanticMapper.labeler.Grouping;
import edu.calvevio.semanticMapper.labeler.GroupingsGenerator;
import edu.calvevio.semanticMapper.learner.TokenTypeNode;
import edu.calvevio.semanticMapper.tokenizer.IToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerTokenFactory;
import edu.calvevio.semanticMapper.tokenizer.Tokenizer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L5-L7 and L11: groupings, the type ontology, the lexer and the XML table extracter.
 */
public class TypesAndTokensTest {

	/** L5: adjacent columns that make up exactly one complex type of datatypes.txt. */
	@Test
	public void groupsAdjacentColumns() throws Exception {
		GroupingsGenerator generator = new GroupingsGenerator();
		generator.initialize(getClass().getResourceAsStream("model/datatypes.txt"), "clib:CT-ComplexType");
		List<Grouping> groupings = generator.generateGroupings(
				Arrays.asList("PR-Date", "PR-City", "PR-State", "PR-Zip", "PR-Latitude", "PR-Longitude", "PR-Name"));
		assertEquals(2, groupings.size());
		assertEquals("CT-CityStateZip", groupings.get(0).getDataType());
		assertEquals(Arrays.asList(1, 2, 3), groupings.get(0).getGroupedIndexes());
		assertEquals("CT-GeoLocation", groupings.get(1).getDataType());
	}

	/** L6: complex types with their inherited parts; abstract ones with their concrete kinds. */
	@Test
	public void ontologyListsComplexTypes() {
		TypeOntology ontology = new TypeOntology(LearnerTest.MODEL + "SemanticLabelerOntology.rdfs");
		TreeMap<String, ComplexType> types = new TreeMap<String, ComplexType>();
		for (ComplexType ct : ontology.getAllComplexTypes())
			types.put(ct.getName(), ct);
		assertEquals("[CT-Address, CT-CityStateZip, CT-GeoLocation, CT-Place]", types.keySet().toString());
		ComplexType address = types.get("CT-Address");
		assertEquals(4, address.getNumberOfSimpleTypes());
		int postal = address.getSimpleTypesAsStringArray().indexOf("PR-PostalCode");
		assertEquals(2, address.getConcreteSimpleTypes(postal).size());
		assertEquals(true, types.get("CT-Place").isAbstract());
		assertEquals(2, types.get("CT-Place").getNumberOfConcreteTypes());
	}

	/** Token types specialise their ancestors only; sign, integer, dot and fraction tokens make a number. */
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void tokenTypesAndNumbers() {
		assertTrue(TokenTypeNode.getNode("3DIGIT").specializes(TokenTypeNode.getNode("ALPHANUM")));
		assertFalse(TokenTypeNode.getNode("NUMBER").specializes(TokenTypeNode.getNode("3DIGIT")));
		assertEquals(-3.5, Tokenizer.getNumericValue((List) Tokenizer.tokenize("-3.5", StalkerTokenFactory.getInstance())));
		assertEquals(2.05, Tokenizer.getNumericValue((List) Tokenizer.tokenize("+2.05", StalkerTokenFactory.getInstance())));
	}

	/** Types that compare equal (name in any case, members in any order) hash alike; removed members take their counts along. */
	@Test
	public void typesHashAsTheyCompare() throws Exception {
		SimpleType zip = new SimpleType("PR-Zip", false), city = new SimpleType("PR-City", false);
		assertEquals(1, new HashSet<DataType>(Arrays.asList(zip, new SimpleType("pr-zip", false))).size());
		ComplexType zipCity = new ComplexType("CT-Place", false), cityZip = new ComplexType("CT-Place", false);
		zipCity.addSimpleType(zip, null);
		zipCity.addSimpleType(city, null);
		zipCity.incrementNumInstances();
		zipCity.incrementSimpleTypeInstances(zip);
		cityZip.addSimpleType(city, null);
		cityZip.addSimpleType(zip, null);
		assertTrue(new HashSet<ComplexType>(Arrays.asList(zipCity)).contains(cityZip));
		zipCity.removeAllSimpleTypes();
		zipCity.addSimpleType(city, null);
		zipCity.computeProbabilities();
		assertEquals(0.1f, zipCity.getSimpleTypeProbability(0)); // never seen
	}

	/** L7: the token types of the lexer, alpha-numeric words split in two. */
	@Test
	public void lexerTypesTokens() {
		StringBuilder types = new StringBuilder();
		for (IToken t : Tokenizer.tokenize("Ann LA 12ab x2 <b>Ok</b>-", StalkerTokenFactory.getInstance()))
			types.append(t.getText()).append('/').append(((StalkerToken) t).getType()).append(' ');
		assertEquals("Ann/2  /5 LA/1  /5 12/0 ab/3  /5 x/3 2/0  /5 <b>/7 Ok/2 </b>/7 -/6 ", types.toString());
		// the second part of a split word starts where it stands in the text
		List<IToken> split = Tokenizer.tokenize("x7y AB12", StalkerTokenFactory.getInstance());
		assertEquals("7y", split.get(1).getText());
		assertEquals(1, ((StalkerToken) split.get(1)).getBegin());
		assertEquals("12", split.get(4).getText());
		assertEquals(6, ((StalkerToken) split.get(4)).getBegin());
	}

	/** L11: the repeated element of an XML document as rows and as a table. */
	@Test
	public void xmlNodesAsTable(@TempDir Path dir) throws Exception {
		File xml = dir.resolve("zips.xml").toFile();
		Files.writeString(xml.toPath(), "<?xml version=\"1.0\"?>\n<NewDataSet>\n<Table>\n<CITY>Irvine</CITY>\n"
				+ "<ZIP>92612</ZIP>\n</Table>\n<Table>\n<CITY>Pasadena</CITY>\n<ZIP>91101</ZIP>\n</Table>\n<Film>\n<TITLE>Heat</TITLE>\n</Film>\n</NewDataSet>\n");
		XMLTextExtracter extracter = XMLTextExtracter.getInstance(xml.toURI().toString());
		assertEquals("Table", extracter.getRepeatedNode());
		assertEquals("[[Irvine, 92612], [Pasadena, 91101]]", extracter.getNodes("Table").toString());
		assertEquals("<TR><TD>Irvine</TD><TD>92612</TD></TR><TR><TD>Pasadena</TD><TD>91101</TD></TR>",
				extracter.getNodesAsTable());
		// another node of the same document gives its own rows only
		assertEquals("[[Heat]]", extracter.getNodes("Film").toString());
		// an opening tag whose '>' is on a later line
		File spread = dir.resolve("spread.xml").toFile();
		Files.writeString(spread.toPath(), "<Rows>\n<Row\n id=\"1\">\n<A>x</A>\n</Row>\n<Row\n id=\"2\">\n<A>y</A>\n</Row>\n</Rows>\n");
		assertEquals("Row", XMLTextExtracter.getInstance(spread.toURI().toString()).getRepeatedNode());
	}
}
