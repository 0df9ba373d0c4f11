package edu.calvevio.recordlinkage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.upenn.cis.definitions.IAttribute.DataType;
import edu.upenn.cis.qsystem.QsAttribute;
import edu.upenn.cis.qsystem.QsRelation;
import edu.upenn.cis.qsystem.QsTuple;

import org.junit.jupiter.api.Test;

/** D6: RecordLinkage.link scores two tuples by the share of equal values, position by position. */
public class RecordLinkageTest {

	QsTuple tuple(String rel, Object... vals) {
		String[] names = { "lat", "lon", "eventtype" };
		QsRelation r = new QsRelation(rel);
		QsTuple t = new QsTuple(r);
		for (int i = 0; i < vals.length; i++) {
			QsAttribute a = new QsAttribute(names[i] + rel, i < 2 ? DataType.DOUBLE : DataType.STRING);
			r.addAttribute(a);
			t.setAttribute(a, vals[i]);
		}
		return t;
	}

	@Test
	public void scoresTheShareOfEqualValues() {
		RecordLinkage rl = new RecordLinkage(null, null);
		assertEquals(1.0, rl.link(tuple("1", 34.5, -118.2, "IED"), tuple("2", 34.5, -118.2, "IED")));
		assertEquals(2.0 / 3, rl.link(tuple("1", 34.5, -118.2, "IED"), tuple("2", 34.5, -118.2, "FIRE")), 1e-9);
	}

	@Test
	public void tuplesOfUnequalWidthScoreZero() {
		RecordLinkage rl = new RecordLinkage(null, null);
		assertEquals(0.0, rl.link(tuple("1", 34.5, -118.2, "IED"), tuple("2", 34.5, -118.2)));
	}
}
