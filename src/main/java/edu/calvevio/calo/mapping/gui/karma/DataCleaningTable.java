/*
 * Shows a column of extracted values beside two columns the user fills in, and learns a cleaning
 * rule from one typed example to fill a whole column. The model has two header rows (data type,
 * then column title) above the data rows. getCellEditor maps the header rows to combo-box editors
 * and each data row to its own list of text-field editors in dataEditors, which must grow in step
 * with the model. Pressing Enter in a data cell's text field goes through TextFieldActionListener
 * to learnTransformation, which pairs the typed value with the cell two columns left and, if
 * CleaningRule accepts the pair, rewrites that column from column 0 through applyRule.
 */
package edu.calvevio.calo.mapping.gui.karma;

import edu.calvevio.calo.mapping.gui.TableTransferHandler;
import edu.calvevio.calo.mapping.gui.WebCaloTable;
import edu.calvevio.calo.mapping.gui.browser.extraction.CleaningRule;
import edu.calvevio.diesel.DieselEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DataCleaningTable extends JTable 
{
	//array list of editors for the Combo box editors : one for column names and one for data types 
	ArrayList<ArrayList> editors = new ArrayList<ArrayList>(2);
	//list to store editors for each row in the column name editors
	ArrayList columnNameEditors = new ArrayList();
	//list to store editors for each row in the data type editors
	ArrayList dataTypeEditors = new ArrayList();
	//model for this table
	DefaultTableModel model = new DefaultTableModel();

	TextFieldCellEditor textFieldEditor = new TextFieldCellEditor();

	//generate editor for each cell
	ArrayList<ArrayList<TextFieldCellEditor>> dataEditors = new ArrayList<ArrayList<TextFieldCellEditor>>();
	WebCaloTable dataTable;
	int columnNumber;
	/**
	 * True only while applyRule runs inside learnTransformation.
	 */
	boolean applyCleaningRule = false;
	
	public DataCleaningTable(WebCaloTable dTable, int columnNum)
	{
		super();
		dataTable = dTable; 
		columnNumber = columnNum;
		
		// Three unnamed columns: rows 0 and 1 act as headers, and the 20 blank rows become data
		// rows 2 to 21.
		model.addColumn("");
		model.addColumn("");
		model.addColumn("");
		model.addRow(new String[]{"Data Type", "Data Type", "Data Type"});
		model.addRow(new String[]{"Column Name","Suggested Values","User Defined Values"});
		
		for(int i=0; i<20;i++)
		{
			model.addRow(new String[]{" "," "," "});
		}
		setModel(model);
		// Editors are built after the model, and the 20 editor lists made here match the 20 blank
		// data rows.
		createCBEditors();
			
	     
		setFont(DieselEditor.defaultButtonFontPlain);
		// Column 0 holds the source values that applyRule later reads as the input for every
		// learned rule.
		setValuesForColumn(dTable.getValuesForColumn(columnNum, 0), 0, 0);
	
	}
	
	public void createCBEditors()
	{
		 editors.add(columnNameEditors);
		 editors.add(dataTypeEditors);

		 for(int i=0;i<3;i++)
		 {
			 String[] items1 = new String[]{"Column Name"};
			 // Column 0 gets "Column Name", column 1 "Suggested Values" and column 2 "User Defined
			 // Values", matching the labels in row 1.
			 if(i == 1)
				 items1[0] = "Suggested Values";
			 if(i == 2)
				 items1[0] = "User Defined Values";

			 JComboBox comboBox1 = new JComboBox(items1);
			 DefaultCellEditor dce1 = new DefaultCellEditor(comboBox1);
			 columnNameEditors.add(dce1);
			 
			 String[] items2 = new String[]{"Data Type"};
			 JComboBox comboBox2 = new JComboBox(items2);
			 // Only the data-type combos are editable, so the user can type a type that is not in
			 // the list.
			 comboBox2.setEditable(true);
			 DefaultCellEditor dce2 = new DefaultCellEditor(comboBox2);
			 dataTypeEditors.add(dce2);
		 }

		//then add editors for each cell
		for(int r=0; r<20; r++)
		{
			 ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
			 dataEditors.add(ce);
				 for(int i=0;i<3;i++)
				 {		 
					 TextFieldCellEditor tf = new TextFieldCellEditor();
					 ce.add(tf);
				 }
		}

	}

	public TableCellEditor getCellEditor(int row, int column)
	{
		// Row 0 (data type) takes editors.get(1) and row 1 (column title) takes editors.get(0);
		// for example row 1, column 2 returns the "User Defined Values" combo.
		if(row<2)
		{
			if(row == 0)
				row = 1;
			else if(row == 1)
				row = 0;

			return (TableCellEditor) editors.get(row).get(column);
		}
		// Data rows are shifted down by two, so row 5 uses dataEditors entry 3.
		row -= 2;
		return dataEditors.get(row).get(column);
	}
	
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);

        //  Highlight the two header rows

        if (row < 2)
        {
        	// Header rows get bold black text on pale yellow.
        	c.setForeground(Color.black);
			c.setFont(c.getFont().deriveFont(Font.BOLD));
			c.setBackground(new Color(238,232,170));
        	
        }
        else
        {
           // Data rows always get the table background, even when selected, which overrides any
           // selection colour the renderer chose.
           c.setBackground(getBackground());
        }

        return c;
    }

	/**
	 * Writes values down one column from startAtRow, overwriting rows that exist and appending
	 * rows, each with its own editor list, once the model runs out; here columnNumber is the
	 * parameter, which shadows the field. Example: with 22 rows, startAtRow 2 and 25 values, rows
	 * 2 to 21 are overwritten, rows 22 to 26 are appended, and then blank row 27 is added.
	 */
	public void setValuesForColumn(ArrayList<String> allValues, int columnNumber, int startAtRow)
	{
		int row = startAtRow;
		boolean maxRowsReached = false;
		// maxRows is read once, so every value past the original last row takes the appending
		// branch.
		int maxRows = model.getRowCount();
		System.out.println("maxR ......" + maxRows);
		System.out.println("allVals ......" + allValues.size());

		for(int j=0;j< allValues.size(); j++)
		{
			//may be row limit changed
			if(row >= maxRows)
			{
				Vector data = new Vector(model.getColumnCount());
				for(int i=0; i<model.getColumnCount(); i++)
				{
					//set value for this column
					if(i == columnNumber)
						data.add(allValues.get(j));
					else	
						data.add("");
				}
				
				//also add editors
	
				ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
				dataEditors.add(ce);
				
				for(int i=0;i<model.getColumnCount();i++)
				{		 
					 TextFieldCellEditor tf = new TextFieldCellEditor();
					 ce.add(tf);
				}
					 
				model.addRow(data);
				maxRowsReached = true;
			}
			else
			{
				model.setValueAt(allValues.get(j), row, columnNumber);	
			}
			row++;	
			
		}
		
		// A blank row follows whenever the values reached the end of the table, leaving an empty
		// row to type into; 20 values written from row 2 end at row 22, which equals maxRows, so a
		// row is added, while 19 values add none.
		if(maxRowsReached || row == maxRows)
		{
			//add editors
			addEmptyRow();
		}
		revalidate();
	
	}
	
	/**
	 * Appends a row of empty strings with its own editor list, keeping dataEditors at one entry
	 * per data row.
	 */
	void addEmptyRow()
	{
		Vector data = new Vector(model.getColumnCount());
		for(int i=0; i<model.getColumnCount(); i++)
		{
			data.add("");
		}
			
		//also add editors
		ArrayList<TextFieldCellEditor> ce = new ArrayList<TextFieldCellEditor>();
		dataEditors.add(ce);
		for(int i=0;i<model.getColumnCount();i++)
		{		 
			 TextFieldCellEditor tf = new TextFieldCellEditor();
			 ce.add(tf);
		}
		//add data
		model.addRow(data);
	}
	
	public ArrayList<String> getValuesForColumn(int columnNumber)
	{
		ArrayList<String> vals = new ArrayList<String>();
		int maxRows = model.getRowCount();
		// Skips the two header rows and returns one entry per data row, blank rows included, so
		// the size is the row count minus two; the cast expects every cell to hold a String.
		for(int j=2;j<maxRows; j++)
		{
			String val = (String) model.getValueAt(j, columnNumber);
			vals.add(val);
		}
		return vals;
	}
	
	public void updateFinalColumn(int columnNumber)
	{
		// The list covers every data row and is written back from row 2, so the write ends at the
		// last row and setValuesForColumn appends one blank row on each call.
		ArrayList<String> vals = getValuesForColumn(columnNumber);
		// the final result is column 0, as in updateAfterCleaning
		setValuesForColumn(vals, 0, 2);
	}
	
	/**
	 * Copies the chosen column over column 0, so rules learned afterwards start from the cleaned
	 * values, and returns the copied list; asking for column 0 returns null and changes nothing.
	 */
	public ArrayList<String> updateAfterCleaning(int columnToUse)
	{
		if(columnToUse == 0)
			return null;
		
		ArrayList<String> vals = getValuesForColumn(columnToUse);
		setValuesForColumn(vals, 0, 2);
		return vals;
	}

	/**
	 * Each data cell has its own instance, so its text field and listener keep that cell's row and
	 * column between edits.
	 */
	class TextFieldCellEditor extends AbstractCellEditor implements TableCellEditor 
	{ 
		JTextField component = new JTextField(); 
		TextFieldActionListener listener;
		 int selectedColumn = 0;
		 int selectedRow = 0;
		 DataCleaningTable thisTable; 

		String fullString = "";
		public TextFieldCellEditor() 
		{ 
			listener = new TextFieldActionListener();
			component.addActionListener(listener); 
		} 
		
		public String getText()
		{
			return component.getText();
		}
		
		public void setText(String s)
		{
			component.setText(s);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex)
		{ 
			System.out.println("enter data............." + value);
			System.out.println("SEL COL............." + vColIndex);
		

			// Records where editing started so the listener can tell which cell an Enter press
			// belongs to; the casts require a DataCleaningTable and a String cell value.
			selectedColumn = vColIndex;
			selectedRow = rowIndex;
			thisTable = (DataCleaningTable)table;
			fullString = (String)value;

			listener.setColumn(vColIndex);
			listener.setRow(rowIndex);
			listener.setTable((DataCleaningTable) table);
			
			component.setText((String) value);
			return component;
		} 
		public Object getCellEditorValue()
		{ 
			// The trimmed text is what the table stores when editing stops.
			String value = component.getText().trim();
			return value; 
		} 
	} 

	/**
	 * Holds the cell position passed in by the editor; the editor registers it on the text field
	 * only as an action listener.
	 */
	class TextFieldActionListener implements ActionListener, FocusListener
	{
		int selectedColumn = 0;
		int startAtRow = 0;
		DataCleaningTable thisTable;
		TableTransferHandler copyHandler;
		public TextFieldActionListener()
		{
		}
		
		public void setRow(int r)
		{
			startAtRow = r;
		}
		
		public void setColumn(int r)
		{
			selectedColumn = r;
		}
		
		public void setTable(DataCleaningTable t)
		{
			thisTable = t;
		}
		
		public void setCopyHandler(TableTransferHandler ch)
		{
			copyHandler = ch;
		}
		public void actionPerformed(ActionEvent evt)
		{
			// Enter in the field trims its text and hands it to learnTransformation with the
			// recorded row and column.
			JTextField tf = (JTextField) evt.getSource();
			
			System.out.println("TF ACTIONNNNNNNNNNN" + tf.getText().trim());
			
			processValue(tf.getText().trim());
		}
		
		public void focusGained(FocusEvent evt)
		{
		}
		
		public void focusLost(FocusEvent evt)
		{
			JTextField tf = (JTextField) evt.getSource();
		}
		
		void processValue(String value)
		{
			//infer transformations..
			thisTable.learnTransformation(value, startAtRow, selectedColumn);
		}

	}

	/**
	 * The example pair is read two columns to the left, so an edit in column 2 pairs with column
	 * 0. An edit in column 0 or 1 has no pair and learns nothing.
	 */
	public void learnTransformation(String value, int row, int col)
	{
		if(col < 2)
			return;
		String extracted = (String)getValueAt(row, col-2);
		
		// The cell two columns left is the example input and the typed value is the example
		// output.
		CleaningRule cr = new CleaningRule(extracted, value);
		
		if(cr.rulePossible)
		{
			System.out.println("rule is possible");
			applyCleaningRule = true;
			applyRule(cr, col);
			applyCleaningRule = false;
		}
	
	}
	
	/**
	 * Writes the rule's result for every data row into column col, always taking the input from
	 * column 0; for column 2 that is the same column learnTransformation used for the example.
	 */
	public void applyRule(CleaningRule cr, int col)
	{
		System.out.println("In applyRule for column " + col);
		for(int j=2;j<getRowCount(); j++)
		{
			Object tempOb = getValueAt(j, 0);
			// toString needs every column-0 cell to be non-null; rows created by this class start
			// as " " or "".
			String temp = tempOb.toString();
			String endResult = cr.applyRule(temp);
			setValueAt(endResult, j, col);		
		}
	}
}
