package edu.calvevio.calo.mapping.gui;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Paste handler for CaloTable cells. It writes the pasted text into the target cell, then sets the
 * column's name and data type from it.
 */
public class TableTransferHandler extends StringTransferHandler 
{
    
    private int[] rows = null;
    
    private int addIndex = -1;
    
    
    private int addCount = 0;
    private int selectedRow = 0;
    private int selectedColumn = 0;
    private CaloTable target = null;
    /**
     * Set after each import. Callers poll it through copyDone() and clear it with setCopyDone.
     */
    boolean copyDone = false;
    
    public TableTransferHandler() 
    {
    }
    
    public void setRow(int r)
    {
    	selectedRow = r;
    }
    
    public void setColumn(int r)
    {
    	selectedColumn = r;
    }
    public void setTable(CaloTable t)
    {
    	target= t;
    }
    
    public boolean copyDone(){
    	return copyDone;
    }
    public void setCopyDone(boolean b){
    	copyDone =b;
    }
   
    
    /**
     * Nothing is exported; returns an empty string.
     */
    protected String exportString(JComponent c) 
    {
        return "";
    }

   
    /**
     * Import the given string into the target table at the selected cell.
     */
   
    protected void importString(JComponent c, String str,String htmlData) 
    {
    	
    	System.out.println("In Transfer T " + selectedColumn);
    	JTextField textF = null;
    	
    	// A text field uses the table, row and column set earlier through the setters. A table
    	// supplies itself and its current selection, whose cell editor (data rows start at table
    	// row 2) gets the text.
    	if(c instanceof JTextField){
    		textF = (JTextField) c;
    	}
    	else{
    		target = (CaloTable) c; 
    		selectedRow=target.getSelectedRow();
    		selectedColumn=target.getSelectedColumn(); 
    		textF=target.getTextFieldForCell(selectedRow-2,selectedColumn);
    	
    	}
    	
    	DefaultTableModel model = (DefaultTableModel)target.getModel();
    	int max = model.getRowCount();
    	
    	// With no selection (-1) or a row past the end, the paste goes one past the last row, e.g.
    	// row 5 of a 5-row model.
    	if (selectedRow < 0) 
    	{
    		selectedRow=max;
    	}
    	else if (selectedRow > max)
    	{
    		selectedRow= max;
    	}
    	
    	str = str.trim(); 
    	
    	if(target instanceof WebCaloTable)	
    		((WebCaloTable)target).setHtmlData(htmlData);
    	
    	target.setValuesFromRow(str, selectedRow, selectedColumn, textF);	
    	String columnValue = str;
    	int startAtRowCopy = selectedRow;
    	int newStartAtRow = -1;
    	
    	// If column name is not set, collect the column's values from row 2 on
    	// and start at the first non-empty one if it is above the selected row.
    	
    	if(target.sourceColumnNames.get(selectedColumn).equals("")){
    		
    		System.out.println("col name="+target.sourceColumnNames.get(selectedColumn)+".");
    		columnValue = "";
    		
    		for(int i=2; i<model.getRowCount(); i++){	
    			
    		String val = (String)model.getValueAt(i,selectedColumn);
    			
    			if(val != null){
    				
    				if(!val.trim().equals("") && newStartAtRow == -1){
    					newStartAtRow = i;
    		
    				}
    				columnValue = columnValue+val+"\n";
    			}
    			
    		}
    		
    		columnValue = columnValue.trim();
    		
    		if(newStartAtRow != -1 && newStartAtRow < selectedRow)
    			startAtRowCopy = newStartAtRow;
    	}
    
    	// Web tables always use just the pasted text at the selected row, overriding the column
    	// collection above.
    	if(target instanceof WebCaloTable){
    		columnValue = str;
    		startAtRowCopy = selectedRow;
    	}
    	
    	target.setColumnNameAndDataType(columnValue, selectedColumn,startAtRowCopy,"",false);
    	
    	
    	copyDone=true;
    
       
    }
    
    /**
     * Only logs that cleanup was reached.
     */
    protected void cleanup(JComponent c, boolean remove) 
    {
        System.out.println("In Cleanup.......");
    }
}
