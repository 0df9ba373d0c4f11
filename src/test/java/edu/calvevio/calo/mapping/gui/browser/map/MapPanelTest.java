/*
 * Builds the whole editor in a frame on the event thread, fills its table and clicks the map
 * panel's button. It then reads back the map.html written into the folder
 * DieselUtil.TOMCAT_APP_LOCATION names. markers picks out the lines that build mapPoint entries,
 * so each step counts and inspects those lines. Three tables are tried in turn on the same editor:
 * two rows with coordinates, a row without them, and a row with quotes, markup and an image URL.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import static org.junit.jupiter.api.Assertions.*;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.column;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import edu.calvevio.calo.mapping.gui.WebCaloTable;
import edu.calvevio.diesel.DieselEditor;
import edu.calvevio.diesel.DieselUtil;

/** W6: Publish > Map writes map.html with a marker per row into TOMCAT_APP_LOCATION. */
@Timeout(120)
class MapPanelTest {

	/**
	 * Returns the matching lines trimmed, in file order, and an empty list when there are none.
	 */
	static List<String> markers(Path page) throws Exception {
		List<String> found = new ArrayList<String>();
		for (String line : Files.readAllLines(page))
			if (line.contains("= new mapPoint("))
				found.add(line.trim());
		return found;
	}

	@Test
	void mapButtonWritesAMarkerPerRow(@TempDir Path folder) throws Exception {
		// Set before the editor is built so the page lands in the temp folder; the static value
		// stays changed for later tests in the same run.
		DieselUtil.TOMCAT_APP_LOCATION = folder.toString();
		Path page = folder.resolve("map.html");
		// Clicks and file reads all run inside one invokeAndWait, so each click's write has
		// finished before the page is read.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			DieselEditor editor = new DieselEditor(frame);
			frame.getContentPane().add(editor);
			WebCaloTable grid = find(editor, WebCaloTable.class);
			AbstractButton map = find(find(editor, MapPanel.class), AbstractButton.class);
			column(grid, 0, "restaurant", "PR-Name", "Spago", "Patina");
			column(grid, 1, "lat", "PR-Latitude", "34.07", "34.05");
			column(grid, 2, "lng", "PR-Longitude", "-118.40", "-118.26");
			map.doClick();
			try {
				List<String> m = markers(page);
				assertEquals(2, m.size());
				// The latitude and longitude columns give the point, and the array index follows
				// the row order.
				assertTrue(m.get(0).startsWith("myArray[0] = new mapPoint(34.07,-118.40,"));
				assertTrue(m.get(0).contains("<b>restaurant</b>:Spago"));
				assertTrue(m.get(1).startsWith("myArray[1] = new mapPoint(34.05,-118.26,"));
				assertFalse(Files.readString(page).contains("maps.google.com"));

				// a table without coordinates gives a page without markers
				grid.clearTable();
				column(grid, 0, "restaurant", "PR-Name", "Spago");
				map.doClick();
				assertEquals(List.of(), markers(page));

				// quotes and markup in a value stay text; an image in the last column leaves the filter whole
				grid.clearTable();
				column(grid, 0, "restaurant", "PR-Name", "Joe's \"Grill\" <i>");
				column(grid, 1, "lat", "PR-Latitude", "34.07");
				column(grid, 2, "lng", "PR-Longitude", "-118.40");
				column(grid, 3, "photo", "PR-String", "http://example.com/grill.jpg");
				map.doClick();
				// The apostrophe, double quotes and angle brackets come out as HTML entities, so
				// the value cannot break the script or the marker's markup.
				assertTrue(markers(page).get(0).contains("<b>restaurant</b>:Joe&#39;s &quot;Grill&quot; &lt;i&gt;<BR>"));
				// A trailing && before the closing of the filter's condition would leave the
				// script invalid.
				assertFalse(Files.readString(page).contains("&&\n         ){"));
			} catch (Exception e) {
				// Wrapped so a checked exception can leave the Runnable and fail the test.
				throw new AssertionError(e);
			}
			frame.dispose();
		});
	}
}
