package edu.calvevio.calo.mapping.gui.browser.map;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/**
 * 
 * class for communication between client and server for the planning module
 */
public class Instruction implements IsSerializable{
	String callType = "";
	int caseType;
	ArrayList suggestList = new ArrayList();
	ArrayList updateList = new ArrayList();
	ArrayList fillList = new ArrayList();
	String[][] updateTable;
	String[] prediction;
	String message = null;
	boolean clearTable = false;
	int maxRow = 20;
	ArrayList latLng = new ArrayList();
	ArrayList markerInfo = new ArrayList();
	
	public Instruction() {
		callType = "";
		suggestList = new ArrayList();
		updateList = new ArrayList();
		fillList = new ArrayList();
		maxRow = 20;
		message = null;
		latLng = new ArrayList();
		markerInfo = new ArrayList();
	}
	
	/**
	 * return the latitude and longitude pair
	 */
	public ArrayList getLatLng() {
		return latLng;
	}
	
	/**
	 * return the marker information
	 */
	public ArrayList getMarkerInfo() {
		return markerInfo;
	}
	
	/**
	 * set the latitude and longitude pair
	 */
	public void setLatLng(ArrayList latLngList) {
		latLng = latLngList;
	}
	
	/**
	 * set the marker information
	 */
	public void setMarkerInfo(ArrayList markerInfoList) {
		markerInfo = markerInfoList;
	}
	
	/**
	 * set to true so that client can remove all extraction table
	 */
	public void setClearTable() {
		clearTable = true;
	}
	
	/**
	 * @return whether the client should clear the table
	 */
	public boolean getClearTable() {
		return clearTable;
	}
	
	public void setCallType(String type) {
		callType = type;
	}
	
	public void setCaseType(int type) {
		caseType = type;
	}
	
	public void setSuggestList(ArrayList suggestions) {
		suggestList = suggestions;
	}
	
	public String getCallType() {
		return callType;
	}
	
	public ArrayList getSuggestList() {
		return suggestList;
	}
	
	public int getCaseType() {
		return caseType;
	}
	
	public ArrayList getFillList() {
		return fillList;
	}
	
	public void addToFillList(CellInfo cellInfo) {
		fillList.add(cellInfo);
	}

	public void setFillList(ArrayList fills) {
		fillList = fills;
	}
	
	public void setMaxRow(int rowLimit) {
		maxRow = rowLimit;
	}
	
	public int getMaxRow() {
		return maxRow;
	}
	
	public void setTable(String[][] table) {
		updateTable = table;
	}
	
	public String[][] getTable() {
		return updateTable;
	}
	
	public void setUpdateList(ArrayList updates) {
		updateList = updates;
	}
	
	public ArrayList getUpdateList() {
		return updateList;
	}
	
	public void setMessage(String text) {
		message = text;
	}
	
	public String getMessage() {
		return message;
	}
}
