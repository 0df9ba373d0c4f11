/*
 * Shows a table of values in a window, with a subject line above it and, below it, the column name
 * and full text of the selected cell. Data comes in through either setDataVector, which passes it
 * to the model the constructor installs. Row and column selection changes both call
 * changeSelection to refresh the cell display. The close button, Enter as the frame's default
 * button and Enter inside the table all only hide the frame, so it can be shown again with new
 * data.
 */
package edu.calvevio.calo.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 *
 * "Show me the data!" Pops up a table of values in a window.
 */
public class TableViewFrame extends JFrame {

    private JLabel subjectline;
    private JButton closeButton;
    private JLabel chosenCellHeader;
    private JTextField chosenCell;
    private JTable theTable;

    public TableViewFrame() {
	this("", "Close");
    }


    public TableViewFrame(String subject) {
	this(subject, "Close");
    }


    public TableViewFrame(String subject, String closeButtonText) {
        closeButton = new JButton(closeButtonText);
        closeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    closeTableViewFrame(evt);
		}
	    });
	
	// The first row...
	subjectline = new JLabel (subject);
	// A single space rather than an empty string keeps the header label one line tall before
	// anything is selected, so the layout does not shift when a cell is picked.
	chosenCellHeader = new JLabel(" ");

	chosenCell = new JTextField();
	chosenCell.setEditable(false);
	chosenCell.setHorizontalAlignment(JTextField.LEADING);

	// Set up the frame
	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        getRootPane().setDefaultButton(closeButton);

        // Rows 1, 3, 5, 7 and 9 hold the subject, the table, the column header, the cell text and
        // the buttons. The other rows are gaps, and only the table row grows.
        FormLayout layout = new FormLayout("fill:d:grow",
			 		   "p, 4dlu, fill:d:grow, 4dlu, p, 2dlu, p, 4dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);

	ReadOnlyTableModel model = new ReadOnlyTableModel ();

	theTable = new JTable (model);
	// Columns keep their own widths, and the scroll pane scrolls sideways instead of squeezing
	// them to fit.
	theTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	theTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	theTable.setGridColor(Color.LIGHT_GRAY);
	theTable.setShowGrid(true);

	ListSelectionListener chosenCellSetter =
	    new ListSelectionListener() {
		    public void valueChanged (
			ListSelectionEvent evt)
		    {
			changeSelection(evt);
		    }
		};
	// Listening on both the row and the column selection models means a move to another column in
	// the same row also updates the cell display.
	theTable.getSelectionModel().addListSelectionListener(chosenCellSetter);
	theTable.getColumnModel().getSelectionModel().addListSelectionListener(chosenCellSetter);

	// This binding for the focused table is looked up before the table's own Enter handling, so
	// Enter hides the frame instead of moving to the next row.
	theTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "closeHelp");
        theTable.getActionMap().put("closeHelp", new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
			actionHidePerformed(e);
		    }
		});

	JScrollPane scrollPane = new JScrollPane(theTable);
	

        JComponent buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
	CellConstraints cc = new CellConstraints();
	
	builder.setDefaultDialogBorder();
	builder.add(subjectline, cc.xy(1,1));
	builder.add(scrollPane, cc.xy(1,3));
	builder.add(chosenCellHeader, cc.xy(1,5));
	builder.add(chosenCell, cc.xy(1,7));
	builder.add(buttonBar, cc.xy(1,9));
	
	getContentPane().add(builder.getPanel());
	pack();
    }


    private void closeTableViewFrame(ActionEvent evt) {
	setVisible(false);
    }


    private void changeSelection (ListSelectionEvent evt) {
	// Ignore extra messages.
	if (evt.getValueIsAdjusting()) return;

	// Either index is -1 when nothing is selected, and that case clears the display.
	int col = theTable.getSelectedColumn();
	int row = theTable.getSelectedRow();
	if (col != -1 && row != -1) {
	    String name = theTable.getColumnName(col);
	    Object value = theTable.getValueAt(row, col);
	    chosenCellHeader.setText(name != null ? name : " ");
	    chosenCell.setText(value != null ? value.toString() : "");
	    // Puts the caret at the start, so a value longer than the field shows from its beginning.
	    chosenCell.setCaretPosition(0);
	} else {
	    chosenCellHeader.setText(" ");
	    chosenCell.setText("");
	}
    }


    public TableModel getModel() {
        return theTable.getModel();
    }


    public JTable getTable () {
	return theTable;
    }


    /**
     * The cast holds only while the table still uses the model the constructor created; the Vector
     * overload below depends on the same model.
     */
    public void setDataVector (Object[][] data, Object[] columnNames) {
        ((ReadOnlyTableModel) theTable.getModel()).setDataVector(data, columnNames);
    }
    
    public void setDataVector (Vector data, Vector columnNames) {
		((ReadOnlyTableModel) theTable.getModel()).setDataVector(data, columnNames);
    }

    

    /**
     * Bound to Enter in the table; it hides the frame just as the close button does.
     */
    void actionHidePerformed (ActionEvent e) {
	setVisible(false);
    }

}
