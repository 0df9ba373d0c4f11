/*
 * Provides a Swing "Table" menu that loads and saves the contents of a CaloTable grid to database
 * tables over a connection opened from dbInfo at construction. initPanel builds the Load, Save,
 * Save As and Clear items plus two small frames for typing a table name, and every item and button
 * routes to actionPerformed by its action command. Saving validates the grid, issues a create
 * statement whose column types come from a resource bundle, then inserts each non-blank row
 * through one prepared statement; overwriting drops the table first. Loading reads names and
 * values in MySQL form and fills the grid column by column.
 */
package edu.calvevio.calo.mapping.gui.karma;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.ODBCSourceInfo;
import edu.calvevio.diesel.IntegrationPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TableMenu extends JMenu implements ActionListener {
	WidgetFactory wf = new WidgetFactory();
	CaloTable dataTable;
	/**
	 * Its starting text equals the sentinel in tableName, so accepting the save frame without
	 * editing keeps Save prompting for a name.
	 */
	public JTextField tableNameField = new JTextField("default_table_name", 20);
	public JTextField tableNameLoad = new JTextField("events1", 20);
	
	JFrame popup = new JFrame("Save Table");
	JFrame loadPopup = new JFrame("Load Table");
	
	public int tableId = 0;
	String tableName = "default_table_name";
	Connection conn;
	String dbInfo;
	/**
	 * Maps semantic type names to SQL column types; getDbType falls back to VARCHAR(200) for any
	 * type the bundle lacks.
	 */
	protected static ResourceBundle resource =
        ResourceBundle.getBundle("edu/calvevio/calo/mapping/gui/resources/types_mapping");

	public TableMenu(CaloTable dataTable, String dbInfo) {
		this.dataTable = dataTable;
		this.dbInfo = dbInfo;
		if (conn == null) {
			conn = ODBCSourceInfo.connect(dbInfo);		
		}
		initPanel();
	}
	
	/**
	 * Only connects; the menu items and name frames are not built unless initPanel is called
	 * separately.
	 */
	public TableMenu(CaloTable dataTable, String dbInfo, boolean forSaving) {
		this.dataTable = dataTable;
		this.dbInfo = dbInfo;
		if (conn == null) {
			conn = ODBCSourceInfo.connect(dbInfo);		
		}
	}
	
	public void setDataTable(CaloTable dataTable) {
		this.dataTable = dataTable;
	}

	public void initPanel() {
		setText("Table");
		JMenuItem menuItem = new JMenuItem("Load");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("Load");
		add(menuItem);

		menuItem = new JMenuItem("Save");
		menuItem.setActionCommand("Save");
		menuItem.addActionListener(this);
		add(menuItem);
		
		menuItem = new JMenuItem("Save As");
		menuItem.setActionCommand("Save As");
		menuItem.addActionListener(this);
		add(menuItem);
		
		addSeparator();
		
		menuItem = new JMenuItem("Clear");
		menuItem.setActionCommand("Clear");
		menuItem.addActionListener(this);
		add(menuItem);
	
		//******** Save Popup
		JPanel p1 = new JPanel();
		p1.add(new JLabel("Table Name:"));
		tableNameField.setEditable(true);
		p1.add(tableNameField);

		JPanel p2 = new JPanel();
		JButton okB = wf.createButton("OK");
		okB.setActionCommand("saveOK");
		okB.addActionListener(this);

		JButton cancelB = wf.createButton("Cancel");
		cancelB.setActionCommand("saveCancel");
		cancelB.addActionListener(this);

		p2.add(okB);
		p2.add(cancelB);

		JPanel popupP = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		popupP.add(p1, c);

		c.gridx = 0;
		c.gridy = 1;
		popupP.add(p2, c);
		popup.getContentPane().add(popupP);
		popup.pack();

		//*********** Load popup
		JPanel p11 = new JPanel();
		p11.add(new JLabel("Table Name:"));
		tableNameLoad.setEditable(true);
		p11.add(tableNameLoad);

		JPanel p21 = new JPanel();
		JButton okB1 = wf.createButton("OK");
		okB1.setActionCommand("loadOK");
		okB1.addActionListener(this);

		JButton cancelB1 = wf.createButton("Cancel");
		cancelB1.setActionCommand("loadCancel");
		cancelB1.addActionListener(this);

		p21.add(okB1);
		p21.add(cancelB1);

		JPanel popupP1 = new JPanel(new GridBagLayout());

		// The same constraints object from the save frame is reused, so gridx and gridy are set
		// again for each cell.
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		popupP1.add(p11, c);

		c.gridx = 0;
		c.gridy = 1;
		popupP1.add(p21, c);
		loadPopup.getContentPane().add(popupP1);
		loadPopup.pack();
	}

	public void actionPerformed(ActionEvent e) {
		String actionC = e.getActionCommand();
		if (actionC.equals("Save")) {
			System.out.println("SAVE...........");
			// The sentinel name means nothing has been saved yet, so the user is asked for a name
			// instead of confirming an overwrite.
			if (tableName.equals("default_table_name")) {
				popup.setVisible(true);
				popup.setLocation(50, 50);
			} else {
				int option = JOptionPane.showConfirmDialog(null, "Save in table " + tableName + "?", "Save Table", JOptionPane.OK_CANCEL_OPTION);
				System.out.println("option=" + option);
				if (option == JOptionPane.OK_OPTION)
					overwriteTable(tableName);
			} 
		} else if (actionC.equals("Save As")) {
			System.out.println("SAVE as...........");
			popup.setVisible(true);
			popup.setLocation(50, 50);
		} else if (actionC.equals("Clear")) {
			System.out.println("Clear table...........");
			// Resets the integration state and shows the grid as an extraction, the same reset
			// that a successful load does before filling.
			IntegrationPanel.firstRelation = true;
			dataTable.clearTable();
			dataTable.setDataInTable(CaloTable.EXTRACT);
		} else if (actionC.equals("saveOK")) {
			// Stored before saving, so a later plain Save offers this name for overwriting.
			tableName = tableNameField.getText();
			if (tableName.length() < 1)
				return;
			if (tableExists(tableName)) {
				// table exists
				int option = JOptionPane.showConfirmDialog(null, "Table already exists. Do you want to replace it?", "Table exists", JOptionPane.YES_NO_OPTION);
				System.out.println("option=" + option);
				// On No the frame stays open so another name can be typed.
				if (option == JOptionPane.YES_OPTION) {
					overwriteTable(tableName);
					popup.setVisible(false);
				}
			} else {
				saveTable(tableName);
				popup.setVisible(false);
			}
			
		} else if (actionC.equals("saveCancel")) {
			System.out.println("visible ... false");
			popup.setVisible(false);
		} else if (actionC.equals("Load")) {
			loadPopup.setVisible(true);
			loadPopup.setLocation(50, 50);
		} else if (actionC.equals("loadOK")) {
			String loadT = tableNameLoad.getText();
			if (loadT.length() < 1)
				return;
			if (tableExists(loadT)) {
				IntegrationPanel.firstRelation = true;
				dataTable.clearTable();
				// Position i of columnNames must match position i of vals, since each entry of
				// vals is filled into grid column i.
				String[] columnNames = ODBCSourceInfo.getColumnNames(loadT, conn, "MYSQL");
				
				ArrayList<ArrayList<String>> vals = ODBCSourceInfo.getAllData("MYSQL", conn, loadT);
				for (int i=0; i<vals.size(); i++) {
					Vector<String> colNames = new Vector<String>();
					colNames.add(columnNames[i]);
					ArrayList<String> colVals = vals.get(i);
					
					dataTable.setColumnName(colNames, i);
					dataTable.setValuesForColumn(colVals, i);
					Vector<String> type = dataTable.getColumnType(i);
					dataTable.setColumnType(type, i);
				}
				dataTable.setDataInTable(CaloTable.LOAD);
				
				loadPopup.setVisible(false);
				
			} else {
				JOptionPane.showMessageDialog(null, "Table does not exists.", "Table does not exists", JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (actionC.equals("loadCancel")) {
			loadPopup.setVisible(false);
		}
	}

	public boolean overwriteTable(String tName) {
		// the old table stays while the grid cannot be saved
		if (!validateTable(tName))
			return false;
		// Runs only after validateTable passed, and saveTable then validates again before creating
		// the table.
		String q = "drop table " + quoteIdentifier(tName) ;
		ODBCSourceInfo.execute(conn, q);
		return saveTable(tName);
	}


	boolean tableExists(String t) {
		Vector<String> tn = ODBCSourceInfo.getTableNames(dbInfo, conn, true);
		System.out.println("tableNames " + tn);
		// Exact, case-sensitive match against the names the connection reports, so a name that
		// differs only in case is treated as new.
		if (tn.contains(t))
			return true;
		return false;
	}

	public boolean validateTable(String tName) {
		boolean goodToGo = true;

		ArrayList<String> colNames = dataTable.getColumnNames();

		// Only the space character is checked, and when it is found the column headers are not
		// checked, so at most one message appears.
		if (tName.indexOf(" ") != -1) {
			JOptionPane.showMessageDialog(null, "Table name cannot have spaces.",
					"", JOptionPane.INFORMATION_MESSAGE);
			revalidate();
			goodToGo = false;
		} else {
			// check for undefined column names
			System.out.println("columnNames " + colNames);
			// These header texts mark columns whose name was never chosen.
			if (colNames.contains("Column Name") || colNames.contains("Select Column Name")) {
				JOptionPane.showMessageDialog(null, "Please define all column names.",
						"", JOptionPane.INFORMATION_MESSAGE);
				revalidate();
				goodToGo = false;
			}
		}
		return goodToGo;
	}
	
	
	
	public boolean saveTable(String tName) {

		boolean goodToGo = validateTable(tName);
		
		ArrayList<String> colNames = dataTable.getColumnNames();

		ArrayList<String> colTypes = dataTable.getColumnTypes();

		if (goodToGo) {
			String createQ = "create table " + quoteIdentifier(tName) + "(";
			String semType, dbType;
			// For example, a column "first-name" whose type is missing from the bundle becomes
			// `first_name` VARCHAR(200).
			for (int i=0; i < colNames.size(); i++) {
				semType = colTypes.get(i);
				dbType = getDbType(semType);
				if (i > 0) {
					createQ += ",";
				}
				createQ += prepareColumnName(colNames.get(i)) + " " + dbType;
			}
			createQ += ")";
			System.out.println("createQ " + createQ);
			ODBCSourceInfo.execute(conn, createQ);

			int rows = dataTable.getRowCount();
			// in column order, the order of the names and types above
			ArrayList<String> cols = new ArrayList<String>(dataTable.getColumnHasData());
			// Indices arrive as strings; sorting by numeric value puts "2" before "10", where text
			// order would not.
			cols.sort(Comparator.comparing(Integer::valueOf));

			String insertQ = "insert into " + quoteIdentifier(tName) + "(";
			int colNumber;
			String value;

			// column list of the insert statement
			for (int i=0; i < colNames.size(); i++) {
				if (i > 0) insertQ += ",";
				insertQ += prepareColumnName(colNames.get(i));
			}
			insertQ += ") values(";
			// One placeholder per data-bearing column, so the statement only works when
			// cols.size() equals colNames.size().
			for (int c=0; c<cols.size(); c++) {
				if (c > 0) insertQ += ",";
				insertQ += "?";
			}
			insertQ += ")";
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement(insertQ);
				// for each row r=2 (3. row) -> skip first 2 rows always
				for (int r = 2; r < rows; r++) {

					// A row is inserted only if at least one cell has non-blank text; fully blank
					// rows are skipped.
					boolean emptyRow = true;
					for (int c=0; c<cols.size(); c++) {
						colNumber = Integer.valueOf(cols.get(c));
						value = (String)dataTable.getValueAt(r, colNumber);
						// Types are taken by position c in the sorted list, which lines up with
						// the grid columns only when that list covers every column.
						semType = colTypes.get(c);
						dbType = getDbType(semType);
						
						if (!value.trim().equals("")) {
							emptyRow = false;
						}
						// Blank text in a VARCHAR(200) column is stored as an empty string; in any
						// other type it becomes SQL NULL.
						if (dbType.equals("VARCHAR(200)") || !value.trim().equals("")) {
							ps.setString(c + 1, value);
						} else {
							ps.setNull(c + 1, Types.NULL);
						}
					}
					if (!emptyRow) {
						// A failing row is reported and the loop goes on, so the remaining rows
						// are still tried and a single message is shown afterwards.
						try {
							ps.executeUpdate();
						} catch (SQLException ex) {
							ex.printStackTrace();
							goodToGo = false;
						}
					}
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				goodToGo = false;
			} finally {
				// The statement is closed whether or not the rows succeeded.
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				}
			}
			System.out.println("Save table DONE.");
			if (!goodToGo)
				JOptionPane.showMessageDialog(null, "Some rows could not be saved.",
						"", JOptionPane.INFORMATION_MESSAGE);
			revalidate();
		}
		return goodToGo;
	}

	String getDbType(String semType) {
        String dbType = "VARCHAR(200)";
        try {
            // A missing key raises MissingResourceException, which leaves the default in place.
            dbType = resource.getString(semType);       
        } catch(MissingResourceException e) {
        }
        return dbType;
	}
	
	/**
	 * Collects, for each type other than "PR-String", the distinct attribute names stored for it
	 * in the _att_type table.
	 */
	public Vector<String> getColumnNamesFromDb(Vector<String> types) {
		Vector<String> columnNames = new Vector<String>();
		
		for (int i=0; i<types.size(); i++) {
			String type = types.get(i);
			if (type.equals("PR-String"))
				continue;
			
			String query = "select distinct attribute from _att_type where type='" + type + "'";
			String availableNames = ODBCSourceInfo.executeQuery(conn, query);
			
			// The query result is read as one line per name; each line is trimmed and its last
			// character dropped, so a line `name"` yields name.
			StringTokenizer st = new StringTokenizer(availableNames, "\n");
			while (st.hasMoreTokens()) {
				String colName = st.nextToken().trim();
				// get rid of " at the end
				colName = colName.substring(0, colName.length()-1);
				columnNames.add(colName);
			}
		}
		return columnNames;
	}
	
	
	/**
	 * For example, "first-name" becomes `first_name`.
	 */
	public String prepareColumnName(String name) {
		String s = name.replace('-', '_');
		s = quoteIdentifier(s);
		return s;
	}

	private String quoteIdentifier(String name) {
		// A backquote inside the name is doubled so it cannot end the identifier: a`b becomes
		// `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}
	
	/**
	 * Doubles every single quote, so O'Neil becomes O''Neil; null input returns null.
	 */
	String escapeQuote(String in){
		if(in == null){
			return null;
		}
		
		int subend = in.indexOf('\''); 
		StringBuffer output = new StringBuffer();
		// Each pass copies the text before the next quote, appends the doubled quote and continues
		// with the rest after it.
		while(subend >= 0){
			output.append(in.substring(0, subend));
			output.append("''");
			in = in.substring(subend+1);
			subend = in.indexOf('\'');
		}
		output.append(in);
		return output.toString();
	}
}
