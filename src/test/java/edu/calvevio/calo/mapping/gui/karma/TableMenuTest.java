/*
 * Saves the Diesel editor's grid into a MySQL table through its Table menu and reads the table
 * back with plain JDBC, then clears and reloads the grid. The menu's confirmations and errors
 * appear as modal option dialogs. answer therefore starts a background thread before the click
 * that opens them, presses their buttons in order, and collects each message for the test to
 * compare. The tests need a MySQL server on localhost with a dieselxxx database, and each drops
 * its table before it starts.
 */
package edu.calvevio.calo.mapping.gui.karma;

import static org.junit.jupiter.api.Assertions.*;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.column;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import edu.calvevio.calo.mapping.gui.WebCaloTable;
import edu.calvevio.diesel.DieselEditor;

/** W5: the Diesel editor's Table menu saves the grid into the Diesel database and loads it back. */
@Timeout(120)
class TableMenuTest {

	/**
	 * Each row becomes restaurant|latitude, with latitude read as a double, so Patina's row reads
	 * "Patina|34.05". The column order is checked too, because the grid's columns were filled in a
	 * different order.
	 */
	static List<String> saved() throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/dieselxxx?user=root&password=root");
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM t_karma_menu ORDER BY latitude")) {
			assertEquals("restaurant", rs.getMetaData().getColumnName(1));
			assertEquals("latitude", rs.getMetaData().getColumnName(2));
			while (rs.next())
				rows.add(rs.getString(1) + "|" + rs.getDouble(2));
		}
		return rows;
	}

	/** answers the next dialogs from another thread with these buttons; gives their messages */
	static List<Object> answer(String... buttons) {
		// Filled from the helper thread while the caller's click is blocked on the dialogs; the
		// callers read it after that click returns.
		List<Object> messages = new ArrayList<Object>();
		new Thread(() -> {
			// For each button, waits up to 100 times 100 ms for a visible dialog holding an option
			// pane; a button whose dialog never appears is skipped, and the next one waits afresh.
			for (String b : buttons)
				for (int i = 0; i < 100; i++) {
					JOptionPane pane = null;
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible())
							pane = find((JDialog) w, JOptionPane.class);
					if (pane != null) {
						messages.add(pane.getMessage());
						// Copied into a local that is never reassigned so the lambda may use it;
						// the click runs on the event thread, and break moves on to the next
						// button.
						JOptionPane p = pane;
						try { SwingUtilities.invokeAndWait(() -> find(p, AbstractButton.class, b).doClick()); } catch (Exception e) { return; }
						break;
					}
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}
		}).start();
		return messages;
	}

	@Test
	void failedLoadAndSaveKeepTheData() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/dieselxxx?user=root&password=root");
				Statement st = con.createStatement()) {
			st.executeUpdate("DROP TABLE IF EXISTS t_karma_keep");
			st.executeUpdate("CREATE TABLE t_karma_keep (restaurant VARCHAR(200))");
			st.executeUpdate("INSERT INTO t_karma_keep VALUES ('Spago')");
		}
		JFrame frame = new JFrame();
		TableMenu[] menu = new TableMenu[1];
		WebCaloTable[] grid = new WebCaloTable[1];
		SwingUtilities.invokeAndWait(() -> {
			DieselEditor editor = new DieselEditor(frame);
			frame.getContentPane().add(editor);
			// The Table menu is the first menu on the frame handed to the editor.
			menu[0] = (TableMenu) frame.getJMenuBar().getMenu(0);
			grid[0] = find(editor, WebCaloTable.class);
			column(grid[0], 0, "restaurant", "PR-Name", "Patina");
			// Load with no name loads nothing and keeps the grid
			menu[0].tableNameLoad.setText("");
			find(menu[0].loadPopup.getContentPane(), AbstractButton.class, "OK").doClick();
			assertEquals("Patina", grid[0].getValueAt(2, 0));
			// a column with data but no name
			grid[0].setValuesForColumn(new ArrayList<String>(List.of("north")), 1);
		});
		// Started before the click, because the modal dialogs block the call below until they are
		// answered: Yes to replacing the existing table, then OK to the missing-name message.
		List<Object> asked = answer("Yes", "OK");
		SwingUtilities.invokeAndWait(() -> {
			menu[0].tableNameField.setText("t_karma_keep");
			find(menu[0].popup.getContentPane(), AbstractButton.class, "OK").doClick();
		});
		assertEquals(List.of("Table already exists. Do you want to replace it?", "Please define all column names."), asked);
		// Checks that the confirmed replace left the table's one "Spago" row in place when the
		// save stopped on the missing name.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/dieselxxx?user=root&password=root");
				ResultSet rs = con.createStatement().executeQuery("SELECT * FROM t_karma_keep")) {
			assertTrue(rs.next());
			assertEquals("Spago", rs.getString(1));
		}

		// a row the table's types refuse is reported
		asked = answer("OK", "OK");
		SwingUtilities.invokeAndWait(() -> {
			column(grid[0], 1, "latitude", "PR-Latitude", "north");
			find(menu[0], JMenuItem.class, "Save").doClick();
			frame.dispose();
		});
		assertEquals(List.of("Save in table t_karma_keep?", "Some rows could not be saved."), asked);
		// Drops the table so the next run starts without it.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/dieselxxx?user=root&password=root")) {
			con.createStatement().executeUpdate("DROP TABLE t_karma_keep");
		}
	}

	@Test
	void saveAsSaveClearAndLoad() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/dieselxxx?user=root&password=root");
				Statement st = con.createStatement()) {
			st.executeUpdate("DROP TABLE IF EXISTS t_karma_menu");
		}
		JFrame frame = new JFrame();
		TableMenu[] menu = new TableMenu[1];
		WebCaloTable[] grid = new WebCaloTable[1];
		SwingUtilities.invokeAndWait(() -> {
			DieselEditor editor = new DieselEditor(frame);
			frame.getContentPane().add(editor);
			frame.setVisible(true);
			menu[0] = (TableMenu) frame.getJMenuBar().getMenu(0);
			grid[0] = find(editor, WebCaloTable.class);
			// the second column gets its values first
			column(grid[0], 1, "latitude", "PR-Latitude", "34.07", "34.05");
			column(grid[0], 0, "restaurant", "PR-Name", "Spago", "Patina");
			// Save As, a name and OK create t_karma_menu from the grid's two data rows.
			find(menu[0], JMenuItem.class, "Save As").doClick();
			menu[0].tableNameField.setText("t_karma_menu");
			find(menu[0].popup.getContentPane(), AbstractButton.class, "OK").doClick();
		});
		// Sorted by latitude, Patina at 34.05 comes before Spago at 34.07, which also shows that
		// each name stayed paired with its latitude despite the fill order.
		assertEquals(List.of("Patina|34.05", "Spago|34.07"), saved());

		// Save into the same table asks first; answer OK from outside the dialog
		answer("OK");
		SwingUtilities.invokeAndWait(() -> {
			// Row 3 is the second data row, so Patina becomes Chinois; after Save, the table holds
			// the new name at 34.05 in place of the old row.
			grid[0].setValueAt("Chinois", 3, 0);
			find(menu[0], JMenuItem.class, "Save").doClick();
		});
		assertEquals(List.of("Chinois|34.05", "Spago|34.07"), saved());

		SwingUtilities.invokeAndWait(() -> {
			// Clear resets data cells to " " and the name row to "Column Name".
			find(menu[0], JMenuItem.class, "Clear").doClick();
			assertEquals(" ", grid[0].getValueAt(2, 0));
			assertEquals("Column Name", grid[0].getValueAt(1, 0));

			// Load opens the popup; the name and OK then refill the names in row 1 and the data
			// from row 2.
			find(menu[0], JMenuItem.class, "Load").doClick();
			menu[0].tableNameLoad.setText("t_karma_menu");
			find(menu[0].loadPopup.getContentPane(), AbstractButton.class, "OK").doClick();
			assertEquals(List.of("restaurant", "latitude"), List.of(grid[0].getValueAt(1, 0), grid[0].getValueAt(1, 1)));
			assertEquals(List.of("Spago", "34.07"), List.of(grid[0].getValueAt(2, 0), grid[0].getValueAt(2, 1)));
			assertEquals(List.of("Chinois", "34.05"), List.of(grid[0].getValueAt(3, 0), grid[0].getValueAt(3, 1)));
			frame.dispose();
		});
	}
}
