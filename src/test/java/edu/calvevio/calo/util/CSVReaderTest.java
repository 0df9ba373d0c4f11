/*
 * Writes small CSV files into a temporary directory and checks that CSVReader.readFile returns one
 * list per non-blank line, header included. Number-like fields are parsed to Double, and every
 * other field keeps its text.
 */
package edu.calvevio.calo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVReaderTest {

	@TempDir
	File dir;

	@Test
	void readsValuesWithSpacesDatesAndAtSigns() throws Exception {
		File csv = new File(dir, "people.csv");
		Files.writeString(csv.toPath(), "Name,City,Since,Mail,Price\r\nJoe Smith,New York,08/21/2006,joe@x.com,12.50\r\n\"Lee, Ann\",LA,01/02/2007,ann@y.org,-3\r\n");

		Vector lines = CSVReader.readFile(csv, true);

		assertEquals(List.of(
				List.of("Name", "City", "Since", "Mail", "Price"),
				List.of("Joe Smith", "New York", "08/21/2006", "joe@x.com", 12.5),
				List.of("Lee, Ann", "LA", "01/02/2007", "ann@y.org", -3.0)), lines);
	}

	@Test
	void emptyFieldsKeepTheirPlaceAndBlankLinesAreSkipped() throws Exception {
		File csv = new File(dir, "gaps.csv");
		// There is no final newline. The blank line is dropped, empty fields stay "", and "1"
		// becomes 1.0.
		Files.writeString(csv.toPath(), "Joe,,NY\n\n,LA,\nAnn,1,SF");

		assertEquals(List.of(List.of("Joe", "", "NY"), List.of("", "LA", ""), List.of("Ann", 1.0, "SF")),
				CSVReader.readFile(csv, true));
	}
}
