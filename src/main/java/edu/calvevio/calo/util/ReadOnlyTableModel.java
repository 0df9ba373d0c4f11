package edu.calvevio.calo.util;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells cannot be edited; TableViewFrame shows its data through it.
 */
public class ReadOnlyTableModel extends DefaultTableModel {

    public boolean isCellEditable (int row, int column) {
	return false;
    }

}
