package edu.calvevio.diesel;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only view of tuples (the linked relation's rows in the Integrate tab), one row per tuple.
 */
public class DisplayTable extends JScrollPane {
	
	public DisplayTable(Vector<Vector<String>> rows, Vector<String> cols) {
		super(new JTable(new DefaultTableModel(rows, cols) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		}));
		setPreferredSize(new Dimension(540, 120));
	}
}
