/*
 * Builds a small Access database with the UCanAccess JDBC driver, opens the Diesel editor, and
 * imports the file through the extraction panel's Excel button. The button opens a modal file
 * chooser, and its click does not return until the chooser closes. A helper thread therefore waits
 * for the chooser to appear and picks the file from outside it. Once the table is loaded, examples
 * typed into grid row 2 must give the column names and put the other record in row 3.
 */
package edu.calvevio.calo.mapping.gui.karma;

import static org.junit.jupiter.api.Assertions.*;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.type;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.diesel.DieselEditor;

/** The Diesel editor's Import > Excel: an Access file chosen, its table typed into by example. */
@Timeout(120)
class ExtractionPanelTest {

	@Test
	void importsAnAccessFile(@TempDir Path dir) throws Exception {
		Path mdb = dir.resolve("people.mdb");
		// newDatabaseVersion makes the driver create a new file in the temporary directory; the
		// connection and statement are closed before the editor opens it.
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + mdb + ";newDatabaseVersion=V2000");
				Statement s = c.createStatement()) {
			s.execute("create table [People] ([Name] VARCHAR(50), [City] VARCHAR(50))");
			s.execute("insert into [People] values ('Joe Smith', 'New York')");
			s.execute("insert into [People] values ('Ann Lee', 'Los Angeles')");
		}
		JFrame frame = new JFrame();
		DieselEditor[] editor = new DieselEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new DieselEditor(frame);
			frame.getContentPane().add(editor[0]);
			frame.setVisible(true);
		});
		ExtractionPanel panel = find(editor[0], ExtractionPanel.class);
		// the file chooser is modal: choose the file from outside it
		Thread choose = new Thread(() -> {
			// Polls every 100 ms for at most 100 tries, about ten seconds; if the chooser never
			// shows, the selection is still posted and the test fails later.
			for (int i = 0; i < 100 && !panel.odbcSourceChooser.isShowing(); i++)
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			// The selection runs on the event thread, which the modal chooser keeps dispatching
			// while it is open.
			SwingUtilities.invokeLater(() -> {
				panel.odbcSourceChooser.setSelectedFile(mdb.toFile());
				panel.odbcSourceChooser.approveSelection();
			});
		});
		choose.start();
		// invokeAndWait blocks here until the chooser is approved and the click returns; join then
		// waits for the helper thread to end.
		SwingUtilities.invokeAndWait(() -> panel.excel.doClick());
		choose.join();
		SwingUtilities.invokeAndWait(() -> {
			CaloTable t = find(editor[0], CaloTable.class);
			type(t, 2, 0, "Ann Lee");
			type(t, 2, 1, "Los Angeles");
			assertEquals(List.of("Name", "City"), t.getColumnNames());
			assertEquals(List.of("Joe Smith", "New York"), List.of(t.getValueAt(3, 0), t.getValueAt(3, 1)));
			frame.dispose();
		});
	}
}
