/*
 * Pairs a data-type name with the column indexes grouped under it; setDataType stores a copy of
 * the name and throws on null.
 */
package edu.calvevio.semanticMapper.labeler;

import java.util.ArrayList;
import java.util.List;

public class Grouping {
	protected String _dataType;
	protected ArrayList<Integer> _groupedIndexes = new ArrayList<Integer>();
	
	public String getDataType(){
		return _dataType;
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller alter this grouping.
	 */
	public List<Integer> getGroupedIndexes(){
		return _groupedIndexes;
	}
	
	public int getNumGroupedIndexes(){
		return _groupedIndexes.size();
	}
		
	public void addIndex(int index){
		_groupedIndexes.add(index);
	}
	
	public void setDataType(String dataType){
		_dataType = new String(dataType);
	}
	
}
