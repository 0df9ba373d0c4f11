/*
 * Checks that RecordLinkage.link compares two tuples attribute by attribute along their link lists
 * and scores the share of equal pairs. The fixtures join reports(id, lat, eventtype) and
 * sightings(eventtype, ref, lat) on lat and eventtype. JUnit Jupiter builds a fresh test instance
 * for each test method, so the link attribute added in the last test never reaches the other two.
 */
package edu.calvevio.recordlinkage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.upenn.cis.definitions.IAttribute.DataType;
import edu.upenn.cis.qsystem.QsAttribute;
import edu.upenn.cis.qsystem.QsRelation;
import edu.upenn.cis.qsystem.QsTuple;

import org.junit.jupiter.api.Test;

/** D6: RecordLinkage.link scores two tuples by the share of equal values of their link attributes, pair by pair. */
public class RecordLinkageTest {
	// reports(id, lat, eventtype) linked to sightings(eventtype, ref, lat) on lat and eventtype
	QsRelation reports = relation("reports", "id", "lat", "eventtype"), sightings = relation("sightings", "eventtype", "ref", "lat");
	/**
	 * Kept in its own field so a test can add a link attribute after rl exists; the last test
	 * expects rl to see that addition.
	 */
	RLRelation left = link(reports, "lat", "eventtype");
	RecordLinkage rl = new RecordLinkage(left, link(sightings, "lat", "eventtype"));

	/**
	 * Attributes are added in argument order, which is the order tuple() fills values in; only
	 * "lat" is DOUBLE.
	 */
	static QsRelation relation(String name, String... attrs) {
		QsRelation r = new QsRelation(name);
		for (String a : attrs)
			r.addAttribute(new QsAttribute(a, a.equals("lat") ? DataType.DOUBLE : DataType.STRING));
		return r;
	}

	/**
	 * Link attributes pair up by position in this list, not by column position, so sightings' lat
	 * (third column) still meets reports' lat.
	 */
	static RLRelation link(QsRelation r, String... attrs) {
		RLRelation l = new RLRelation(r);
		for (String a : attrs)
			l.addLinkAttribute(r.getAttribute(a));
		return l;
	}

	/**
	 * Values go to attributes by index in the relation's attribute list, so vals must follow the
	 * order given to relation().
	 */
	static QsTuple tuple(QsRelation r, Object... vals) {
		QsTuple t = new QsTuple(r);
		for (int i = 0; i < vals.length; i++)
			t.setAttribute(r.getAttributeList().get(i), vals[i]);
		return t;
	}

	@Test
	public void scoresTheShareOfEqualLinkValues() {
		// Both pairs match (34.5 = 34.5 and IED = IED), so the score is 2/2 = 1.0.
		assertEquals(1.0, rl.link(tuple(reports, "R-1", 34.5, "IED"), tuple(sightings, "IED", "S-9", 34.5)));
		// Only lat matches, since IED differs from FIRE, giving 1/2 = 0.5; the equal "R-1" counts
		// for nothing because id and ref are not link attributes.
		assertEquals(0.5, rl.link(tuple(reports, "R-1", 34.5, "IED"), tuple(sightings, "FIRE", "R-1", 34.5)));
	}

	@Test
	public void aNullValueMatchesNothing() {
		// A null lat does not equal 34.5, and eventtype still matches, so the score is 1/2.
		assertEquals(0.5, rl.link(tuple(reports, "R-1", null, "IED"), tuple(sightings, "IED", "S-9", 34.5)));
	}

	@Test
	public void linkAttributeListsOfUnequalLengthScoreZero() {
		// The left side now has three link attributes against two on the right.
		left.addLinkAttribute(reports.getAttribute("id"));
		// Unequal list lengths score 0.0, even though two pairs would match.
		assertEquals(0.0, rl.link(tuple(reports, "R-1", 34.5, "IED"), tuple(sightings, "IED", "S-9", 34.5)));
	}
}
