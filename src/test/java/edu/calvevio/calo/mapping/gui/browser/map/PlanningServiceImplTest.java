package edu.calvevio.calo.mapping.gui.browser.map;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * W8 and W7: KarmaUtil.main indexes two sources of the karma database, then PlanningServiceImpl
 * plans tables over them the way its client calls it.
 */
public class PlanningServiceImplTest {

	static void sql(String... statements) throws Exception {
		try (Connection con = DriverManager.getConnection(KarmaUtil.url + "user=" + KarmaUtil.username + "&password=" + KarmaUtil.password);
				Statement st = con.createStatement()) {
			for (String s : statements)
				st.executeUpdate(s);
		}
	}

	@BeforeAll
	static void indexSources() throws Exception {
		sql("DROP TABLE IF EXISTS t_karma_restaurant, t_karma_inspection, _karmatemp",
			"CREATE TABLE t_karma_restaurant (restaurant varchar(255), city varchar(255), phone varchar(255)) ENGINE=MyISAM",
			"INSERT INTO t_karma_restaurant VALUES ('Spago','Beverly Hills','310-385-0880'),('Patina','Los Angeles','213-972-3331'),('Melisse','Santa Monica','310-395-0881')",
			"CREATE TABLE t_karma_inspection (restaurant varchar(255), grade varchar(255)) ENGINE=MyISAM",
			"INSERT INTO t_karma_inspection VALUES ('Spago','A'),('Patina','B')",
			// the user's table under integration, as its client stores it
			"CREATE TABLE _karmatemp (restaurant varchar(255), city varchar(255)) ENGINE=MyISAM",
			"INSERT INTO _karmatemp VALUES ('Patina','Los Angeles')",
			"DELETE FROM sourcelist",
			"INSERT INTO sourcelist VALUES ('t_karma_restaurant'),('t_karma_inspection'),('_karmatemp')",
			"DELETE FROM _binding",
			"INSERT INTO _binding VALUES ('t_karma_inspection','restaurant'),('t_karma_restaurant','restaurant,city')",
			"DELETE FROM _reachable",
			"INSERT INTO _reachable VALUES ('t_karma_restaurant','t_karma_inspection')");
		KarmaUtil.main(new String[0]);
	}

	static List<String> row(String[][] table, int r, int columns) {
		return Arrays.asList(table[r]).subList(0, columns);
	}

	/** Name a column, add a second one from the suggestions, fill, sort, page. */
	@Test
	public void plansATableOverTheIndexedSources() {
		PlanningServiceImpl p = new PlanningServiceImpl();
		Instruction ir = p.invokeService(-1, 0, "rest", "suggest");
		assertEquals(1, ir.getCaseType());
		ArrayList sources = new ArrayList();
		for (Object o : ir.getSuggestList()) {
			assertEquals("restaurant", ((AttObject) o).getAtt());
			sources.add(((AttObject) o).getSource());
		}
		assertTrue(sources.containsAll(Arrays.asList("t_karma_restaurant", "t_karma_inspection")));
		p.invokeService(-1, 0, "restaurant", "update");

		ir = p.invokeService(-1, 1, "", "suggest");
		assertEquals(3, ir.getCaseType());
		assertTrue(ir.getSuggestList().containsAll(Arrays.asList("city", "phone", "grade")));
		assertFalse(ir.getSuggestList().contains("restaurant"));
		p.invokeService(-1, 1, "grade", "update");

		String[][] t = p.invokeService(-1, 0, "", "fill").getTable();
		assertEquals(Arrays.asList("restaurant", "grade"), row(t, 0, 2));
		// a restaurant without a grade stays in the plan
		assertEquals(Arrays.asList("Melisse", "null"), row(t, 1, 2));
		assertEquals(Arrays.asList("Patina", "B"), row(t, 2, 2));
		assertEquals(Arrays.asList("Spago", "A"), row(t, 3, 2));
		assertEquals("-", t[4][0]);

		ir = p.invokeService(-1, 1, "", "sort");
		assertEquals("switch", ir.getCallType());
		assertEquals(Arrays.asList("Spago", "A"), row(ir.getTable(), 1, 2));
		assertEquals(Arrays.asList("Patina", "B"), row(p.invokeService(-1, 0, "0", "switch").getTable(), 2, 2));

		// a value typed into an empty row is completed from the plan's master table
		assertEquals(Arrays.asList("Patina"), p.invokeService(4, 0, "Pa", "suggest").getSuggestList());
		// the value index, sorted
		assertEquals(Arrays.asList("santa monica", "spago"), p.getList(0, 0, "s"));
	}

	/** The user's table (in _karmatemp) gets a column filled from a source bound on its columns. */
	@Test
	public void integrationStateFillsTheUsersTable() {
		PlanningServiceImpl p = new PlanningServiceImpl();
		ArrayList cells = new ArrayList();
		String[][] user = {{"restaurant", "city"}, {"Patina", "Los Angeles"}};
		for (int r = 0; r < user.length; r++)
			for (int c = 0; c < 2; c++) {
				CellInfo ci = new CellInfo();
				ci.setRow(r);
				ci.setCell(c);
				ci.setData(user[r][c]);
				cells.add(ci);
			}
		p.invokeIntegrationState(cells);
		assertTrue(p.invokeService(-1, 2, "", "suggest").getSuggestList().contains("phone"));
		p.invokeService(-1, 2, "phone", "update");
		String[][] t = p.invokeService(-1, 0, "", "fill").getTable();
		assertEquals(Arrays.asList("Patina", "Los Angeles", "213-972-3331"), row(t, 1, 3));
		assertEquals("-", t[2][0]);
	}

	/** A value typed into an empty table names its column from the value index and fills the plan. */
	@Test
	public void valueInAnEmptyTableNamesItsColumn() {
		PlanningServiceImpl p = new PlanningServiceImpl();
		Instruction ir = p.invokeService(0, 0, "Spago", "update");
		assertEquals(5, ir.getCaseType());
		CellInfo header = (CellInfo) ir.getUpdateList().get(0);
		assertEquals(0, header.getRow());
		assertEquals("restaurant", header.getData());
		// the next row suggests every value of that attribute, sorted
		assertEquals(Arrays.asList("Melisse", "Patina", "Spago"), p.invokeService(1, 0, "", "suggest").getSuggestList());
	}

	/** A new attribute keeps the master's rows the new plan lacks, also those that share a value with its rows. */
	@Test
	public void masterKeepsRowsTheNewPlanLacks() throws Exception {
		sql("DROP TABLE IF EXISTS t_karma_bistro", "CREATE TABLE t_karma_bistro (restaurant varchar(255), city varchar(255)) ENGINE=MyISAM",
			"INSERT INTO t_karma_bistro VALUES ('Spago','Paris'),('Melisse','Paris')", "REPLACE INTO _source VALUES ('t_karma_bistro','restaurant,city')",
			"REPLACE INTO _reachable VALUES ('t_karma_bistro','t_karma_inspection')");
		AttObject ao = new AttObject();
		ao.setAtt("restaurant");
		ao.setSource("t_karma_bistro");
		OmniPlan om = new OmniPlan(new ArrayList(Arrays.asList(ao)));
		om.addChosenAtt("restaurant");
		om.addChosenAtt("city");
		om.generateFirstMasterTable();
		om.updateMasterTable("grade");
		assertEquals(Arrays.asList("Melisse", "Paris", "null", "Spago", "Paris", "A"),
			KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, "select * from _master order by restaurant")[1]);
	}

	/** A plan's queries join its base source, and take an attribute that two reached sources hold from both. */
	@Test
	public void planQueriesOverReachedSources() throws Exception {
		sql("DROP TABLE IF EXISTS t_karma_review", "CREATE TABLE t_karma_review (restaurant varchar(255), grade varchar(255)) ENGINE=MyISAM",
			"INSERT INTO t_karma_review VALUES ('Melisse','C')", "REPLACE INTO _source VALUES ('t_karma_review','restaurant,grade')");
		ArrayList grade = new ArrayList(Arrays.asList("grade"));
		assertEquals(Arrays.asList(Arrays.asList("A"), Arrays.asList("B")), new PlanStructure("t_karma_restaurant").getAllData(grade));
		sql("REPLACE INTO _binding VALUES ('t_karma_review','restaurant')",
			"REPLACE INTO _reachable VALUES ('t_karma_restaurant','t_karma_inspection,t_karma_review')");
		try {
			assertEquals(Arrays.asList(Arrays.asList("A"), Arrays.asList("B"), Arrays.asList("C")), new PlanStructure("t_karma_restaurant").getAllData(grade));
		} finally {
			sql("DELETE FROM _binding WHERE source='t_karma_review'", "REPLACE INTO _reachable VALUES ('t_karma_restaurant','t_karma_inspection')");
		}
	}

	/** A value linked through two attributes of a source is joined on each link's own attribute. */
	@Test
	public void valueLinkedThroughTwoAttributes() {
		ValObject v = new ValObject();
		v.setVal("Spago");
		for (String att : Arrays.asList("restaurant", "city")) {
			AttObject ao = new AttObject();
			ao.setAtt(att);
			ao.setSource("t_karma_restaurant");
			v.addLink(ao);
		}
		assertEquals(Arrays.asList("grade,t_karma_inspection,A"), v.getValueList(new ArrayList(Arrays.asList("grade"))));
	}

	/** The ontology's plan links the start to its children and ends at a leaf with no selected node beyond it. */
	@Test
	public void ontologyPlanEndsAtALeaf() throws Exception {
		sql("DELETE FROM _ontology", "INSERT INTO _ontology VALUES ('restaurant','city,phone')");
		KarmaOntology o = KarmaUtil.buildOntology();
		o.createPlans(new ArrayList(Arrays.asList("restaurant", "city")));
		KarmaNode start = (KarmaNode) o.member.get(o.karmaNodeExist("restaurant"));
		// through t_karma_restaurant, the one source all three share
		assertTrue(start.getSourceLinking().containsValue(Arrays.asList(o.member.get(o.karmaNodeExist("city")), o.member.get(o.karmaNodeExist("phone")))));
	}

	/** A padded master row is dropped beside its full row, whatever its values hold; a failing query is the caller's error. */
	@Test
	public void masterDuplicatesAndFailingQueries() throws Exception {
		sql("DROP TABLE IF EXISTS _master", "CREATE TABLE _master (restaurant varchar(255), grade varchar(255)) ENGINE=MyISAM",
			"INSERT INTO _master VALUES ('Chez \"Panisse\" \\\\ Co','A'),('Chez \"Panisse\" \\\\ Co','null')");
		KarmaUtil.getRidOfDuplicatesInMaster();
		assertEquals(Arrays.asList("Chez \"Panisse\" \\ Co", "A"), KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, "select * from _master")[1]);
		assertThrows(RuntimeException.class, () -> KarmaUtil.queryBoolean("restaurant", "t_karma_missing", "spa"));
		assertThrows(RuntimeException.class, () -> KarmaUtil.executeQuery(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, "RENAME TABLE t_karma_missing TO t_karma_gone"));
	}

	/** Map: one marker per filled row, at the point the geocoder gives for its address. */
	@Test
	public void mapGeocodesEachRow() throws Exception {
		HttpServer geocoder = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		geocoder.createContext("/geo", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			byte[] answer = (q.startsWith("q=beverly+hills&") ? "200,4,34.07,-118.40" : "602,0,0,0").getBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		geocoder.start();
		String pre = KarmaUtil.pre;
		KarmaUtil.pre = "http://localhost:" + geocoder.getAddress().getPort() + "/geo?q=";
		try {
			PlanningServiceImpl p = new PlanningServiceImpl();
			p.invokeService(-1, 0, "restaurant", "suggest");
			p.invokeService(-1, 0, "restaurant", "update");
			p.invokeService(-1, 1, "city", "update");
			p.invokeService(-1, 0, "", "fill");
			Instruction ir = p.invokeService(-1, 0, "", "map");
			assertEquals(Arrays.asList("34.07,-118.40"), ir.getLatLng());
			assertEquals("Spago Beverly Hills", ((CombineValue) ir.getMarkerInfo().get(0)).getCombineString().replace(" - - - -", ""));
		} finally {
			KarmaUtil.pre = pre;
			geocoder.stop(0);
		}
	}
}
