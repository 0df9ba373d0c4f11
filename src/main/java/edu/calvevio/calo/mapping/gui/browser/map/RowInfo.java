/*
 * Stores one table row as column-to-text cells in a Hashtable keyed by the column number written
 * as a decimal string, so the int-taking methods convert to that key form. Its row number changes
 * through setNewRowNumber when rows are renumbered.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to give information about existed cell 
 *
 */
public class RowInfo {

	/**
	 * Starting from 1
	 */
	int rowNumber;

	/**
	 * key : column ; value : table's cell data
	 */
	Hashtable positionTable;
	
	public RowInfo(int rNumber){
		rowNumber = rNumber;
		positionTable = new Hashtable();
	}
	
	public String getPos(int col){
		return (String)positionTable.get(col+"");
	}
	
	public void insertPosition(int pos, String val){
		// Writing to an occupied column replaces its value; a null val throws, since Hashtable
		// rejects null values.
		positionTable.put(pos+"", val);
	}
	
	public Hashtable getPositionTable(){
		return positionTable;
	}
	
	/**
	 * Get a list of columns that has been occupied 
	 * @return
	 */
	public ArrayList getColumn(){

		// Column keys come back as strings in Hashtable enumeration order, not sorted.
		ArrayList re = new ArrayList();
		Enumeration enu = positionTable.keys();
		while (enu.hasMoreElements()){
			String cellNumber = (String)enu.nextElement();
			re.add(cellNumber);
		}


		return re;
	}
	
	
	public void setNewRowNumber(int newRow){
		rowNumber = newRow;
	}
	
	
	public RowInfo cloneRowInfo(){
		// The copy gets its own position table, so later cell edits on either row leave the other
		// unchanged.
		RowInfo newR = new RowInfo(rowNumber);
		
		Hashtable ht = getPositionTable();
		Enumeration enu = ht.keys();
		while ( enu.hasMoreElements()){
			String cellNumber = (String)enu.nextElement();
			String val = (String)ht.get(cellNumber);
			newR.insertPosition(Integer.parseInt(cellNumber), val);
		}
		
		return newR;
		
		
	}
}
