/*
 * Drives the web-source editor's Data Cleaning tab on the Swing event thread. Values are put into
 * the editor's data grid, a column is picked in the panel, and a corrected value is typed into the
 * cleaning table's third column. The rule learned from it is then checked in that table and, once
 * the user's result is chosen, in the grid. The type helper stands for a user editing a cell and
 * pressing Enter, which every learning step depends on. Each test builds and disposes its own
 * frame, so the tests share no state.
 */
package edu.calvevio.calo.mapping.gui.karma;

import static org.junit.jupiter.api.Assertions.*;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.findAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import edu.calvevio.calo.mapping.gui.WebCaloTable;
import edu.calvevio.calo.mapping.gui.WebSourcePrimTLSourceMappingEditor;

/** W4: the web editor's Data Cleaning tab learns a rule from one corrected value. */
@Timeout(120)
class DataCleaningPanelTest {

	/**
	 * Starts an edit in column 2, the column of user examples, then fires the field's action
	 * listeners as Enter would. The edit must be started first, because JTable only returns an
	 * editor component while a cell is being edited.
	 */
	static void type(DataCleaningTable t, int row, String value) {
		t.editCellAt(row, 2);
		JTextField field = (JTextField) t.getEditorComponent();
		field.setText(value);
		field.postActionEvent();
	}

	/** the web-source editor, as the launcher opens it, in the frame */
	static WebSourcePrimTLSourceMappingEditor editorIn(JFrame frame) {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("patternFilename", "model-complex.txt");
		WebSourcePrimTLSourceMappingEditor editor = new WebSourcePrimTLSourceMappingEditor(properties, frame);
		frame.getContentPane().add(editor);
		return editor;
	}

	@Test
	void correctedValueCleansTheWholeColumn() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			WebSourcePrimTLSourceMappingEditor editor = editorIn(frame);
			frame.pack();
			frame.setVisible(true);
			WebCaloTable data = find(editor, WebCaloTable.class);
			// Values start at row 2 of the grid, so after column 1 is filled, row 2 holds
			// "Wolfgang Puck", which the later assertions read back.
			data.setValuesForColumn(new ArrayList<String>(List.of("Spago", "Chinois", "Patina")), 0, 2);
			data.setValuesForColumn(new ArrayList<String>(List.of("Wolfgang Puck", "W. Puck", "Joachim Splichal")), 1, 2);

			// The cast holds only while the Data Cleaning panel is the first tab of the first
			// tabbed pane found in the editor.
			DataCleaningPanel panel = (DataCleaningPanel) find(editor, JTabbedPane.class).getComponentAt(0);
			// a result choice before any column changes nothing
			panel.chooseSuggest.doClick();
			assertEquals("Wolfgang Puck", data.getValueAt(2, 1));
			// the panel shows the table of the column picked last
			panel.colNames.setSelectedItem("Column 0");
			panel.colNames.setSelectedItem("Column 1");
			DataCleaningTable cleaning = panel.cleaningTable;
			assertEquals(List.of(cleaning), findAll(editor, DataCleaningTable.class, t -> true));
			assertEquals("Wolfgang Puck", cleaning.getValueAt(2, 0));
			// Enter in an extracted or a suggested value learns nothing
			for (int c = 0; c < 2; c++) {
				// Each cell is opened and ended with Enter but left unchanged; if either column
				// learned from this, the later assertions would see changed values.
				cleaning.editCellAt(2, c);
				((JTextField) cleaning.getEditorComponent()).postActionEvent();
			}

			// Worked example: "Wolfgang Puck" becoming "Puck, Wolfgang" swaps the two parts around
			// a comma, so "W. Puck" gives "Puck, W." and "Joachim Splichal" gives "Splichal,
			// Joachim".
			type(cleaning, 2, "Puck, Wolfgang");
			assertEquals(List.of("Puck, Wolfgang", "Puck, W.", "Splichal, Joachim"), cleaning.getValuesForColumn(2).subList(0, 3));
			// an example that fits no rule changes nothing
			type(cleaning, 3, "Wolf");
			assertEquals(List.of("Puck, Wolfgang", "Puck, W.", "Splichal, Joachim"), cleaning.getValuesForColumn(2).subList(0, 3));

			// Choosing the user's result copies the cleaned values into grid column 1, rows 2 to
			// 4, while column 0 keeps "Spago".
			panel.chooseUser.doClick();
			assertEquals(List.of("Puck, Wolfgang", "Puck, W.", "Splichal, Joachim"), data.getValuesForColumn(1, 2).subList(0, 3));
			assertEquals("Spago", data.getValueAt(2, 0));
			frame.dispose();
		});
	}

	@Test
	void anEmptyValueNeitherBreaksNorTeachesARule() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			WebSourcePrimTLSourceMappingEditor editor = editorIn(frame);
			// The middle value is empty, so row 3 of the cleaning table holds an empty extracted
			// value.
			find(editor, WebCaloTable.class).setValuesForColumn(new ArrayList<String>(List.of("oakland", "", "portland")), 0, 2);
			DataCleaningPanel panel = (DataCleaningPanel) find(editor, JTabbedPane.class).getComponentAt(0);
			panel.colNames.setSelectedItem("Column 0");
			// An example typed against the empty value leaves row 2's user cell at its blank " ",
			// so no rule was learned from it.
			type(panel.cleaningTable, 3, "unknown");
			assertEquals(" ", panel.cleaningTable.getValueAt(2, 2));
			// A capitalised example then cleans every value, and the empty one stays empty instead
			// of failing.
			type(panel.cleaningTable, 2, "Oakland");
			assertEquals(List.of("Oakland", "", "Portland"), panel.cleaningTable.getValuesForColumn(2).subList(0, 3));
			frame.dispose();
		});
	}
}
