/*
 * GWT-serializable holder of a row index, a cell index and that cell's text, which default to 0, 0
 * and the empty string; Instruction gathers these in its fill list.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * this class is used for communication
 *
 */
public class CellInfo implements IsSerializable{
	int row = 0;
	int cell = 0;
	String data = "";
	
	public CellInfo() {
		
	}
	
	public void setRow(int rowNum) {
		row = rowNum;
	}
	
	public void setCell(int cellNum) {
		cell = cellNum;
	}
	
	public void setData(String text) {
		data = text;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getCell() {
		return cell;
	}
	
	public String getData() {
		return data;
	}
}
