/*
 * Seeds three MySQL tables once for the class and opens a Diesel editor whose grid is loaded with
 * t_diesel_ev1 through the Table menu's load action. It then drives the integration panel's Join
 * and Link buttons and its suggestion combo. ev1 shares latitude, longitude and event type with
 * ev2, and event type with the types table. Each test keeps its frame in a field so that it is
 * disposed after the test, and the tables are dropped after the class. Grid row 1 holds column
 * names and data starts at row 2.
 */
package edu.calvevio.diesel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * D1-D3 through the editor: two event tables (latitude, longitude, event type) and an event-type
 * table in the Diesel database; the grid loads the first through the Table menu.
 */
public class DieselEditorTest {
	/**
	 * Each entry is a table name followed by its column list, so the text before '(' is the name
	 * to drop; ROWS follows the same order.
	 */
	static final String[] TABLES = {
		"t_diesel_ev1(t_diesel_descr VARCHAR(200), t_diesel_lat DOUBLE, t_diesel_lon DOUBLE, t_diesel_type VARCHAR(200))",
		"t_diesel_ev2(t_diesel_lat DOUBLE, t_diesel_lon DOUBLE, t_diesel_type VARCHAR(200), t_diesel_by VARCHAR(200))",
		"t_diesel_types(t_diesel_type VARCHAR(200), t_diesel_code VARCHAR(200))" };
	static final String[] ROWS = {
		"t_diesel_ev1 values ('Roadside bomb', 33.3152, 44.3661, 'IED'), ('Small arms fire', 33.3406, 44.4009, 'Direct Fire'), ('Mortar rounds', 33.2625, 44.2346, 'Indirect Fire')",
		"t_diesel_ev2 values (33.3152, 44.3661, 'IED', 'Patrol 2-7'), (33.2625, 44.2346, 'IED', 'Patrol 3-1'), (33.298, 44.35, 'IED', 'Checkpoint 4')",
		"t_diesel_types values ('IED', 'OHVPE'), ('Direct Fire', 'OHVPF')" };

	JFrame frame;

	/**
	 * Reads the settings file first, because the connection location and credentials come from
	 * DieselUtil.
	 */
	static void sql(String... statements) throws Exception {
		DieselEditor.processSettingsFile();
		try (Connection c = DriverManager.getConnection(DieselUtil.getQDbLocation(), DieselUtil.DB_USER, DieselUtil.DB_PASSWD);
				Statement s = c.createStatement()) {
			for (String q : statements)
				s.execute(q);
		}
	}

	@BeforeAll
	static void sources() throws Exception {
		// the grid's type labeling stores its examples in source_model, on the same server
		DieselEditor.processSettingsFile();
		System.setProperty("source_model.dbInfo", "MYSQL:source_model:" + DieselUtil.DB_HOST + ":" + DieselUtil.DB_PORT + ":" + DieselUtil.DB_USER + ":" + DieselUtil.DB_PASSWD);
		// Drop, create and insert run in order for each table, so every run starts from these rows
		// alone.
		for (int i = 0; i < TABLES.length; i++)
			sql("drop table if exists " + TABLES[i].substring(0, TABLES[i].indexOf('(')), "create table " + TABLES[i], "insert into " + ROWS[i]);
	}

	@AfterAll
	static void dropSources() throws Exception {
		sql("drop table if exists t_diesel_ev1, t_diesel_ev2, t_diesel_types");
	}

	@AfterEach
	void close() throws Exception {
		// JUnit makes a new instance for each test, so frame is null unless this test built a
		// window.
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** a new editor with t_diesel_ev1 loaded from Table > Load */
	DieselEditor editorWithEvents() throws Exception {
		DieselEditor.processSettingsFile();
		DieselEditor[] app = new DieselEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			app[0] = new DieselEditor(frame);
			// Sends the load popup's OK command straight to the menu, with the table name set
			// first, instead of clicking the button.
			app[0].tableMenu.tableNameLoad.setText("t_diesel_ev1");
			app[0].tableMenu.actionPerformed(new ActionEvent(app[0], 0, "loadOK"));
		});
		return app[0];
	}

	static List<String> column(DieselEditor app, int col) {
		List<String> vals = new ArrayList<String>();
		for (int r = 1; r < 5; r++)
			vals.add(((String)app.integrationPanel.dataTable.getValueAt(r, col)).trim());
		return vals;
	}

	static List<String> shownTuples(DieselEditor app) {
		List<String> rows = new ArrayList<String>();
		// Joins the first and fourth cells of every row of each DisplayTable in the panel.
		for (Component c : app.integrationPanel.p.getComponents()) {
			if (c instanceof DisplayTable) {
				JTable t = (JTable)((DisplayTable)c).getViewport().getView();
				for (int r = 0; r < t.getRowCount(); r++)
					rows.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 3));
			}
		}
		return rows;
	}

	@Test
	public void d1StartsWithTheGridTabsAndTableMenu() throws Exception {
		// main builds its own frame, which is found among the visible frames by its title and kept
		// so that close disposes it.
		SwingUtilities.invokeAndWait(() -> DieselEditor.main(new String[0]));
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && "Smart Copy and Paste".equals(f.getTitle()))
				frame = (JFrame)f;
		assertNotNull(frame);
		DieselEditor app = (DieselEditor)frame.getContentPane().getComponent(0);
		assertEquals(3, app.tabbedPane.getTabCount());
		assertEquals("Import Integrate Publish", app.tabbedPane.getTitleAt(0) + " " + app.tabbedPane.getTitleAt(1) + " " + app.tabbedPane.getTitleAt(2));
		assertEquals("Table", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Load", frame.getJMenuBar().getMenu(0).getItem(0).getText());
		assertNotNull(app.integrationPanel.dataTable);
	}

	@Test
	public void d2JoinSuggestsSharedSourcesAndFillsThePickedColumn() throws Exception {
		DieselEditor app = editorWithEvents();
		SwingUtilities.invokeAndWait(() -> find(app.integrationPanel, AbstractButton.class, "Join").doClick());
		JComboBox cb = app.integrationPanel.integrationCombo;
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < cb.getItemCount(); i++)
			offered.add(cb.getItemAt(i));
		// The combo offers the one column of each other table that ev1 lacks: t_diesel_by from ev2
		// and t_diesel_code from the types table.
		assertEquals(List.of("Select Column Name", "t_diesel_by", "t_diesel_code"), offered);

		SwingUtilities.invokeAndWait(() -> cb.setSelectedItem("t_diesel_code"));
		// The pick fills the next free column, 4: IED gives OHVPE and Direct Fire gives OHVPF,
		// while Indirect Fire, absent from the types table, gives "". Column 0 shows that the rows
		// kept their order.
		assertEquals(List.of("t_diesel_code", "OHVPE", "OHVPF", ""), column(app, 4));
		assertEquals(List.of("Roadside bomb", "Small arms fire", "Mortar rounds"), column(app, 0).subList(1, 4));
	}

	@Test
	public void d3LinkFillsTheLinkedColumnAndShowsAllOrNonJoinedTuples() throws Exception {
		DieselEditor app = editorWithEvents();
		SwingUtilities.invokeAndWait(() -> find(app.integrationPanel, AbstractButton.class, "Link").doClick());
		SwingUtilities.invokeAndWait(() -> app.integrationPanel.integrationCombo.setSelectedItem("t_diesel_by"));
		// linked on latitude, longitude and event type: Mortar rounds is at Patrol 3-1's place, but not an IED
		assertEquals(List.of("t_diesel_by", "Patrol 2-7", "", ""), column(app, 4));
		// The side table lists all three ev2 rows, showing each one's patrol and type.
		assertEquals(List.of("Patrol 2-7 IED", "Patrol 3-1 IED", "Checkpoint 4 IED"), shownTuples(app));

		SwingUtilities.invokeAndWait(() -> find(app.integrationPanel, AbstractButton.class, "Non Joined").doClick());
		// Non Joined leaves out Patrol 2-7, the one ev2 row linked to the grid.
		assertEquals(List.of("Patrol 3-1 IED", "Checkpoint 4 IED"), shownTuples(app));
		SwingUtilities.invokeAndWait(() -> find(app.integrationPanel, AbstractButton.class, "All").doClick());
		assertEquals(3, shownTuples(app).size());
	}

	@Test
	public void aNameTypedIntoTheSuggestionsComboNamesTheColumnOnly() throws Exception {
		DieselEditor app = editorWithEvents();
		SwingUtilities.invokeAndWait(() -> find(app.integrationPanel, AbstractButton.class, "Join").doClick());
		// typed into the header cell's combo and entered: the combo's pick ends the edit
		SwingUtilities.invokeAndWait(() -> {
			app.integrationPanel.dataTable.editCellAt(1, 4);
			app.integrationPanel.integrationCombo.setSelectedItem("notes");
		});
		// A name that is no suggestion only renames column 4 and fills no values.
		assertEquals(List.of("notes", "", "", ""), column(app, 4));
	}

	@Test
	public void aPickInAnEarlierColumnsComboAfterAnotherJoinFillsNothing() throws Exception {
		DieselEditor app = editorWithEvents();
		AbstractButton join = find(app.integrationPanel, AbstractButton.class, "Join");
		SwingUtilities.invokeAndWait(join::doClick);
		JComboBox first = app.integrationPanel.integrationCombo;
		SwingUtilities.invokeAndWait(() -> first.setSelectedItem("t_diesel_code"));
		// the second Join has one suggestion left and fills it at once
		SwingUtilities.invokeAndWait(join::doClick);
		assertEquals(List.of("t_diesel_by", "Patrol 2-7", "", ""), column(app, 5));
		int columns = app.integrationPanel.dataTable.getColumnCount();
		// Picking t_diesel_by in the first, stale combo must change nothing: column 5 keeps its
		// values, column 6 stays unnamed, and no column is added.
		SwingUtilities.invokeAndWait(() -> first.setSelectedItem("t_diesel_by"));
		assertEquals(List.of("t_diesel_by", "Patrol 2-7", "", ""), column(app, 5));
		assertEquals(List.of("Column Name", "", "", ""), column(app, 6));
		assertEquals(columns, app.integrationPanel.dataTable.getColumnCount());
	}
}
