package edu.calvevio.cpof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.mitre.pass.PASSServer;

import com.sun.net.httpserver.HttpServer;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.diesel.DieselEditor;

/**
 * D4: in the Diesel editor, Publish > CPOF sends the grid's rows to the PASS stand-in server, one
 * item per row; unnamed columns stop it; a failed publish says so.
 */
class PublishPanelTest {

	@Test
	void publishesTheGridRowsFromTheDieselEditor() throws Exception {
		DieselEditor.processSettingsFile();
		DieselEditor editor = new DieselEditor(new JFrame());
		CaloTable grid = find(editor, CaloTable.class);
		PublishPanel panel = find(editor, PublishPanel.class);
		JButton cpof = find(panel, JButton.class, "CPOF");
		JTextArea info = find(panel, JTextArea.class);

		HttpServer server = PASSServer.start(0);
		try {
			SuperCopyPastePublisher.m_servicePort = String.valueOf(server.getAddress().getPort());
			PASSServer.items.clear();
			// values in a column that has no name yet: nothing is published
			grid.setValuesForColumn(new ArrayList<String>(Arrays.asList("33.3152", "33.3406")), 1);
			cpof.doClick();
			assertEquals("Please define all column names.", info.getText());
			assertEquals(0, PASSServer.items.size());

			// filled as Table > Load fills it, but the second column first
			fill(grid, 1, "Latitude", "33.3152", "33.3406");
			fill(grid, 0, "EventType", "IED", "Direct Fire");
			fill(grid, 2, "Longitude", "44.3661", "44.4009");
			fill(grid, 3, "Description", "Bomb <near> the market", "");
			fill(grid, 4, "SymbolCode", "OHVPE", "OHVPF");
			cpof.doClick();
		} finally {
			server.stop(0);
		}
		assertEquals("Event data published to CPOF.", info.getText());
		assertEquals(2, PASSServer.items.size());
		Map<String, String> first = PASSServer.items.get(0), second = PASSServer.items.get(1);
		assertEquals("IED", first.get("EVENTTYPE"));
		assertEquals("33.3152", first.get("Latitude"));
		assertEquals("44.3661", first.get("Longitude"));
		assertEquals("Bomb <near> the market", first.get("EVENTDESCRIPTION"));
		assertEquals("OHVPE", first.get("SYMBOLCODE"));
		assertEquals("Direct Fire", second.get("EVENTTYPE"));
		assertEquals("33.3406", second.get("Latitude"));
		assertEquals("no description available", second.get("EVENTDESCRIPTION"));

		// the server is gone now
		cpof.doClick();
		assertTrue(info.getText().startsWith("Publishing to CPOF failed"), info.getText());
	}

	static void fill(CaloTable grid, int column, String name, String... values) {
		grid.setColumnName(new Vector<String>(Arrays.asList(name)), column);
		grid.setValuesForColumn(new ArrayList<String>(Arrays.asList(values)), column);
	}
}
