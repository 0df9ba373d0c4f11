/*
 * Extends JTable into a grid whose row 0 holds each column's data type, row 1 its source column
 * name, and rows 2 and on the example values. Values typed into an unnamed column become WHERE
 * queries run through ODBCSourceInfo over the connection. The source columns that match every
 * value are offered in the name combo, and a single match names the column at once. In that case
 * the data rows are reordered to follow the source, and the column's values are labeled by the
 * semantic labeler to pick its type. The model, the per-cell editors (dataEditors and the two
 * combo lists) and sourceColumnNames are indexed in parallel by row and column, so code that adds
 * rows or columns extends all of them together.
 */
package edu.calvevio.calo.mapping.gui;

import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.ISemanticLabeler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CaloTable extends JTable {

	/**
	 * Holds columnNameEditors at index 0 and dataTypeEditors at index 1. getCellEditor swaps table
	 * rows 0 and 1 to pick the right list.
	 */
	ArrayList<ArrayList> editors = new ArrayList<ArrayList>(2);
	ArrayList columnNameEditors = new ArrayList();
	ArrayList dataTypeEditors = new ArrayList();
	DefaultTableModel model = new DefaultTableModel();
	TextFieldCellEditor textFieldEditor = new TextFieldCellEditor();
	/**
	 * Indexed as [data row][column]. Data row 0 is table row 2, because the two header rows use
	 * the combo editors instead.
	 */
	ArrayList<ArrayList<TextFieldCellEditor>> dataEditors = new ArrayList<ArrayList<TextFieldCellEditor>>();
	/**
	 * A value starting with "MYSQL" makes the query builders write bare column and table names and
	 * escape backslashes; any other value wraps names in square brackets.
	 */
	String file = "";
	protected String patternFile = "";

	String tableName;
	
	/**
	 * The source column each table column is named after; "" marks a column whose source name is
	 * not yet set.
	 */
	protected ArrayList<String> sourceColumnNames = new ArrayList<String>(); //indexed by column number

	/**
	 * Column indices stored as strings ("0", "1", ...), each at most once, for columns that have
	 * received values through setValuesForColumn.
	 */
	ArrayList<String> columnHasData = new ArrayList<String>();
	//stores the Jcheckboxes for all columns
	ArrayList<JCheckBox> allColumnsFromSource = new ArrayList<JCheckBox>();
	ArrayList<String> allTypesForColumnsFromSource = new ArrayList<String>();
	/**
	 * Stays true until a column's data has first been matched to the source. setDataForColumns
	 * uses it to choose between inserting row indices and swapping them.
	 */
	boolean firstColumn = true;
	JPanel inOutPanel;
	PrimTLSourceMappingEditor mappingEditor;
	//color the column known to have a wrong value
	int grayColumn = -1;
	int integrationColumn = -1;
	Connection conn;
	
	//tells us if we have more rows of data than schema information (LOAD) or same amount of rows of data as schema information (EXTRACT)
	public static int LOAD = 0;
	public static int EXTRACT = 1;
	/**
	 * In LOAD mode, setColumnNameAndDataType returns true at once, so typed values are never
	 * matched against the source.
	 */
	int dataInTable = EXTRACT;
	
	//semantic typer
	static ISemanticLabeler semanticLabeler = new ComplexTypeSemanticLabeler();
	SemanticTypes semanticTypes; 
	
	int currentWidth = 0;
	int currentHeight = 0;
	/**
	 * Pixels added to the preferred width for each column added by addColumn.
	 */
	int extraColumnWidth = 50;
	/**
	 * Pixels added to the preferred height for each row that setValuesForColumn adds past the
	 * previous row count.
	 */
	int extraRowHeight = 17;
	
	public CaloTable(String file, String patternFile, JPanel inOutPanel, PrimTLSourceMappingEditor mappingEditor, String tableName) {
		semanticTypes = new SemanticTypes(patternFile, "diesel");
		
		this.inOutPanel = inOutPanel;
		this.mappingEditor = mappingEditor;
		this.tableName = tableName;
		// Starts with four columns, two header rows holding the placeholder strings that later
		// code compares against, and 19 blank data rows.
		model.addColumn("");
		model.addColumn("");
		model.addColumn("");
		model.addColumn("");
		model.addRow(new String[] { "Data Type", "Data Type", "Data Type","Data Type"});
		model.addRow(new String[] { "Column Name", "Column Name", "Column Name","Column Name" });
		
		for (int i = 0; i < 19; i++)
			model.addRow(new String[] { " ", " ", " "," " });
		setModel(model);

		this.file = file;
		this.patternFile = patternFile;
		// Builds editors for the four starting columns and 20 rows of data editors.
		// sourceColumnNames then gets one "" per column, so every column starts unnamed.
		createCBEditors();
		sourceColumnNames.add("");
		sourceColumnNames.add("");
		sourceColumnNames.add("");
		sourceColumnNames.add("");


		setDragEnabled(true);
		setCellSelectionEnabled(true);

		setTransferHandler(new TableTransferHandler());
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		

		currentWidth = mappingEditor.EDITOR_WIDTH_INTERNAL_PANELS-10;
		currentHeight = PrimTLSourceMappingEditor.CALO_TABLE_HEIGHT;
		setPreferredSize(new Dimension(currentWidth, currentHeight));

	}

	@Override
	public String getToolTipText(MouseEvent e) {
        String tip = null;
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        convertColumnIndexToModel(colIndex);

        // The tooltip is the text of the cell under the mouse.
        tip = (String)getValueAt(rowIndex, colIndex);
        return tip;
	}
	
	public void setDataInTable(int mode){
		dataInTable = mode;
	}
	
	public void setIntegrationColumn(int colNumber){
		integrationColumn = colNumber;
	}
	public void setConnection(Connection c){
		conn  = c;
		if(conn!=null){
		System.out.println("connection calot="+conn.hashCode());
		}
	}
	
	/**
	 * Returns true only the first time a column index is recorded, which lets setValuesForColumn
	 * refresh the clean panel once per new column.
	 */
	public boolean updateColumnHasData(String colName){
		if(!columnHasData.contains(colName)){
			columnHasData.add(colName);
			return true;
		}
		return false;
	}
	
	public ArrayList<String> getColumnHasData(){
		return columnHasData;
	}
	
	/**
	 * Walks the columns left to right, so names come out in column order whatever order the
	 * columns received data in.
	 */
	public ArrayList<String> getColumnNames(){
		ArrayList<String> vals = new ArrayList<String>();
		for(int i = 0; i<model.getColumnCount(); i++){
			if(columnHasData.contains(String.valueOf(i))){
				String name = (String)model.getValueAt(1, i);
				vals.add(name);
			}
		}
		return vals;
	}
	
  /**
   * Same walk as getColumnNames, but reads row 0, so the two lists line up entry for entry.
   */
  public ArrayList<String> getColumnTypes(){
	  ArrayList<String> vals = new ArrayList<String>();
		for(int i = 0; i<model.getColumnCount(); i++){
			if(columnHasData.contains(String.valueOf(i))){
				String name = (String)model.getValueAt(0, i);
				vals.add(name);
			}
		}
		return vals;
	}
	
	
	public Vector<String> getInputs(){
		Vector<String> inputs = new Vector<String>();
		return inputs;
	}
	
	/**
	 * Skips only columns whose row 1 still shows the placeholder, so a column whose name combo
	 * shows "Select Column Name" is listed under that text.
	 */
	public Vector<String> getOutputs(){
		Vector<String> outputs = new Vector<String>();
		for(int i = 0; i<model.getColumnCount(); i++){
			String name = (String)model.getValueAt(1, i);
			if(name.equals("Column Name"))
				continue;
			outputs.add(name);
		}
		return outputs;
	}
	
	/**
	 * Builds one [name, type] pair per checkbox. The column is found by looking the checkbox text
	 * up in sourceColumnNames, which holds the first column with that name.
	 */
	ArrayList getOutputsAndType(){
		ArrayList al = new ArrayList();
		for(int i = 0; i<allColumnsFromSource.size(); i++){
			JCheckBox cb = allColumnsFromSource.get(i);
			String name = cb.getText();
			// the type shown in row 0 of the column the checkbox names
			String type = (String) model.getValueAt(0, sourceColumnNames.indexOf(name));
			ArrayList<String> l = new ArrayList<String>();
			l.add(name);
			l.add(type);
			al.add(l);
		}
		
		return al;
	}
	
	/**
	 * Same as getOutputsAndType, but only for the checkboxes the user has ticked in the in/out
	 * panel.
	 */
	ArrayList getInputsAndType(){
		ArrayList al = new ArrayList();
		for(int i = 0; i<allColumnsFromSource.size(); i++){
			JCheckBox cb = allColumnsFromSource.get(i);
			if(cb.isSelected()){
				String name = cb.getText();
				String type = (String) model.getValueAt(0, sourceColumnNames.indexOf(name));
				ArrayList<String> l = new ArrayList<String>();
				l.add(name);
				l.add(type);
				al.add(l);
			}
		}
		
		return al;
	}
	
	/**
	 * Listens to one column's editable type combo and writes the chosen type into row 0 of that
	 * column.
	 */
	class ColumnTypeActionListener implements ActionListener{
		int columnNumber;
		String oldName ="";
		public ColumnTypeActionListener(int c){
			columnNumber=c;
		}
		
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox) e.getSource();
			String name = (String) cb.getSelectedItem();
			if (name == null)
				return;
			// The combo can fire more than once for one choice; repeats of the last handled name
			// are ignored.
			if(oldName.equals(name))
				return;
			
			this.oldName = name;
			
			// An index of -1 means the text was typed into the editable combo and is not one of
			// its items. The column's values are then passed to SemanticTypes with the new name.
			int ind = cb.getSelectedIndex();
			if (ind == -1)
				regenerateModel(name, columnNumber);
			
			model.setValueAt(name, 0, columnNumber);
		}
		
		/**
		 * Copies rows 2 to the end of the given column into an array, so index 0 of the array is
		 * table row 2.
		 */
		public void regenerateModel(String name, int selectedColumn){
	        //put in String[] form
	        String[] columnValue = new String[getRowCount() - 2]; 
	        for (int i = 2; i < getRowCount(); i++) {
	            String val = (String) getValueAt(i, selectedColumn);
	            columnValue[i-2] = val;
	        }
	        semanticTypes.regenerateModel(name,columnValue);
	    }
	}
	
	/**
	 * Used by the two-argument setColumnName; any non-null selection, the prompt included, is
	 * stored as the column's source name.
	 */
	class SelectColumnNameActionListener implements ActionListener{
		int columnNumber=0;
		public SelectColumnNameActionListener(int c){
			columnNumber=c;
		}
		
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox) e.getSource();
			String name = (String) cb.getSelectedItem();
			if (name != null) {
				setOneColumnName(columnNumber, name);
			}
		}
		
	}
	
	/**
	 * Used when the column's values came from typed text. Choosing a real name re-reads and
	 * reorders the data for that name.
	 */
	class ColumnNameActionListener implements ActionListener {
		int colnum;
		int selectedIndex = 0;
		int startAtRow;
		String inputValues;

		public ColumnNameActionListener(int columnNumber, String text, int startAtRow) {
			this.colnum = columnNumber;
			this.startAtRow = startAtRow;
			this.inputValues = text;
		}

		public void actionPerformed(ActionEvent evt) {
			JComboBox cb = (JComboBox) evt.getSource();

			String name = (String) cb.getSelectedItem();
			int index = cb.getSelectedIndex();
			// Index 0 is the "Select Column Name" prompt or the only choice, so only later items
			// trigger a reload, and picking the already chosen item again does nothing.
			if (index > 0 && index != selectedIndex) {
				selectedIndex = index;
				setOneColumnName(colnum, name);
				// replace values in model with the values in correct order for
				// the newly chosen column
				getDataForColumns(inputValues, name, colnum, startAtRow, "", false);
				firstColumn = false;
			}
		}
	}
	
	/**
	 * Rebuilds the whole in/out panel, not just this column's entry, since updateInOutPanel
	 * recreates every checkbox.
	 */
	public void setOneColumnName(int colNumber, String colName){
		sourceColumnNames.set(colNumber, colName);
		updateInOutPanel(colNumber);
	}
	/**
	 * Empties the name, type and checkbox lists but leaves the model and editors alone.
	 * sourceColumnNames is left empty, so callers must refill it before indexing by column, as
	 * clearTable does.
	 */
	public void clear(){
		allColumnsFromSource.clear();
		allTypesForColumnsFromSource.clear();
		sourceColumnNames.clear();
		columnHasData.clear();
		
	}
	
	//recreates the header editors and clears the text of the data editors
	public void clearEditors(){
		columnNameEditors.clear();
		dataTypeEditors.clear();
		for (int i = 0; i < model.getColumnCount(); i++) {
			String[] items1 = { "Column Name" };
			JComboBox comboBox1 = new JComboBox(items1);
			DefaultCellEditor dce1 = new DefaultCellEditor(comboBox1);
			columnNameEditors.add(dce1);

			String[] items2 = { "Data Type" };
			JComboBox comboBox2 = new JComboBox(items2);
			comboBox2.setEditable(true);
			DefaultCellEditor dce2 = new DefaultCellEditor(comboBox2);
			comboBox2.addActionListener(new ColumnTypeActionListener(i));
			dataTypeEditors.add(dce2);
		}
		
		for (int i = 0; i < dataEditors.size(); i++) {
			ArrayList<TextFieldCellEditor> tf = dataEditors.get(i);
			for(int j = 0; j<tf.size(); j++){
				tf.get(j).setText("");
			}
		}
	}
	/**
	 * clear() empties sourceColumnNames, so one "" is added back per column to keep it indexed by
	 * column.
	 */
	public void clearTable(){
		clear();
		clearEditors();
		int maxRows = model.getRowCount();
		int maxCols = model.getColumnCount();
		for (int c = 0; c < maxCols; c++) {
		      setValueAt("Column Name", 1, c);
		      setValueAt("Data Type", 0, c);
			sourceColumnNames.add("");
		      
		      for (int r = 2; r < maxRows; r++) {
		        model.setValueAt(" ", r, c);
		      }
		    }
		    
		    revalidate();
	}
	
	public void updateInOutPanel(int colNumber){
		// Old checkboxes are dropped and one new checkbox per named column is handed to the
		// mapping editor, in column order. Unnamed columns ("") get none.
		allColumnsFromSource.clear();
		mappingEditor.clearInOutPanel();
		for (int i = 0; i < sourceColumnNames.size(); i++) {
			String colname = sourceColumnNames.get(i);
			if (!colname.equals("")) {
				JCheckBox cb = new JCheckBox(colname);
				mappingEditor.updateInOutPanel(cb);
				allColumnsFromSource.add(cb);
			}
		}
	}
	public JComboBox setColumnName(Vector<String> columnNames, int columnNumber) {
		System.out.println("SET Column Name" + columnNames);
		// An empty list gets the placeholder. Several choices get a "Select Column Name" prompt at
		// index 0. A single real name is stored at once. Row 1 then shows element 0, whichever of
		// these it is.
		if (columnNames.isEmpty())
			columnNames.add("Column Name");
		else if (columnNames.size() > 1 && !columnNames.contains("Column Name")) {
			columnNames.add(0, "Select Column Name");
		}else if(columnNames.size()==1 && !columnNames.elementAt(0).equals("Column Name")){
			//if there is only one choice, simply set it (the "Column Name" placeholder is not a name)
			setOneColumnName(columnNumber, columnNames.elementAt(0));
		}
		
			DefaultCellEditor dce = (DefaultCellEditor)columnNameEditors.get(columnNumber);
			JComboBox cb = (JComboBox) dce.getComponent();
			cb.removeAllItems();
			for(int i = 0; i<columnNames.size(); i++){
				cb.addItem(columnNames.elementAt(i));
			}
			// Adds a new listener at each call; earlier listeners on the same combo stay
			// registered.
			cb.addActionListener(new SelectColumnNameActionListener(columnNumber));
			cb.setEditable(true);
			model.setValueAt(columnNames.elementAt(0), 1, columnNumber);
			return cb;
	}

	public void setColumnName(Vector<String> columnNames, int columnNumber,
			String text, int startAtRow) {
		System.out.println("SET EDITOR" + columnNames);

		// With several candidates the prompt is prepended, so element 0 (shown in row 1) is the
		// prompt and ColumnNameActionListener ignores index 0.
		if (columnNames.size() > 1)  
			columnNames.add(0, "Select Column Name");
		else if(columnNames.size()==1 && !columnNames.elementAt(0).equals("Column Name")){
			//if there is only one choice, simply set it (the "Column Name" placeholder of a column
			//without a match is not a name)
			setOneColumnName(columnNumber, columnNames.elementAt(0));
		}

			DefaultCellEditor dce = (DefaultCellEditor)columnNameEditors.get(columnNumber);
			JComboBox cb = (JComboBox) dce.getComponent();
			cb.removeAllItems();
			for(int i = 0; i<columnNames.size(); i++){
				cb.addItem(columnNames.elementAt(i));
			}

			cb.addActionListener(new ColumnNameActionListener(columnNumber,
					text, startAtRow));
			cb.setEditable(true);
			model.setValueAt(columnNames.elementAt(0), 1, columnNumber);
	}

	public void setColumnType(Vector<String> columnTypes, int columnNumber) {
		// An empty list leaves the column's type combo and row 0 unchanged.
		if (columnTypes.isEmpty()) {
			
		} else {
			DefaultCellEditor dce = (DefaultCellEditor)dataTypeEditors.get(columnNumber);
			JComboBox cb = (JComboBox) dce.getComponent();
			cb.removeAllItems();
			for(int i = 0; i<columnTypes.size(); i++){
				cb.addItem(columnTypes.elementAt(i));
			}
			
			cb.setEditable(true);
			model.setValueAt(columnTypes.elementAt(0), 0, columnNumber);
			// The type is appended at each call; getOutputsAndType and getInputsAndType read the
			// type from row 0 instead, where a type picked in the combo also lands.
			allTypesForColumnsFromSource.add(columnTypes.elementAt(0));
		}
	}
	
	/**
	 * Row 0 of the result holds types and row 1 names, both limited to columns listed in
	 * columnHasData. The rows after that take the first colSize columns of each table row, and
	 * rows that are blank in all of them are dropped.
	 */
	public String[][] getTableData(){
		ArrayList re = new ArrayList();

		boolean undefinedAtt = true;
		// colSize is the number of columns that have data. It bounds both the header lists and the
		// per-row loop.
		int colSize = columnHasData.size();

		ArrayList<String> colNames = getColumnNames();
		ArrayList<String> colTypes = getColumnTypes();
		re.add(colTypes);
		re.add(colNames);


		for (int i = 2; i < getRowCount(); i++) {
			ArrayList rowList = new ArrayList();
			boolean isEmpty = true;
			for (int j = 0; j < colSize; j++){
				String val = (String) getValueAt(i, j);
				if((val!=null)&&(!val.trim().equals(""))){
					isEmpty = false;
				}
				rowList.add(val);
			}
			if(!isEmpty)
			re.add(rowList);
		}
		
		//convert to strings
		int realRow = re.size();
		String[][] result = new String[realRow][colSize];
		
		for(int i=0; i<realRow; i++){
			ArrayList rowValues = (ArrayList)re.get(i);
			for(int j=0; j<colSize; j++){
				result[i][j] = (String)rowValues.get(j);
			}
		}
		return result;
	}
	
	/**
	 * Splits pasted text on newlines and writes one line per row from rowNumber down in the given
	 * column, adding rows, each with a row of editors, when the text runs past the end. The
	 * editing text field is then set to the first line.
	 */
	public void setValuesFromRow(String text, int rowNumber, int columnNumber, JTextField textF){
		String[] allInputValues = text.split("\n");
		int row = rowNumber;
		int maxRows = model.getRowCount();
		for(int j=0; j<allInputValues.length; j++){
			if(row>=maxRows){
				Vector<String> data = new Vector<String>(model.getColumnCount());
				for(int i = 0; i<model.getColumnCount(); i++){
					if(i==columnNumber)
						data.add(allInputValues[j]);
					else data.add("");
				}
				ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
				dataEditors.add(ce);
				for(int i = 0; i<model.getColumnCount(); i++){
					ce.add(new TextFieldCellEditor());
				}
				model.addRow(data);
			}else{
				  model.setValueAt(allInputValues[j], row, columnNumber);
			}
			row++;
		}
		if(allInputValues.length>0)
		  textF.setText(allInputValues[0]);
	}
	
	/**
	 * Writes values from row 2 down. For example, with 21 rows (2 header + 19 data) and 20 values,
	 * the 20th value goes into an appended row 21. After the loop row is 22; it becomes 23 and an
	 * empty row is added, so height grows by (23 - 21) * 17 = 34.
	 */
	public void setValuesForColumn(ArrayList<String> allValues, int columnNumber){
		int row = 2;
		int maxRows = model.getRowCount();
		boolean maxRowsReached = false;
		for(int j=0; j<allValues.size(); j++){
			String val = allValues.get(j);
			// Both null and the text "null" become an empty cell.
			if(val==null)
			  val = "";
			else if(val.equals("null"))
				val = "";
			if(row>=maxRows){
				System.out.println("add row ......" + maxRows);
				Vector<String> data = new Vector<String>(model.getColumnCount());
				for(int i = 0; i<model.getColumnCount(); i++){
					if(i==columnNumber)
						data.add(val);
					else data.add("");
				}
				ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
				dataEditors.add(ce);
				for(int i = 0; i<model.getColumnCount(); i++){
					ce.add(new TextFieldCellEditor());
				}
				model.addRow(data);
				maxRowsReached = true;
			}else{
				  model.setValueAt(val, row, columnNumber);
			}
			row++;
		}
		// If the values reached or passed the last row, one empty row is added so a blank row
		// always follows the data.
		if(maxRowsReached || row == maxRows){
			row++; //in order to have one extra row
			addEmptyRow();
		}
		
		boolean newColumnAdded = updateColumnHasData(String.valueOf(columnNumber));
		if(newColumnAdded && mappingEditor.cleanPanel!=null){
			mappingEditor.cleanPanel.updatePanel();
		}
		
		// Filling the rightmost column adds a fresh empty column, so the user always has an unused
		// column on the right.
		if((model.getColumnCount()-1)==columnNumber){
			addColumn();
		}
		if(row>maxRows){
			currentHeight += (row-maxRows) * extraRowHeight;
 		    setPreferredSize(new Dimension(currentWidth, currentHeight));
		}

	    revalidate();
		
	}
	/**
	 * Entry i of the outer list fills column i, starting at row 2.
	 */
	public void setDataInTable(ArrayList<ArrayList<String>> data) {
		for(int i = 0; i<data.size(); i++){
			ArrayList<String> valsForCol = data.get(i);

			setValuesForColumn(valsForCol, i);
		}
	}
	
	/**
	 * row starts at 0 because dataEditors index 0 is table row 2; it sets editor texts without
	 * touching the model.
	 */
	public void setTextFieldsForColumn(ArrayList<String> allValues, int columnNumber){

		int row = 0;
		int maxRows = model.getRowCount();
		System.out.println("maxR ......" + maxRows);
		System.out.println("allVals ......" + allValues.size());

		for(int j=0; j<allValues.size(); j++){
			dataEditors.get(row).get(columnNumber).setText(allValues.get(j));
			row++;
		}
	    revalidate();
		
	}
	
	/**
	 * dataTypeEditors.size() taken before the add is the new column's index. Every existing data row
	 * also gets an editor for the new column, which keeps dataEditors in step with the model.
	 */
	public void addColumn() {
		
		// The new column widens the preferred size by extraColumnWidth before the model grows.
		currentWidth += extraColumnWidth;
 		setPreferredSize(new Dimension(currentWidth, currentHeight));
	
		    Vector<String> data = new Vector<String>();
		    data.add("Data Type");
		    data.add("Column Name");
		    for(int i = 2; i<model.getRowCount(); i++)
		    	data.add(" ");
			sourceColumnNames.add("");
			
		    String[] items1 = { "Column Name" };
			JComboBox comboBox1 = new JComboBox(items1);
			DefaultCellEditor dce1 = new DefaultCellEditor(comboBox1);
            columnNameEditors.add(dce1);

            String[] items2 = { "Data Type" };
			JComboBox comboBox2 = new JComboBox(items2);
			comboBox2.setEditable(true);
			DefaultCellEditor dce2 = new DefaultCellEditor(comboBox2);
			comboBox2.addActionListener(new ColumnTypeActionListener(dataTypeEditors.size()));
            dataTypeEditors.add(dce2);
            
            for (int i = 0; i < dataEditors.size(); i++) {
            	ArrayList<TextFieldCellEditor> tf = dataEditors.get(i);
            	tf.add(new TextFieldCellEditor());	
        	}
		    model.addColumn("", data);
		    // After the model gets the column, row 1 of every named column is written again from
		    // sourceColumnNames.
		    for(int i = 0; i<sourceColumnNames.size(); i++){
				String colName = sourceColumnNames.get(i);
				if(!colName.equals("")){
				    model.setValueAt(colName, 1, i);
				}
		    }
	}

	/**
	 * Rebuilds the full identifier list, keeping the other headers as they are, since
	 * DefaultTableModel replaces all identifiers at once.
	 */
	public void setColumnNameInHeader(String columnName, int columnNumber){
		Vector colNames = new Vector();
		for(int i = 0; i<model.getColumnCount(); i++){
			if(i==columnNumber){
				colNames.add(columnName);
			}else{
				colNames.add(model.getColumnName(i));
			}
				
		}
		model.setColumnIdentifiers(colNames);
	}
	@Override
	public TableCellEditor getCellEditor(int row, int column) {

		// Row 0 shows the type and row 1 the name, but editors has the name list first, so the two
		// rows are swapped before indexing.
		if (row < 2) {
			if (row == 0)
				row = 1;
			else if (row == 1)
				row = 0;
			TableCellEditor tf = (TableCellEditor) editors.get(row).get(column);
			return tf;
		} else{
			row-=2; //shift row by 2!
		    return dataEditors.get(row).get(column);
		}
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column){
    Component c = super.prepareRenderer(renderer, row, column);
    
     // Header rows are bold black. The background is chosen with the unmatched (gray) column
     // first, then the integration column, then the default.
     if(row<2){
    	 c.setForeground(Color.black); 
    	 c.setFont(c.getFont().deriveFont(Font.BOLD));
    	 if(grayColumn== column)
	    	 c.setBackground(new Color(201,201,201));
     	 else if(integrationColumn==column){
      	 c.setBackground(new Color (255, 193, 37));
     	 }else{
      	 c.setBackground(new Color (238, 232, 170)); 
     	 }
     }else{
  	   c.setBackground(this.getBackground());
  	   String val = (String)model.getValueAt(row, column);
  	   // Cells holding exactly "enter last row here" are drawn with a green foreground; other data
  	   // cells use the table's own colors.
  	   if(val!=null && val.equals("enter last row here"))
      	  c.setForeground(Color.GREEN); 
	   else
	      c.setForeground(this.getForeground());
     }
  
	return c;
	}
	
	/**
	 * The order of the two adds fixes the indices that getCellEditor relies on.
	 */
	public void createCBEditors(){
		editors.add(columnNameEditors);
		editors.add(dataTypeEditors);

		for (int i = 0; i < 4; i++) {
			
			String[] items1 = { "Column Name" };
			JComboBox comboBox1 = new JComboBox(items1);
			DefaultCellEditor dce1 = new DefaultCellEditor(comboBox1);
	        columnNameEditors.add(dce1);

	        String[] items2 = { "Data Type" };
			JComboBox comboBox2 = new JComboBox(items2);
			comboBox2.setEditable(true);
			DefaultCellEditor dce2 = new DefaultCellEditor(comboBox2);
			// Each type combo listens with its own column number, so a type choice writes to row 0
			// of that column only.
			comboBox2.addActionListener(new ColumnTypeActionListener(i));
	        dataTypeEditors.add(dce2);
			
		}

		
		for (int r = 0; r < 20; r++) {
			ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
			dataEditors.add(ce);
			for(int i = 0; i<4; i++){
				TextFieldCellEditor tf = new TextFieldCellEditor();
				ce.add(tf);
			}

		}

	}
	
	/**
	 * Adds a row of "" cells plus a matching row of editors, so getCellEditor can index the new
	 * row.
	 */
	void addEmptyRow(){
		Vector<String> data = new Vector<String>(model.getColumnCount());
		for (int i = 0; i < model.getColumnCount(); i++) {
			data.add("");
		}

		ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
		dataEditors.add(ce);
		for (int i = 0; i < model.getColumnCount(); i++) {
			ce.add(new TextFieldCellEditor());
		}
		model.addRow(data);
	}
	public boolean setColumnNameAndDataType(String text, int selectedColumn,
			int startAtRow, String valueForCrossCheck, boolean typedInValue) {
		if(dataInTable == LOAD)
			return true;

		// A column that already has a source name is left unchanged and the call reports false.
		if(!sourceColumnNames.get(selectedColumn).equals(""))
			return false;
		Vector<String> possibleColumnNames = getColumnsForConstraint(text,
				startAtRow, selectedColumn);
		if (possibleColumnNames.size() > 0) {
			setColumnName(possibleColumnNames, selectedColumn, text,
					startAtRow);
			// Only one candidate names the column directly and reorders the rows; with several,
			// the user chooses through the name combo.
			if (possibleColumnNames.size() == 1) {
				String columnName = possibleColumnNames.firstElement();
				setOneColumnName(selectedColumn, columnName);
				getDataForColumns(text, columnName, selectedColumn, startAtRow, valueForCrossCheck, typedInValue);
				firstColumn = false;
			}
			grayColumn = -1;
			Vector<String> type = getColumnType(selectedColumn);
			setColumnType(type, selectedColumn);
			
			if((model.getColumnCount()-1)==selectedColumn){
				addColumn();
			}
			
			return true;
		} else {
			// No column in the source holds all the values: the column is grayed and its header
			// combos are reset to the placeholders.
			grayColumn = selectedColumn;
			possibleColumnNames.add("Column Name");
			setColumnName(possibleColumnNames, selectedColumn, text, startAtRow);
			Vector<String> type = new Vector<String>();
			type.add("Data Type");
			setColumnType(type, selectedColumn);
			return false;
		}

	}
	
	/**
	 * Labels the values of data rows 2 through 20, at most 19 values. If the labeler returns no
	 * labels (or nothing, when its patterns cannot be read), the result falls back to PR-Price
	 * when the text starts with "$", and otherwise to PR-String.
	 */
	public Vector<String> getColumnType(int selectedColumn){
		String columnValue = "";
		for (int i = 2; i < getRowCount(); i++) {
			String val = (String) getValueAt(i, selectedColumn);
			columnValue += val + "\n";
			if (i == 20)
				break;
		}
		columnValue = columnValue.trim();
		Vector<Vector<String>> types = getTypesFromExamples(columnValue,patternFile);
		if(columnValue.startsWith("$") && (types == null || types.elementAt(0).isEmpty())){
			Vector<String> s = new Vector<String>();
			s.add("PR-Price");
			return s;
		}else if(types == null || types.elementAt(0).isEmpty()){
			Vector<String> s = new Vector<String>();
			s.add("PR-String");
			return s;
		}
		
		return types.elementAt(0);		
	}
	
	/**
	 * Builds a SELECT of every unnamed source column for the table. The WHERE part requires each
	 * named column to equal this row's value and any unnamed column to equal newValue. For
	 * example, with Name named, row value Bob, Price (NUMERIC) and City (VARCHAR) remaining,
	 * newValue 12, and getType giving VARCHAR for Name, a non-MYSQL file gives: select [Price],
	 * [City] from [T] where ( [Name]= 'Bob') and ( [Price]=12 or [City]= '12').
	 */
	String buildCrossCheckQuery(int row, int selectedColumn, String newValue) {
		String q = "";
		for (int i = 0; i < sourceColumnNames.size(); i++) {
			String colName = sourceColumnNames.get(i);
			String colType = ODBCSourceInfo.getType(colName);
			if (!colName.equals("")) {
				String val = (String) getValueAt(row, i);
				if (val == null)
					continue;
				if (!q.equals(""))
					q += " and ";
				if (!file.startsWith("MYSQL"))
					q += " [" + colName + "]=";
				else
					q += " " + colName + "=";
				// Text-like types, and columns with no type (""), get a quoted literal; other
				// types are written as numbers when the value parses as one.
				if (colType.equals("VARCHAR") || colType.equals("DATETIME") || colType.equals("CHAR") || colType.equals("") || colType.equals("java.lang.String")){
					q += " " + sqlLiteral(val, true);
				}
				else
					q += sqlLiteral(val, false);
				
			}
		}
		if(!q.equals("")){
			q = "(" + q + ") and ";
		}
		ArrayList<String> remainingColumns = ODBCSourceInfo
				.getRemainingColumns(getSetColumnNames());
		if(remainingColumns.size()>0){
			q+= " (";
		}
		for (int i = 0; i < remainingColumns.size(); i++) {
			String colName = remainingColumns.get(i);
			String colType = ODBCSourceInfo.getType(colName);
			boolean addToQuery = true;
			// A numeric or currency column is left out of the OR list when newValue is not a
			// number, so the query never compares such a column with text.
			if(colType.equals("NUMERIC") || colType.equals("CURRENCY")){
				try{
					Double.valueOf(newValue);
				}catch(Exception e){
					addToQuery = false;
				}
			}
			if(addToQuery){
			if (!q.endsWith("("))
				q += " or ";
			if (!file.startsWith("MYSQL"))
				q += " [" + colName + "]=";
			else
				q += " " + colName + "=";
			if (colType.equals("VARCHAR") || colType.equals("") || colType.equals("CHAR") || colType.equals("java.lang.String"))
				q+= " " + sqlLiteral(newValue, true);
			else
				q += sqlLiteral(newValue, false);
			}

		}

		q += ")";
		String finalQ = "select ";
		for (int i = 0; i < remainingColumns.size(); i++) {
			String colName = remainingColumns.get(i);
			if (i > 0)
				finalQ += ",";
			if (!file.startsWith("MYSQL"))
				finalQ += " [" + colName + "]";
			else
				finalQ += " " + colName;
		}

		String tableName = this.tableName; 
		if (!file.startsWith("MYSQL"))
			tableName = "[" + this.tableName + "]";
		finalQ += " from " + tableName + " where " + q;
		
		return finalQ;
	}

	/**
	 * When unquoted is asked for, the value is written bare only if Double.valueOf accepts it;
	 * anything else falls through to a quoted literal. Single quotes are doubled, so O'Neil
	 * becomes 'O''Neil'. For MYSQL files, backslashes are doubled first.
	 */
	private String sqlLiteral(String value, boolean quoted) {
		if (!quoted) {
			try {
				Double.valueOf(value);
				return value;
			} catch (NumberFormatException e) {
				// not a number, write it as a quoted literal
			}
		}
		String escaped = value;
		if (file.startsWith("MYSQL"))
			escaped = escaped.replace("\\", "\\\\");
		escaped = escaped.replace("'", "''");
		return "'" + escaped + "'";
	}

	/**
	 * Runs one query per line of text, line k checked against table row startAtRow + k. The
	 * candidate columns are the intersection of the columns returned for each line.
	 */
	public Vector<String> getColumnsForConstraint(String text, int startAtRow, int selectedColumn) {
		
		// collect all values from column
		String[] allInputValues = text.split("\n");
		Vector<String> possibleColumns = new Vector<String>();
		int row = startAtRow;
		for (int k = 0; k < allInputValues.length; k++) {
			// create query
			String oneV = allInputValues[k];
			String q = buildCrossCheckQuery(row++, selectedColumn, oneV);

			Vector<String> possibleColumnsSoFar = ODBCSourceInfo.getColumnsForConstraint(q, conn, oneV);
			// keep only the columns found for every value so far
			if (k > 0) {
				for (int i = 0; i < possibleColumns.size(); i++) {
					String oneCol = possibleColumns.get(i);
						if(!possibleColumnsSoFar.contains(oneCol)){
							possibleColumns.remove(oneCol);
							// Stepping back after a removal keeps the next entry, which shifts
							// into slot i, from being skipped.
							i--;
						}
				}
				// Once no candidate is left, later lines cannot add any back, so the remaining
				// queries are skipped.
				if(possibleColumns.isEmpty())
					return possibleColumns;
			} else {
				// Takes the list returned for the first value as is, so it is the same object, not
				// a copy.
				possibleColumns = possibleColumnsSoFar;
			}
		}

		return possibleColumns;
	}
	

	
	ArrayList<String> getSetColumnNames(){
		ArrayList<String> al = new ArrayList<String>();
		for (int i = 0; i < sourceColumnNames.size(); i++) {
			String colName = sourceColumnNames.get(i);
			if (!colName.equals("")) 
				al.add(colName);
		}
		return al;
	}
	/**
	 * Checks that, for every named column, the table's value in row indexInTable equals the
	 * source's value in row indexInSource, ignoring case; null matches only null. It returns false
	 * at the first difference.
	 */
	boolean crossCheckRow(int indexInSource, int indexInTable,
			String text, int columnNumber, String valueForCrossCheck, boolean typedInValue) {
		
		boolean isCorrectRow = true;
		for (int i = 0; i < sourceColumnNames.size(); i++) {
			String colName = sourceColumnNames.get(i);
			if (!colName.equals("")) {
				// The cell's editor text comes first, so a value typed but not yet committed to
				// the model is compared.
				String v1 = ((TextFieldCellEditor)getCellEditor(indexInTable, i)).getText().trim();
				//get value from editcell if you typed it in!
				if(v1.equals(""))
					v1 = (String)getValueAt(indexInTable, i);
				
				int ind = ODBCSourceInfo.getColumnIndexInSource(colName);
				ArrayList<String> allValuesForCol = ODBCSourceInfo.allValues.get(ind);
				String v2 = allValuesForCol.get(indexInSource);
				if(v1== null){
					if(v2!=null)
						return false;
				}else if(v2 == null || !v1.toLowerCase().equals(v2.toLowerCase())){
					return false;
				}
			}
		}

	
		return isCorrectRow;
	
	}
	
	/**
	 * For each named column, reorders the shared row-index list so that the source rows matched to
	 * the input land at the data rows starting at startAtRow. The column is then re-read and
	 * written back into the table.
	 */
	void setDataForColumns(ArrayList<Integer> indexOfInputValue, int startAtRow){
		for (int i = 0; i < sourceColumnNames.size(); i++) {
			String colName = sourceColumnNames.get(i);
			if (!colName.equals("")) {
				int ind = ODBCSourceInfo.getColumnIndexInSource(colName);
				ArrayList<String> allValuesForCol = ODBCSourceInfo.allValues.get(ind);
				ArrayList<String> allValsForColNewOrder = new ArrayList<String>(allValuesForCol);
				ArrayList<String> allInputValues = new ArrayList<String>();
				
				for(int j=0; j<indexOfInputValue.size(); j++){
					// indexOfInputValue.get(j) is the input value's position in the source list, in
					// any order.
					String removedValue = allValsForColNewOrder.get(indexOfInputValue.get(j));
					allInputValues.add(removedValue);
				}

				int row = startAtRow-2;
				// This is the ODBCSourceInfo list itself, not a copy, so the changes below reorder
				// it for every later reader.
				ArrayList<Integer> rowIndex = ODBCSourceInfo.rowIndex;

				if(firstColumn){
					for(int j=0; j<indexOfInputValue.size(); j++){
						// get(j) is an Integer, so this is remove(Object): it removes that row
						// number wherever it sits, not the element at that position.
						rowIndex.remove(indexOfInputValue.get(j));
					}
						
					for(int j=0; j<indexOfInputValue.size(); j++){
						rowIndex.add(j+row, indexOfInputValue.get(j));
					}
				}else{
					// Swaps two entries: the matched row number moves to position row and the one
					// that was there takes its old place. For example, [5,3,7,1] with row 0 and
					// newValue 7 becomes [7,3,5,1].
					for(int j=0; j<indexOfInputValue.size(); j++){
						
						int oldValue = rowIndex.get(row);
						int newValue = indexOfInputValue.get(j);
						int newValueIndex = rowIndex.indexOf(newValue);
				    	rowIndex.remove(row);
						rowIndex.add(row,newValue);
				    	rowIndex.remove(newValueIndex);
				    	rowIndex.add(newValueIndex,oldValue);
				    	row++;
					}
				}
	         
				
				allValsForColNewOrder = ODBCSourceInfo.getDataForColumnFromIndex(colName);

				setValuesForColumn(allValsForColNewOrder,i);
			}
		}
	}
	
	/**
	 * Each line becomes a one-value example, so the labeler sees a single column and the result
	 * holds one label list.
	 */
	public Vector<Vector<String>> getTypesFromExamples(String text,
			String patternFilename) {
		System.out.println("Pattern=" + patternFilename);
		String[] allInputValues = text.split("\n");
		Vector<Vector<String>> examples = new Vector<Vector<String>>();
		for (int j = 0; j < allInputValues.length; j++) {
			Vector<String> currentExample = new Vector<String>();
			currentExample.add(allInputValues[j]);
			examples.add(currentExample);
		}

		InputStream patterns = null;
		try {
			try {
				// A name that parses as a URL is opened as a URL; only a MalformedURLException
				// falls back to opening a local file. An IOException from either path returns
				// null.
				URL patternURL = new URL(patternFilename);
				patterns = patternURL.openStream();
			} catch (MalformedURLException ue) {
				// If the file name parses as a URL, then it must be a valid URL,
				// otherwise, we'll assume it should be a file name.
				patterns = new FileInputStream(patternFilename);
			}
		} catch (IOException ie) {
			System.out.println("URL or file " + patternFilename
					+ " can't be found.");
			return null;
		}
		if (patterns != null) {
			try {
				// Initialize the labeler with the patterns
				semanticLabeler.initialize(patterns, 4);

				// Label the examples
				semanticLabeler.labelExamples(examples);

				// Each vector is a list of labels for one column (4 labels maximum).
				int nColumns = examples.get(0).size();
				Vector<Vector<String>> targets = new Vector<Vector<String>>(
						nColumns);
				for (int col = 0; col < nColumns; col++) {
					Vector<String> inner = new Vector<String>(5);
					ILabelScore[] columnScore = semanticLabeler
							.getColumnLabels(col);
					for (int j = 0; j < columnScore.length && j < 4; j++) {
						String labelName = columnScore[j].getLabelName();

					// Labels with the CT- prefix are renamed to PR-, so CT-Date becomes PR-Date;
					// up to four labels are kept per column.
					if (labelName.startsWith("CT-")) {
					labelName = "PR-" + labelName.substring(3);
					}
					inner.add(labelName);
					}
                    // When the first example starts with a digit, PR-QuantitativeValue is appended
                    // as an extra label after the labeler's ones.
                    if(examples.size()>0 && examples.get(0).size()>0){
                	String example = examples.get(0).get(col);
                	if(example !=null && example.matches("^[0-9].*"))
                			inner.add("PR-QuantitativeValue");
                    }
                    targets.add(inner);
				}

				// A labeling exception is printed and the method falls through to return null,
				// which getColumnType treats like having no labels.
				return targets;
			} catch (Exception e) {
				e.printStackTrace();
		        StringWriter s = new StringWriter();
		        PrintWriter p = new PrintWriter(s);
		        e.printStackTrace(p);
			}

		} else {
			System.out.println("URL or file " + patternFilename
					+ " can't be found.");
			return null;
		}
		return null;

	}

	/**
	 * Finds, for each input line, the position in the source column of a row that agrees with the
	 * table's other named columns. For example, with source column [a,b,a] and inputs [a,a], the
	 * first a resolves to 0 and the second to 2. The positions are then passed to
	 * setDataForColumns.
	 */
	void getDataForColumns(String text, String columnName, int columnNumber,
			int startAtRow, String valueForCrossCheck, boolean typedInValue) {
		int ind = ODBCSourceInfo.getColumnIndexInSource(columnName);
		System.out.println("col name==" + columnName);
		String[] allInputValues = text.trim().split("\n");
		ArrayList<String> allValuesForCol = ODBCSourceInfo.allValues.get(ind);
		ArrayList<String> allValsForColNewOrder = new ArrayList<String>(
				allValuesForCol);
		ArrayList<Integer> indexOfInputVals = new ArrayList<Integer>();

		int row = startAtRow;

		// Each matched value is blanked out in the copy so that duplicates resolve to later
		// occurrences, and index stays the value's position in the source list, which is passed to
		// crossCheckRow. A value that is not (or no more) in the source list leaves the column's
		// data as it is.
		for (int j = 0; j < allInputValues.length; j++) {
			int index = allValsForColNewOrder.indexOf(allInputValues[j]);
			if (index == -1)
				return;

			boolean isCorrectRow = crossCheckRow(index, row,
					text, columnNumber, valueForCrossCheck, typedInValue);

			allValsForColNewOrder.set(index, null);

			while (!isCorrectRow) { // try again if not found
				index = allValsForColNewOrder.indexOf(allInputValues[j]);
				if (index == -1) {
					System.out
							.println("CROSS CHECK ROW should not fail here!!!");
					// No remaining source row with this value agrees with the named columns of
					// this table row: the mismatch is printed and the column's data stays as it is.
					return;
				}

				isCorrectRow = crossCheckRow(index, row, text,
						columnNumber, valueForCrossCheck, typedInValue);
				allValsForColNewOrder.set(index, null);
			}

			// Only reached when a row passed the cross-check, so the positions line up with table
			// rows startAtRow, startAtRow + 1, and so on.
			indexOfInputVals.add(index);
			row++;
		}

		 setDataForColumns(indexOfInputVals, startAtRow);
	}

	
	public JTextField getTextFieldForCell(int row, int column){
		return dataEditors.get(row).get(column).component;
	}
	/**
	 * One editor per data cell. It keeps a text field whose listener and copy handler are told the
	 * cell's row, column and table each time editing starts.
	 */
	class TextFieldCellEditor extends AbstractCellEditor implements TableCellEditor {
		public JTextField component = new JTextField();  
		int selectedColumn = 0;
		int selectedRow = 0;
		CaloTable thisTable; //enable us to access the data of the view
	    String fullString = "";
	    TextFieldActionListener listener; 
	    TableTransferHandler copyHandler;
	    
	    public TextFieldCellEditor(){
	    	listener =  new TextFieldActionListener(); 
	    	copyHandler = new TableTransferHandler();
	    	component.setTransferHandler(copyHandler);
	  	    component.addActionListener(listener);
	  	    component.addFocusListener(listener);
	  	    listener.setCopyHandler(copyHandler);
	    	component.setDragEnabled(true);
	    }
		public String getText(){
			return component.getText();
		}
		public void setText(String s){
			component.setText(s);
		}

		public Component getTableCellEditorComponent(
				JTable table,
				Object value,
				boolean isSelected,
				int rowIndex,
				int vColIndex) {

			// Configure the component with the specified value

			selectedColumn = vColIndex;
			selectedRow = rowIndex;
			thisTable = (CaloTable)table;
			fullString = (String) value;
	    	copyHandler.setRow(rowIndex);
	    	copyHandler.setColumn(vColIndex);
	    	copyHandler.setTable(thisTable);
			listener.setColumn(vColIndex);
			listener.setRow(rowIndex);
			listener.setTable(thisTable);
			component.setText((String) value);

			// Clears the paste flag at each edit start, so processValue treats the next change as
			// typed unless a paste sets the flag again.
			copyHandler.setCopyDone(false);
			  
			// Return the configured component
			return component;
		}

		/**
		 * The value committed to the model is the trimmed text.
		 */
		public Object getCellEditorValue() {
			String value = component.getText().trim();
			return value;
		} 
	}

	/**
	 * Handles both Enter and focus loss. Each compares the trimmed text with the value captured
	 * when the field gained focus and processes it only if it changed.
	 */
	class TextFieldActionListener implements ActionListener , FocusListener{
		int selectedColumn = 0;
		int startAtRow = 0;
		CaloTable thisTable;
	    TableTransferHandler copyHandler;
		
		public TextFieldActionListener(){	
		}
		
		public void setRow(int row) {
			startAtRow = row;
		}
		public void setColumn(int column) {
			selectedColumn = column;
		}
		public void setTable(CaloTable t){
			thisTable = t;
		}
		public void setCopyHandler(TableTransferHandler handler){
			copyHandler = handler;
		}
		String oldValue = "";
		public void actionPerformed(ActionEvent evt) {
			JTextField tf = (JTextField) evt.getSource();
			String newValue = tf.getText().trim();
			if(!newValue.equals(oldValue))
				processValue(newValue);
		}
		   public void focusGained(FocusEvent evt) {
				JTextField tf = (JTextField) evt.getSource();
				oldValue = tf.getText().trim();

		      }
		      public void focusLost(FocusEvent evt) {
					JTextField tf = (JTextField) evt.getSource();
					String newValue = tf.getText().trim();
					if(!newValue.equals(oldValue)){
						processValue(newValue);
					}
				
		      }
		      
		      void processValue(String value){
					String valueForCrossCheck = value.trim();

					String columnValue = value.trim();
					int startAtRowCopy = startAtRow;
					int newStartAtRow = -1;
					// Typed values of an unnamed column are joined with the column's other values.
					// For example, with rows 2 and 5 on blank, row 3 holding Bob and Ann typed at
					// row 4, the text is Bob and Ann on two lines and matching starts at row 3,
					// the first non-blank row above.
					if (!value.equals("") && !copyHandler.copyDone()) { //only do this if text was typed in - not copy and paste
						if (sourceColumnNames.get(selectedColumn).equals("")) {
							// put the entire column into one string
							columnValue = "";
							for (int i = 2; i < model.getRowCount(); i++) {
								String val = (String) model.getValueAt(i, selectedColumn);
								if (!val.trim().equals("")	&& newStartAtRow == -1) {
									newStartAtRow = i;
								}
								if(i==startAtRow){
									columnValue += value + "\n";
								}else{
									columnValue += val + "\n";
								}
							}
							columnValue = columnValue.trim();

							if (newStartAtRow != -1 && newStartAtRow < startAtRow) {
								startAtRowCopy = newStartAtRow;
							}
						}
						
						// For a WebCaloTable only the typed value is sent, not the whole column.
						if(thisTable instanceof WebCaloTable)
							columnValue = value.trim();
						
						thisTable.setColumnNameAndDataType(columnValue,
								selectedColumn, startAtRowCopy, valueForCrossCheck, true);
					}
				
				
		      }

	
	}
	
}
