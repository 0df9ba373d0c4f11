/*
 * Drives the database editor end to end against a MySQL server on localhost. It seeds a two-row
 * table over JDBC, opens the editor through the launcher's button, connects, picks the database
 * and then the table, types the first row, and checks that the remaining row is filled from the
 * source. It then shows the registration and checks the connection string in it. The work runs in
 * two invokeAndWait blocks on the event thread, and the editor field found in the first block is
 * the one the second block clicks and disposes.
 */
package edu.calvevio.calo.mapping.gui;

import static org.junit.jupiter.api.Assertions.*;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.findAll;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.type;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import edu.calvevio.calo.util.TextFrame;

/** E7: the launcher's database editor: server, database, table, then a source row typed in. */
@Timeout(120)
class DBServerPrimTLSourceMappingEditorTest {

	/**
	 * Collects the label of every radio button anywhere below c, depth first; the editor lists
	 * both databases and tables as radio buttons, so this shows whichever list is current.
	 */
	static List<String> radios(Container c) {
		List<String> names = new ArrayList<String>();
		findAll(c, JRadioButton.class, b -> true).forEach(b -> names.add(b.getText()));
		return names;
	}

	DBServerPrimTLSourceMappingEditor editor;

	@Test
	void listsDatabasesAndTablesAndFillsTheTableFromTheChosenOne() throws Exception {
		// Needs a running MySQL server on port 3306 with a karma database and the login given in
		// the URL. The table is dropped and recreated on each run, so it holds exactly these two
		// rows.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/karma?user=root&password=root");
				Statement st = con.createStatement()) {
			st.executeUpdate("DROP TABLE IF EXISTS t_karma_dbeditor");
			st.executeUpdate("CREATE TABLE t_karma_dbeditor (restaurant varchar(50), phone varchar(20))");
			st.executeUpdate("INSERT INTO t_karma_dbeditor VALUES ('Spago','310-385-0880'),('Patina','213-972-3331')");
		}
		StandalonePrimTL launcher = new StandalonePrimTL("launcher");
		SwingUtilities.invokeAndWait(() -> find(launcher.getContentPane(), AbstractButton.class,
				"Launch Semantic Mapper (Database)").doClick());
		// Picks the visible JFrame that contains the editor. If none does, editor stays null and
		// the next lookup fails.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && f instanceof JFrame && find(f, DBServerPrimTLSourceMappingEditor.class) != null)
					editor = find(f, DBServerPrimTLSourceMappingEditor.class);
			// The server field starts out with a placeholder host name; it is found by that text
			// and pointed at localhost.
			findAll(editor, JTextField.class, f -> f.getText().equals("mysql-server.example")).get(0).setText("localhost");
			find(editor, JPasswordField.class).setText("root");
			find(editor, AbstractButton.class, "Connect").doClick();
			// The server must also hold the dieselxxx and source_model databases, or this check
			// fails.
			assertTrue(radios(editor).containsAll(List.of("karma", "dieselxxx", "source_model")));

			find(editor, JRadioButton.class, "karma").doClick();
			// the tables of the chosen database only
			List<String> names = radios(editor);
			assertTrue(names.containsAll(List.of("t_karma_dbeditor", "sourcelist", "_att")));
			assertFalse(names.contains("types"));

			find(editor, JRadioButton.class, "t_karma_dbeditor").doClick();
			CaloTable t = editor.dataTable;
			// Data rows start at table row 2, so row 2 is the first source row and row 3 must then
			// come from the second inserted row (Patina).
			type(t, 2, 0, "Spago");
			type(t, 2, 1, "310-385-0880");
			assertEquals(List.of("restaurant", "phone"), t.getColumnNames());
			assertEquals("Patina", t.getValueAt(3, 0));
			assertEquals("213-972-3331", t.getValueAt(3, 1));
			// the registration names the source the editor connected to
			editor.taskDescription.setText("t_karma dbeditor");
		});
		SwingUtilities.invokeAndWait(() -> {
			editor.editorShowRegistrationButton.doClick();
			String shown = "";
			for (Window w : Window.getWindows())
				if (w instanceof TextFrame && w.isShowing())
					shown = find((TextFrame) w, JTextArea.class).getText();
			// The source is written as type : database : host : port : user : password, separated
			// by " : ".
			assertTrue(shown.contains("(extractFromODBCSource\n                        \"MYSQL : karma : localhost : 3306 : root : root\"\n"), shown);
			SwingUtilities.getWindowAncestor(editor).dispose();
		});
		launcher.dispose();
	}
}
