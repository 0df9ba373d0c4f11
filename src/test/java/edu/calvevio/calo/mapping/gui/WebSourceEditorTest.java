/*
 * Drives the web-source editor, opened through the launcher, on HTML files in a temporary folder.
 * openEditorOn finds the editor's frame and its FetchBrowser. show writes a page and waits for the
 * browser's "page" property change. copyAndPaste selects text in the browser's JEditorPane, copies
 * it and fires the paste action on a table cell. click instead hands getDataForColumns hand-made
 * clipboard HTML for an element found by XPath. column reads data rows, which start at table row
 * 2. Every window is disposed after each test, and some tests also read or write files in the
 * working directory.
 */
package edu.calvevio.calo.mapping.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.findAll;

import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;
import edu.calvevio.calo.mapping.gui.browser.map.MapPanel;
import edu.calvevio.semanticMapper.labeler.FetchAgent;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * E8, W1, W2, W9: the web-source editor as the launcher opens it, on pages of this machine; E9:
 * the launcher's EZ Builder button.
 */
class WebSourceEditorTest {

	/**
	 * A header row and four records, each of Name, City and Price.
	 */
	static final String SHOPS = "<html><body><table><tr><th>Name</th><th>City</th><th>Price</th></tr>"
			+ "<tr><td>Blue Bottle</td><td>Oakland</td><td>$4.50</td></tr><tr><td>Ritual</td><td>San Francisco</td><td>$3.75</td></tr>"
			+ "<tr><td>Stumptown</td><td>Portland</td><td>$4.00</td></tr><tr><td>Intelligentsia</td><td>Chicago</td><td>$3.25</td></tr>"
			+ "</table></body></html>";

	@TempDir
	Path dir;
	WebSourcePrimTLSourceMappingEditor editor;
	FetchBrowser browser;
	WebCaloTable table;

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** opens the editor from the launcher and shows the page in its browser */
	void openEditorOn(String page) throws Exception {
		// Calls the launcher's web action directly instead of clicking its button.
		SwingUtilities.invokeAndWait(() -> new StandalonePrimTL("launcher").launchSemanticMapperWeb());
		SwingUtilities.invokeAndWait(() -> {
			// The editor is the first component of the content pane of one of the frames.
			for (Frame f : Frame.getFrames())
				if (f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
						&& ((JFrame) f).getContentPane().getComponent(0) instanceof WebSourcePrimTLSourceMappingEditor)
					editor = (WebSourcePrimTLSourceMappingEditor) ((JFrame) f).getContentPane().getComponent(0);
		});
		assertNotNull(editor, "the web-source editor did not open");
		table = (WebCaloTable) editor.dataTable;
		// Keeps the last FetchBrowser found below the editor, in depth-first order.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : findAll(editor, Component.class, k -> true))
				if (c instanceof FetchBrowser)
					browser = (FetchBrowser) c;
		});
		show(page, "page.html");
	}

	/** writes the page into a file of that name and shows it in the browser */
	Path show(String page, String name) throws Exception {
		Path file = dir.resolve(name);
		Files.writeString(file, page);
		// Collects the new value of each "page" change, and poll waits at most 20 seconds for one.
		// The listener is added before openURL, so the change cannot be missed; each call to show
		// adds another listener.
		LinkedBlockingQueue<Object> shown = new LinkedBlockingQueue<Object>();
		SwingUtilities.invokeAndWait(() -> {
			browser.addPropertyChangeListener("page", e -> shown.add(e.getNewValue()));
			browser.openURL(file.toString());
		});
		assertNotNull(shown.poll(20, TimeUnit.SECONDS), "the page was not shown");
		return file;
	}

	/**
	 * getDataForColumns on a selection of the value in the element at the path of the page shown;
	 * the clipboard's HTML of the marked page holds the fragment inside its element's mark
	 */
	void click(String path, String value, int row, int column) throws Exception {
		// Elements of the shown document carry a uniqueid attribute. The hand-made HTML wraps the
		// value in an element with the same name and uniqueid, the way the clipboard HTML of the
		// marked page does.
		Element holder = (Element) browser.getCurrentDoc().selectSingleNode(path);
		table.setHtmlData("<html><body><" + holder.getName() + " uniqueid=\"" + holder.attributeValue("uniqueid")
				+ "\"><!--StartFragment-->" + value + "<!--EndFragment--></" + holder.getName() + "></body></html>");
		table.setBrowser(browser);
		SwingUtilities.invokeAndWait(() -> table.getDataForColumns(value, row, column));
	}

	/** selects the value in the browser, copies it and pastes it into the table's cell */
	void copyAndPaste(String value, int row, int column) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JEditorPane page = null;
			// Keeps the last JEditorPane below the browser, which is the one that shows the page.
			for (Component c : findAll(browser, Component.class, k -> true))
				if (c instanceof JEditorPane)
					page = (JEditorPane) c;
			try {
				String text = page.getDocument().getText(0, page.getDocument().getLength());
				// Selects the first occurrence of the value in the document's text, so the value
				// must occur in the page.
				page.select(text.indexOf(value), text.indexOf(value) + value.length());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			page.copy();
			table.changeSelection(row, column, false, false);
			// The paste goes through the table's transfer handler with whatever the copy above put
			// on the clipboard.
			TransferHandler.getPasteAction().actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "paste"));
		});
	}

	List<String> column(int column, int rows) {
		List<String> values = new ArrayList<String>();
		// Data starts at row 2: rows 0 and 1 of the table hold the type and the column name.
		for (int row = 2; row < 2 + rows; row++)
			values.add((String) table.getValueAt(row, column));
		return values;
	}

	@Test
	void twoPastedExamplesExtractEveryRecord() throws Exception {
		openEditorOn(SHOPS);
		// examples given first in column 1, then in column 0: each column keeps its own values
		copyAndPaste("Oakland", 2, 1);
		copyAndPaste("San Francisco", 3, 1);
		assertEquals(Arrays.asList("Oakland", "San Francisco", "Portland", "Chicago"), column(1, 4));
		copyAndPaste("Blue Bottle", 2, 0);
		assertEquals(Arrays.asList("Blue Bottle", "Ritual", "Stumptown", "Intelligentsia"), column(0, 4));
		assertEquals(Arrays.asList("Oakland", "San Francisco", "Portland", "Chicago"), column(1, 4));
	}

	@Test
	void unreadablePatternsTypeAPriceColumnAsAPrice() throws Exception {
		openEditorOn(SHOPS);
		// The pattern file does not exist; the price column must still be typed PR-Price.
		table.patternFile = dir.resolve("none.txt").toString();
		copyAndPaste("$4.50", 2, 2);
		assertEquals("PR-Price", table.getValueAt(0, 2));
	}

	@Test
	void aColumnInsideTheRecordsElementsIsExtractedForEachRecord() throws Exception {
		openEditorOn("<html><body><ul><li>Blue Bottle <i>Oakland</i></li><li>Ritual <i>San Francisco</i></li>"
				+ "<li>Stumptown <i>Portland</i></li></ul></body></html>");
		// The two examples take the whole text of each list item. Oakland, the italic part of the
		// first item, then extracts the italic part of every item into column 1.
		copyAndPaste("Blue Bottle Oakland", 2, 0);
		copyAndPaste("Ritual San Francisco", 3, 0);
		copyAndPaste("Oakland", 2, 1);
		assertEquals(Arrays.asList("Oakland", "San Francisco", "Portland"), column(1, 3));
	}

	@Test
	void aPageThatCannotBeFetchedExtractsNothing() throws Exception {
		openEditorOn(SHOPS);
		copyAndPaste("Blue Bottle", 2, 0);
		copyAndPaste("Ritual", 3, 0);
		// another page is shown, and it is gone when the next example is given
		Files.delete(show(SHOPS.replace("San Francisco", "Berkeley"), "other.html"));
		copyAndPaste("Oakland", 2, 1);
		assertEquals(Arrays.asList("Oakland", " "), column(1, 2));
	}

	@Test
	void registeringSavesAndDeploysTheAgent() throws Exception {
		// The .spark file goes to the temporary folder, but the agent is saved in a t_web_shops
		// folder in the working directory, which the finally block removes.
		System.setProperty("itl.taskDir", dir.toString());
		File agent = new File("t_web_shops");
		openEditorOn(SHOPS);
		copyAndPaste("Ritual", 2, 0);
		copyAndPaste("Stumptown", 3, 0);
		copyAndPaste("$3.75", 2, 1);
		// the user names both columns in their Column Name boxes
		SwingUtilities.invokeAndWait(() -> {
			// Sets each column's name through the Column Name combo of its cell editor: column 0
			// gets Shop, column 1 gets Price.
			for (int c = 0; c < 2; c++)
				((JComboBox) ((DefaultCellEditor) table.columnNameEditors.get(c)).getComponent()).setSelectedItem(c == 0 ? "Shop" : "Price");
		});
		List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<String>();
		// Every 200 ms the thread looks for a showing dialog, records the non-null text of each
		// JLabel in it and disposes it on the event thread. It stops once a message has been
		// recorded.
		Thread closer = new Thread(() -> {
			while (messages.isEmpty()) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						for (Component c : findAll((JDialog) w, Component.class, k -> true))
							if (c instanceof JLabel)
								if (((JLabel) c).getText() != null)
								messages.add(((JLabel) c).getText());
						SwingUtilities.invokeLater(() -> w.dispose());
					}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			// the buttons are enabled on the event thread once a description is typed
			SwingUtilities.invokeAndWait(() -> editor.taskDescription.setText("t_web shops"));
			// The click runs on the event thread, and the thread above closes the dialog that it
			// shows.
			SwingUtilities.invokeAndWait(() -> editor.editorDoneButton.doClick());
			closer.join(20000);
			assertEquals(Arrays.asList("Registration and deployment succeeded"), messages);
			// Loads the saved agent from the working directory by name. It has no inputs, and its
			// examples start at the first pasted record, Ritual, so Blue Bottle is not among them.
			FetchAgent saved = new FetchAgent(".", agent.getName());
			assertEquals(0, saved.getNumberOfInputs());
			assertEquals(Arrays.asList(Arrays.asList("Ritual"), Arrays.asList("Stumptown"), Arrays.asList("Intelligentsia")),
					saved.getInputOutputExamples("").stream().map(r -> r.subList(0, 1)).toList());
			String spark = Files.readString(dir.resolve("t_web_shops.spark"));
			// The runner URL in the .spark file comes from the editor's settings, not from the
			// page.
			assertTrue(spark.contains("(invokeFetchAgent\n                        \"http://agent-host.example:8080/agent/runner\""), spark);
			assertTrue(spark.contains("(outputNames  \"Shop\" \"Price\")"), spark);
			assertTrue(spark.contains("\"Price\" \"clib:PR-Price\""), spark);
		} finally {
			for (File f : agent.listFiles() == null ? new File[0] : agent.listFiles())
				f.delete();
			agent.delete();
		}
	}

	@Test
	void mapTabWritesAMarkerPerRowWhereTheSettingsSay() throws Exception {
		// settings.config of the working directory names target/ as TOMCAT_APP_LOCATION
		File page = new File("target", "map.html");
		// Deleting the old map first means the count below reflects this run only.
		page.delete();
		openEditorOn("<html><body><table><tr><td>Powells</td><td>45.5231</td><td>-122.6813</td></tr>"
				+ "<tr><td>Strand</td><td>40.7333</td><td>-73.9907</td></tr><tr><td>City Lights</td><td>37.7976</td><td>-122.4066</td></tr>"
				+ "</table></body></html>");
		copyAndPaste("Powells", 2, 0);
		copyAndPaste("Strand", 3, 0);
		copyAndPaste("45.5231", 2, 1);
		copyAndPaste("-122.6813", 2, 2);
		// Clicks the first button found below the map panel.
		SwingUtilities.invokeAndWait(() -> find(find(editor, MapPanel.class), AbstractButton.class).doClick());
		// Three records give three marker lines.
		assertEquals(3, Files.readAllLines(page.toPath()).stream().filter(l -> l.contains("= new mapPoint(")).count());
	}

	@Test
	void clickExpansionFillsTheColumnFromTheClickedValuesSiblings() throws Exception {
		openEditorOn("<html><body><ul><li><b>Alpha Inc</b> 555-1000</li><li><b>Beta LLC</b> 555-2000</li>"
				+ "<li><b>Gamma Co</b></li></ul></body></html>");
		// Clicking Beta LLC fills column 0 with the clicked value first and then the same element
		// of the other items in document order: Alpha Inc, then Gamma Co.
		click("//b[text()='Beta LLC']", "Beta LLC", 2, 0);
		assertEquals(Arrays.asList("Beta LLC", "Alpha Inc", "Gamma Co"), column(0, 3));
	}

	@Test
	void clickOnAFirstLineOrOnSeveralFragments() throws Exception {
		openEditorOn("<html><body><ul><li>Alpha Inc<br/>555-1000</li><li>Beta LLC<br/>555-2000</li></ul></body></html>");
		// The uniqueid of the second list item, so the hand-made HTML can name it.
		String li = ((Element) browser.getCurrentDoc().selectSingleNode("//li[2]")).attributeValue("uniqueid");
		table.setBrowser(browser);
		// several fragments fail only this extraction
		table.setHtmlData("<html><body><ul><li uniqueid=\"" + li + "\"><!--StartFragment-->Beta LLC<!--EndFragment--><br/>"
				+ "<!--StartFragment-->555-2000<!--EndFragment--></li></ul></body></html>");
		// With two fragments nothing is extracted, and both data rows hold a blank " ".
		SwingUtilities.invokeAndWait(() -> table.getDataForColumns("Beta LLC", 2, 0));
		assertEquals(Arrays.asList(" ", " "), column(0, 2));
		// the first line of an element split by a line break: the path is the element's
		table.setHtmlData("<html><body><ul><li uniqueid=\"" + li + "\"><!--StartFragment-->Beta LLC<!--EndFragment--><br/>555-2000</li></ul></body></html>");
		// With one fragment before the br, the path is the list item's own, so the other item's
		// value is its whole text, where Alpha Inc and 555-1000 run together.
		SwingUtilities.invokeAndWait(() -> table.getDataForColumns("Beta LLC", 2, 0));
		assertEquals(Arrays.asList("Beta LLC", "Alpha Inc555-1000"), column(0, 2));
	}

	@Test
	void clickExpansionTakesTheTextAfterEachLineBreak() throws Exception {
		openEditorOn("<html><body><ul><li>Alpha Inc<br>555-1000</li><li>Beta LLC<br>555-2000</li><li>Gamma Co<br></li></ul></body></html>");
		// Each item yields the text after its line break. Gamma Co has nothing after it, so its
		// row gets an empty string.
		click("//li[2]", "555-2000", 2, 0);
		assertEquals(Arrays.asList("555-2000", "555-1000", ""), column(0, 3));
	}

	@Test
	void clickOnANewPageReplaysEachColumnOfTheFirstRow() throws Exception {
		// Each item puts the name in b, the city in u inside a div, and the phone in i.
		String row = "<li><div><b>%s</b><u>%s</u></div><i>%s</i></li>";
		openEditorOn("<html><body><ul>" + String.format(row, "Alpha Inc", "Austin", "555-1000")
				+ String.format(row, "Beta LLC", "Boston", "555-2000") + "</ul></body></html>");
		click("//b[text()='Beta LLC']", "Beta LLC", 2, 0);
		// firstColumn is cleared after column 0 is filled and before the clicks for columns 1 and
		// 2.
		table.firstColumn = false;
		click("//i[text()='555-2000']", "555-2000", 2, 1);
		click("//u[text()='Boston']", "Boston", 2, 2);
		// the next page of the list: a click in the empty row fills every column of it
		show("<html><body><ul>" + String.format(row, "Gamma Co", "Chicago", "555-3000") + "</ul></body></html>", "next.html");
		// Rows 2 and 3 hold Beta and Alpha, so row 4 is the first empty row. A click there fills
		// its phone and city columns from next.html.
		click("//b[text()='Gamma Co']", "Gamma Co", 4, 0);
		assertEquals(Arrays.asList("555-2000", "555-1000", "555-3000"), column(1, 3));
		assertEquals(Arrays.asList("Boston", "Austin", "Chicago"), column(2, 3));
	}

	@Test
	void aDetailPageThatCannotBeFetchedOnANewPageLeavesItsColumnEmpty() throws Exception {
		openEditorOn("<html><body><ul><li><a href=\"d1.html\">Alpha Inc</a></li><li><a href=\"d2.html\">Beta LLC</a></li></ul></body></html>");
		// Clicking Beta LLC fills column 0 with Beta LLC and then Alpha Inc.
		click("//a[text()='Beta LLC']", "Beta LLC", 2, 0);
		table.firstColumn = false;
		// a value of the row's detail page (which links to itself) fills the row's next column
		show("<html><body><p><a href=\"d2.html\">Beta LLC</a></p><p><b>555-2000</b></p></body></html>", "d2.html");
		// Column 1's example is the bold phone number on Beta's detail page.
		click("//b", "555-2000", 2, 1);
		// on the next page of the list the new row's detail page cannot be fetched
		show("<html><body><ul><li><a href=\"d3.html\">Gamma Co</a></li></ul><p><a href=\"d3.html\">more</a></p></body></html>", "next.html");
		click("//a[text()='Gamma Co']", "Gamma Co", 4, 0);
		assertEquals(Arrays.asList("Beta LLC", "Alpha Inc", "Gamma Co"), column(0, 3));
		// No d1.html or d3.html is ever written, so the detail values of Alpha and Gamma stay
		// blank " ".
		assertEquals(Arrays.asList("555-2000", " ", " "), column(1, 3));
	}

	@Test
	void ezBuilderButtonReachesTheBuilder() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Clicks every button of a new launcher whose label contains EZ Builder.
			for (Component c : findAll(new StandalonePrimTL("launcher").getContentPane(), Component.class, k -> true))
				if (c instanceof JButton && ((JButton) c).getText().contains("EZ Builder"))
					((JButton) c).doClick();
		});
		List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing())
					shown.add(f.getTitle());
		});
		// Exactly one frame must be showing, and it must be the builder, so the launcher itself
		// does not count as showing here.
		assertEquals(Arrays.asList("Fetch EZ Builder"), shown);
	}
}
