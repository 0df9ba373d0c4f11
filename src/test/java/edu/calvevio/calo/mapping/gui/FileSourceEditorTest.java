/*
 * Drives PrimTLEditor the way a user does, on files written into a temporary folder. open() clicks
 * the source button while a side thread approves the file chooser once it shows; type() and
 * paste() fill cells on the event thread; the assertions then read the editor's table, combos and
 * buttons. The editor is built on the first open() or openEditor() of a test, and later open()
 * calls in the same test load another file into that same editor. Every window is disposed after
 * each test. Several tests read or write the source_model database through SemanticTypes.dbInfo.
 */
package edu.calvevio.calo.mapping.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import edu.calvevio.calo.util.TextFrame;
import io.github.spannm.jackcess.ColumnBuilder;
import io.github.spannm.jackcess.DataType;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.TableBuilder;

/**
 * The launcher and the file-source editor driven the way a user drives them: buttons, the file
 * chooser, typing into cells, the type combo. Needs the source_model database (source_model.dbInfo).
 */
@Timeout(180)
class FileSourceEditorTest {

	/**
	 * A fresh folder per test. people.csv and people.xls always get the same names, so writing a
	 * file again inside one test replaces the earlier one.
	 */
	@TempDir
	File dir;

	/**
	 * Null at the start of each test, because JUnit makes a new instance per test method. It is
	 * set by openEditor and shared by all the helpers below.
	 */
	PrimTLEditor editor;

	@AfterEach
	void closeWindows() throws Exception {
		// Also closes choosers, dialogs and text frames, so a later test's scan over
		// Frame.getFrames() or Window.getWindows() finds nothing left over.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void launcherButtonsOpenTheirEditors() throws Exception {
		StandalonePrimTL launcher = onEdt(() -> new StandalonePrimTL("PrimTL"));
		List<String> labels = new ArrayList<String>();
		// Each child is cast to JButton, so the content pane must hold only buttons; their order
		// is what the assertion below checks.
		for (Component c : launcher.getContentPane().getComponents())
			labels.add(((JButton) c).getText());
		assertEquals(List.of("Launch Semantic Mapper", "Launch EZ Builder", "Launch Semantic Mapper (Database)", "Launch Semantic Mapper (Web)"), labels);

		// Each entry is either the expected frame title or the simple class name of the first
		// component in the frame's content pane; the check below accepts either.
		String[] opened = { "PrimTLEditor", "Fetch EZ Builder", "DBServerPrimTLSourceMappingEditor", "WebSourcePrimTLSourceMappingEditor" };
		for (int i = 0; i < 4; i++) {
			JButton button = (JButton) launcher.getContentPane().getComponent(i);
			SwingUtilities.invokeAndWait(button::doClick);
			// Waits for the launch task that the click queued on the event thread, so the frame
			// exists before the search.
			SwingUtilities.invokeAndWait(() -> { }); // the launch itself is queued
			String name = opened[i];
			// Passes when any visible JFrame matches by title or by the class of its first content
			// component.
			assertTrue(onEdt(() -> {
				for (Frame f : Frame.getFrames()) {
					JFrame j = f instanceof JFrame && f.isVisible() ? (JFrame) f : null;
					if (j != null && (name.equals(j.getTitle()) || j.getContentPane().getComponentCount() > 0
							&& j.getContentPane().getComponent(0).getClass().getSimpleName().equals(name)))
						return true;
				}
				return false;
			}), name);
		}
	}

	@Test
	void excelButtonListsSheetsAndShowsTheChosenTable() throws Exception {
		open(sheets());
		// One radio button per table. Excel sheets are listed with a trailing $, as ODBC names
		// them.
		List<String> tables = onEdt(() -> {
			List<String> names = new ArrayList<String>();
			for (Component c : editor.tablePanel.getComponents())
				names.add(((JRadioButton) c).getText());
			return names;
		});
		assertEquals(List.of("Cities$", "People$"), tables);
		// Index 1 is People$, the sheet that has a data row.
		SwingUtilities.invokeAndWait(((JRadioButton) editor.tablePanel.getComponent(1))::doClick);
		assertTrue(editor.dataTable.isShowing());
		assertEquals("People$", editor.tableName);
		// allValues holds one list per column. People has one column with one row, so the result
		// is a single list holding Joe Smith.
		assertEquals(List.of(List.of("Joe Smith")), ODBCSourceInfo.allValues);
	}

	@Test
	void registrationButtonsFollowTheShownTable() throws Exception {
		// the description typed first, then a file of one table
		SwingUtilities.invokeAndWait(() -> openEditor().taskDescription.setText("Find People"));
		open(people(3));
		// Empties the event queue, so the later enabling of the buttons has run before they are
		// read.
		SwingUtilities.invokeAndWait(() -> { }); // the buttons are enabled later on the EDT
		assertTrue(editor.editorDoneButton.isEnabled() && editor.editorShowRegistrationButton.isEnabled());
		// another file: no table is shown until one of its sheets is picked
		open(sheets());
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(editor.editorDoneButton.isEnabled() || editor.editorShowRegistrationButton.isEnabled());
	}

	@Test
	void typingTwoValuesOfARowNamesTheColumnsAndSuggestsTypes() throws Exception {
		// people(3) gives Ann Smith/Los Angeles, Joe Smith/New York and Bob Smith/New York, each
		// with a phone number.
		open(people(3));
		type(2, 0, "Ann Smith");
		type(2, 1, "Los Angeles");
		// The table has four columns. Only the two that matched a source column get names; the
		// others stay empty strings.
		assertEquals(List.of("Name", "City", "", ""), editor.dataTable.sourceColumnNames);
		// the column is filled from the source in the order of its rows, the typed row first
		assertEquals("Ann Smith", editor.dataTable.getValueAt(2, 0));
		// Rows 2 to 4 follow the source order with the typed row first: Ann at row 2, Joe at row
		// 3, Bob at row 4.
		assertEquals("Bob Smith", editor.dataTable.getValueAt(4, 0));
		assertEquals("New York", editor.dataTable.getValueAt(4, 1));
		// Row 0 holds the column's type, and it must equal the first suggestion in the column's
		// type combo.
		JComboBox types = typeCombo(0);
		assertTrue(types.getItemCount() > 0);
		assertEquals(types.getItemAt(0), editor.dataTable.getValueAt(0, 0));
	}

	@Test
	void columnWithoutMatchStaysUnnamedAndTypesFollowTheirColumns() throws Exception {
		open(people(3));
		// "nobody" occurs in no source column, so column 0 stays unnamed.
		type(2, 0, "nobody");
		assertEquals("", editor.dataTable.sourceColumnNames.get(0));
		// Ann Smith names column 1 Name, and Los Angeles then names column 0 City, even though the
		// columns are in the reverse of the source order.
		type(2, 1, "Ann Smith");
		type(2, 0, "Los Angeles");
		assertEquals(List.of("City", "Name", "", ""), editor.dataTable.sourceColumnNames);
		SwingUtilities.invokeAndWait(() -> {
			// the user picks another of the suggested types
			typeCombo(1).addItem("PR-Phone");
			typeCombo(1).setSelectedItem("PR-Phone");
		});
		// Ticking column 1's box makes it an input. The outputs still list every named column as a
		// name and type pair in column order, and the inputs list only the ticked one.
		SwingUtilities.invokeAndWait(() -> editor.dataTable.allColumnsFromSource.get(1).setSelected(true));
		assertEquals(List.of(List.of("City", editor.dataTable.getValueAt(0, 0)), List.of("Name", "PR-Phone")), editor.dataTable.getOutputsAndType());
		assertEquals(List.of(List.of("Name", "PR-Phone")), editor.dataTable.getInputsAndType());
		// a later value that matches does not outweigh an earlier one that matches nothing
		type(2, 2, "nobody");
		type(3, 2, "(310) 555-1001");
		assertEquals("", editor.dataTable.sourceColumnNames.get(2));
	}

	@Test
	void pastedValuesOutOfSourceOrderOrRepeatedNameTheColumn() throws Exception {
		open(people(3));
		// Two lines paste into rows 2 and 3 as Bob then Ann, which is not the source order. The
		// remaining source value, Joe, then fills row 4.
		paste(2, 0, "Bob Smith\nAnn Smith");
		assertEquals(List.of("Bob Smith", "Ann Smith", "Joe Smith"), List.of(editor.dataTable.getValueAt(2, 0), editor.dataTable.getValueAt(3, 0), editor.dataTable.getValueAt(4, 0)));
		// Ann Smith is once in the source: the column is named, its data stays as pasted
		open(people(3));
		paste(2, 0, "Ann Smith\nAnn Smith");
		assertEquals("Name", editor.dataTable.sourceColumnNames.get(0));
		// Row 0 holds the type that the named column received.
		assertEquals("PR-Name", editor.dataTable.getValueAt(0, 0));
	}

	@Test
	void crossCheckPassesOverSourceRowsThatDisagreeWithTheNamedColumns() throws Exception {
		// the first Ann Smith has no city
		open(csv("Name,City\nAnn Smith,\nAnn Smith,Boston\n"));
		type(2, 1, "Boston");
		type(2, 0, "Ann Smith");
		assertEquals(List.of("Name", "City", "", ""), editor.dataTable.sourceColumnNames);
		// Ann Smith is in two columns; the city typed beside her is not hers, then Name is picked
		open(csv("Name,Alias,City\nAnn Smith,Ann Smith,Los Angeles\nJoe Smith,Joe,New York\n"));
		type(2, 0, "Ann Smith");
		type(2, 1, "New York");
		SwingUtilities.invokeAndWait(() -> ((JComboBox) ((DefaultCellEditor) editor.dataTable.columnNameEditors.get(0)).getComponent()).setSelectedItem("Name"));
		assertEquals(List.of("Name", "City", "", ""), editor.dataTable.sourceColumnNames);
		assertEquals("Ann Smith", editor.dataTable.getValueAt(2, 0));
	}

	@Test
	void numericFirstColumnLeavesTheOthersToMatch() throws Exception {
		// An Access 2000 file whose first column is numeric (Id). The typed name must still be
		// matched against the text column Name.
		File mdb = new File(dir, "people.mdb");
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, mdb)) {
			new TableBuilder("people").addColumn(new ColumnBuilder("Id", DataType.LONG)).addColumn(new ColumnBuilder("Name", DataType.TEXT))
					.toTable(db).addRow(1, "Ann Smith");
		}
		open(mdb);
		type(2, 0, "Ann Smith");
		assertEquals("Name", editor.dataTable.sourceColumnNames.get(0));
	}

	@Test
	void unreadablePatternsGiveTheFallbackType() throws Exception {
		// The pattern file does not exist, so the type falls back to PR-String.
		SwingUtilities.invokeAndWait(() -> openEditor().patternField.setText(new File(dir, "none.txt").getPath()));
		open(people(3));
		type(2, 0, "Ann Smith");
		assertEquals("PR-String", editor.dataTable.getValueAt(0, 0));
	}

	@Test
	void addedColumnKeepsTheAddedRowsInTheScrollableArea() throws Exception {
		// 24 rows make the table taller than its view. The edits go through SwingTestSupport
		// directly, because typing into the last column adds a column and ends the edit, which
		// leaves no cell editor to stop.
		open(people(24));
		SwingUtilities.invokeAndWait(() -> {
			// filling the last column adds one, which ends the edit
			SwingTestSupport.type(editor.dataTable, 2, 3, "Ann Smith");
			SwingTestSupport.type(editor.dataTable, 2, 4, "Los Angeles");
		});
		// The preferred height must cover every row, the added ones included, so the scroll pane
		// can reach them.
		assertTrue(editor.dataTable.getPreferredSize().height >= editor.dataTable.getRowCount() * editor.dataTable.getRowHeight());
	}

	@Test
	void pasteIntoTheTableFillsTheSelectedCell() throws Exception {
		open(people(3));
		type(2, 0, "Ann Smith");
		SwingUtilities.invokeAndWait(() -> {
			// The selection picks the target cell. importString gets the plain text and an HTML
			// form of the same value.
			editor.dataTable.changeSelection(2, 1, false, false);
			((TableTransferHandler) editor.dataTable.getTransferHandler()).importString(editor.dataTable, "Los Angeles", "<td>Los Angeles</td>");
		});
		assertEquals("City", editor.dataTable.sourceColumnNames.get(1));
		// getTextFieldForCell counts data rows only (table row minus 2), so index 0 is table row
		// 2.
		assertEquals("Los Angeles", editor.dataTable.getTextFieldForCell(0, 1).getText());
		// the typed cell's editor keeps its text (it is read back by the cross-check)
		assertEquals("Ann Smith", editor.dataTable.getTextFieldForCell(0, 0).getText());
	}

	@Test
	void newTypeNameStoresExamplesAndRetrainsTheModelTheTableReads() throws Exception {
		// The model records the type with a PR- prefix and hyphens in place of underscores:
		// t_editor_Person becomes PR-t-editor-Person.
		String type = "t_editor_Person";
		File model = new File(dir, "model.txt");
		// Works on a copy of the model resource in the temporary folder, because retraining writes
		// to the model file.
		Files.copy(new File(ResourceLoader.getResource("/edu/calvevio/semanticMapper/model/model-complex.txt").toURI()).toPath(), model.toPath());
		SwingUtilities.invokeAndWait(() -> openEditor().patternField.setText(model.toURI().toString()));
		open(people(24));
		// A direct connection to the source_model database, used to check the stored examples and
		// to clean up.
		Connection db = DriverManager.getConnection(ODBCSourceInfo.getConnectString(SemanticTypes.dbInfo));
		try {
			type(2, 0, "Ann Smith");
			SwingUtilities.invokeAndWait(() -> typeCombo(0).setSelectedItem(type));
			// Every one of the 24 names in people(24) ends in " Smith", so a count of 24 means the
			// whole column was stored under the new type's table.
			try (Statement s = db.createStatement(); ResultSet r = s.executeQuery("select count(*) from `" + type + "` where val like '% Smith'")) {
				r.next();
				assertEquals(24, r.getInt(1));
			}
			assertTrue(Files.readString(model.toPath()).contains("PR-t-editor-Person\n"));
			assertEquals("PR-t-editor-Person", editor.dataTable.getColumnType(0).get(0));
		} finally {
			// Removes the type's table and its row in types, so the next run can create the type
			// again.
			try (Statement s = db.createStatement()) {
				s.execute("drop table if exists `" + type + "`");
				s.execute("delete from types where name = '" + type + "'");
			}
			db.close();
		}
	}

	@Test
	void showRegistrationAndRegisterTask() throws Exception {
		File tasks = new File(dir, "tasks");
		System.setProperty("itl.taskDir", tasks.getPath());
		open(people(3));
		type(2, 0, "Ann Smith");
		type(2, 1, "Los Angeles");
		SwingUtilities.invokeAndWait(() -> {
			editor.taskDescription.setText("Find People");
			editor.dataTable.allColumnsFromSource.get(0).setSelected(true);
		});
		SwingUtilities.invokeAndWait(() -> { }); // the buttons are enabled later on the EDT
		SwingUtilities.invokeAndWait(editor.editorShowRegistrationButton::doClick);
		String shown = onEdt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof TextFrame && f.isVisible())
					return f.getTitle() + "\n" + SwingTestSupport.find(f, JTextArea.class).getText();
			return "";
		});
		// The task name is the description with spaces turned into underscores: "Find People"
		// becomes Find_People.
		assertTrue(shown.startsWith("Task Registration Information\nImport:\nimportfrom: task_manager.action Find_People\n"), shown);
		assertTrue(shown.contains("(extractFromODBCSource\n                        \"" + new File(dir, "people.csv").getPath() + "\"\n"), shown);
		// The ticked Name column shows up as the input +$Name, and the results come back in
		// -$resultSet.
		assertTrue(shown.contains("{defaction (Find_People +$Name -$resultSet)"), shown);

		// clickAndCloseDialog returns the message of the dialog that the button opens.
		assertEquals("Registration and deployment succeeded", clickAndCloseDialog(editor.editorDoneButton));
		assertTrue(Files.readString(new File(tasks, "Find_People.spark").toPath()).contains("{defprocedure _Find_People_procedure"));
		// the host refuses a task whose text does not parse: an unclosed quote in the description
		SwingUtilities.invokeAndWait(() -> editor.taskDescription.setText("Find \"People"));
		assertEquals("Registration failed", clickAndCloseDialog(editor.editorDoneButton));
		assertFalse(new File(tasks, "Find_\"People.spark").exists());
	}

	// ------------------------------------------------------------------ driving the editor

	private PrimTLEditor openEditor() {
		// Only agentRunnerURL is passed; the host name uses the reserved .invalid domain.
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("agentRunnerURL", "http://runner.invalid/agent/runner");
		JFrame top = new JFrame();
		editor = new PrimTLEditor(PrimTLSourceMappingEditor.ALL, properties, top);
		top.getContentPane().add(editor);
		top.pack();
		top.setVisible(true);
		return editor;
	}

	/** [Excel], then the file picked in the chooser. */
	private void open(File file) throws Exception {
		// Builds the editor on the event thread the first time a test opens a file.
		if (editor == null)
			SwingUtilities.invokeAndWait(this::openEditor);
		// The chooser is modal, so the doClick below blocks inside the chooser's dialog loop. This
		// side thread spins until the chooser is showing and then queues the selection and
		// approval, which that loop runs.
		new Thread(() -> {
			while (!editor.odbcSourceChooser.isShowing())
				Thread.onSpinWait();
			SwingUtilities.invokeLater(() -> {
				editor.odbcSourceChooser.setSelectedFile(file);
				editor.odbcSourceChooser.approveSelection();
			});
		}).start();
		// Returns only once the chooser has closed and the button's handling is finished.
		SwingUtilities.invokeAndWait(editor.odbcSourceButton::doClick);
	}

	/** Types a value into a cell and presses Enter. */
	private void type(int row, int column, String value) throws Exception {
		// Stopping the cell editor commits the value after SwingTestSupport.type has posted Enter.
		SwingUtilities.invokeAndWait(() -> {
			SwingTestSupport.type(editor.dataTable, row, column, value);
			editor.dataTable.getCellEditor().stopCellEditing();
		});
	}

	/** Pastes text into a cell, as the table's paste does. */
	private void paste(int row, int column, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Passes the same text as both the plain and the HTML form, and goes through the
			// table's own transfer handler, as the paste action does.
			editor.dataTable.changeSelection(row, column, false, false);
			((TableTransferHandler) editor.dataTable.getTransferHandler()).importString(editor.dataTable, text, text);
		});
	}

	private JComboBox typeCombo(int column) {
		// dataTypeEditors holds one cell editor per column; its component is the combo of
		// suggested types.
		return (JComboBox) ((DefaultCellEditor) editor.dataTable.dataTypeEditors.get(column)).getComponent();
	}

	/** Clicks the button and closes the message dialog it shows; returns the dialog's message. */
	private static String clickAndCloseDialog(JButton button) throws Exception {
		// A one-element array lets the side thread hand the message back; the thread spins until
		// it has found a dialog.
		String[] message = { null };
		new Thread(() -> {
			while (message[0] == null) {
				Thread.onSpinWait();
				try {
					// The scan runs on the event thread. Because the click opens a modal dialog,
					// the scan executes inside that dialog's loop while it is showing, and it
					// reads the JOptionPane, which is the first component of the dialog's content
					// pane.
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing()) {
								message[0] = String.valueOf(((javax.swing.JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
								w.dispose();
							}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		SwingUtilities.invokeAndWait(button::doClick);
		// Read after doClick returns, which happens only once the dialog has been disposed.
		return message[0];
	}

	/** people.xls: the sheets Cities (no rows) and People (Joe Smith) */
	private File sheets() throws Exception {
		File xls = new File(dir, "people.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
			// Cities has a header row and nothing else; People has a header and one row, Joe
			// Smith.
			wb.createSheet("Cities").createRow(0).createCell(0).setCellValue("City");
			wb.createSheet("People").createRow(0).createCell(0).setCellValue("Name");
			wb.getSheet("People").createRow(1).createCell(0).setCellValue("Joe Smith");
			wb.write(out);
		}
		return xls;
	}

	/** people.csv: Ann Smith in Los Angeles, then Joe, Bob, P3, P4 ... Smith in New York. */
	private File people(int rows) throws Exception {
		StringBuilder csv = new StringBuilder("Name,City,Phone\n");
		// Rows 0 to 2 are Ann, Joe and Bob; from row 3 on the names are P3, P4 and so on. Only row
		// 0 is in Los Angeles. Phones run from (310) 555-1000 by row, so row 3 is P3 Smith, New
		// York, (310) 555-1003.
		for (int i = 0; i < rows; i++)
			csv.append(i < 3 ? new String[] { "Ann", "Joe", "Bob" }[i] : "P" + i).append(" Smith,")
					.append(i == 0 ? "Los Angeles" : "New York").append(",(310) 555-").append(1000 + i).append("\n");
		return csv(csv.toString());
	}

	private File csv(String text) throws Exception {
		File file = new File(dir, "people.csv");
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * Runs the callable on the event thread and returns its result. A checked exception is wrapped
	 * in a RuntimeException, which invokeAndWait reports as an InvocationTargetException.
	 */
	private static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] result = { null };
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
