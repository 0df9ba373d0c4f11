package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * All tables key rows and columns by their decimal strings, such as "3". Rows count from 1, and
 * row 0 of the grids from getTable and getAllTable holds the attribute names.
 */
public class PlanningTable {


	Hashtable attributeTable;//key :  column number; data : attribute 

	/**
	 * Null until createReverseLookUpAtt runs. updateRow reads it without rebuilding it, so
	 * updateFill or createReverseLookUpAtt must have run since the last attribute change.
	 */
	Hashtable reverseLookupAtt;// key - attribute name; data - column number

	Hashtable rowTable;//key : row number ; data : RowInfo

	/**
	 * Only insertCoordinate sets entries, and nothing here removes them, so a column stays
	 * non-empty after its rows are replaced.
	 */
	Hashtable columnEmptyTable; // key column number ; if a column is fill up with something, then it is non empty, so put nonEmpty as data 


	int maxRow = 20;

	int maxColumn = 6;

	int staticMaxRow = 20;

	Hashtable attSuggestList;// key column number  

	public PlanningTable(){
		attributeTable = new Hashtable();
		rowTable = new Hashtable();
		columnEmptyTable = new Hashtable();
		attSuggestList = new Hashtable();
	}

	/**
	 * Get all attributes that is involved in this table
	 * @return
	 */
	public ArrayList getAllAttribute(){

		ArrayList re = new ArrayList();
		Enumeration enu = attributeTable.keys();
		while ( enu.hasMoreElements()){
			String pos = (String) enu.nextElement();
			String att = (String) attributeTable.get(pos);
			re.add(att);
		}

		return re;
	}

	/**
	 * Renumbers rows from 1 in ascending string order of the cell in the given column. A missing
	 * cell counts as "", so those rows come first. Rows with equal values keep Hashtable
	 * enumeration order, not their old order. The row count is unchanged, so maxRow needs no
	 * update.
	 */
	public void sortTable(int column){

		Hashtable newRowTable = new Hashtable();

		Hashtable valKeyTable = new Hashtable();// key - value on that coordinate , data - row info list

		ArrayList valKey = new ArrayList();

		Enumeration enu = rowTable.keys();

		while (enu.hasMoreElements()){
			String rowNumber = (String) enu.nextElement();
			RowInfo rInfo = (RowInfo)rowTable.get(rowNumber);
			String val = rInfo.getPos(column);

			if ( val == null){
				val = "";
			}

			ArrayList valList = (ArrayList)valKeyTable.get(val);
			if ( valList == null){
				valList = new ArrayList();
			}
			valList.add(rInfo);
			valKeyTable.put(val, valList);
			if ( valKey.indexOf(val) == -1){
				valKey.add(val);
			}

		}

		//sort the val key 
		Object[] ob = valKey.toArray(); 
		// This is string order, so "10" sorts before "9".
		Arrays.sort(ob);

		int rowNumber = 1;
		for ( int i = 0; i < ob.length; i++){
			String val = (String)ob[i];

			ArrayList rowInfoList = (ArrayList)valKeyTable.get(val);
			for ( int j = 0; j < rowInfoList.size(); j++){
				RowInfo rInfo = (RowInfo)rowInfoList.get(j);
				rInfo.setNewRowNumber(rowNumber);
				newRowTable.put(rowNumber+"",rInfo);
				rowNumber++;
			}
		}

		rowTable = newRowTable;




	}

	/**
	 * Check if this row need to perform an automatic fill, 
	 * (base on the differentiation)
	 * @param row
	 */
	public void checkAutomaticFill(int row){

		RowInfo rInfo = (RowInfo)rowTable.get(row+"");



	}


	/**
	 * Update a specific row row with the given list of attribute & date
	 * @param rInfo
	 * @param allAtt
	 * @param allData
	 */
	public void updateRow(RowInfo rInfo, ArrayList allAtt, ArrayList allData){

		// allData needs at least as many entries as allAtt. Each attribute must already be in the
		// reverse lookup, or parseInt receives null and throws.
		for ( int i = 0; i < allAtt.size(); i++){
			String att = (String)allAtt.get(i);
			String val = (String)allData.get(i);
			String pos = (String)reverseLookupAtt.get(att);
			rInfo.insertPosition(Integer.parseInt(pos), val);
		}



	}

	public RowInfo getRow(int row){
		return (RowInfo)rowTable.get(row+"");
	}

	/**
	 * Update the table based on the following paradigm
	 * populating from left to right.  
	 * @param allAtt
	 * @param allData
	 */
	public void updateFill(ArrayList allAtt, ArrayList allData){

		// allData is read row by row, loopSize values per row. With 2 attributes and 5 values,
		// rows 1 and 2 are built and the fifth value is dropped. An empty allAtt with any data
		// divides by zero.
		int loopSize = allAtt.size();

		Hashtable newRowTable = new Hashtable();

		// Rebuilt first so the positions match the current attributeTable.
		createReverseLookUpAtt();

		ArrayList valList = new ArrayList();

		int rowNumber = 1;

		for ( int i = 0; i < allData.size(); i++){

			String dat = (String)allData.get(i);
			valList.add(dat);

			// a full row of values has been collected
			if ( (i+1)%loopSize == 0){

				RowInfo rInfo = new RowInfo(rowNumber);
				for ( int j = 0; j < allAtt.size(); j++){
					String myAtt = (String)allAtt.get(j);
					String myVal = (String)valList.get(j);
					String myPos = (String) reverseLookupAtt.get(myAtt);

					rInfo.insertPosition(Integer.parseInt(myPos), myVal);


				}
				newRowTable.put(rowNumber+"", rInfo);
				valList = new ArrayList();
				rowNumber++;

			}


		}

		// Every previous row is discarded, not merged.
		rowTable = newRowTable;
		updateMaxRow();

	}

	/**
	 * Create a back up attribute table for performing 
	 * quick lookup
	 *
	 */
	public void createReverseLookUpAtt(){

		// If two columns share an attribute name, whichever the enumeration reaches last wins.
		reverseLookupAtt = new Hashtable();
		Enumeration enu = attributeTable.keys();
		while ( enu.hasMoreElements()){
			String colPosition = (String)enu.nextElement();
			String att = (String)attributeTable.get(colPosition);
			reverseLookupAtt.put(att, colPosition);
		}


	}

	public Hashtable getReverseLookUpTable(){
		return reverseLookupAtt;
	}

	public Hashtable getRowTable(){
		return rowTable;
	}

	/**
	 * Check whether there is undefined 
	 * column 
	 * @return
	 */
	public boolean undefinedAtt(){

		boolean re = false;

		ArrayList posList = new ArrayList();

		Enumeration enu = rowTable.keys();
		while ( enu.hasMoreElements()){
			String rowNumber = (String)enu.nextElement();
			RowInfo rInfo = (RowInfo)rowTable.get(rowNumber);
			ArrayList pList = rInfo.getColumn();

			for ( int i = 0; i < pList.size(); i++){
				String temp = (String)pList.get(i);
				if ( posList.indexOf(temp) == -1){
					posList.add(temp);
				}
			}
		}


		for ( int i = 0; i < posList.size(); i++){
			String column = (String)posList.get(i);
			String att = (String)attributeTable.get(column);
			if ( att == null){
				return true;
			}
		}


		return re;
	}

	public int getMaxRow(){
		return maxRow;
	}


	/**
	 * See the suggestions as a group of row that we need to add 
	 * @param row
	 * @param cell
	 * @param selection
	 */
	public ArrayList expandRow(int row, int cell, ArrayList selection){

		Hashtable newRowTable = new Hashtable();

		ArrayList newRowList = new ArrayList();

		ArrayList rowList = new ArrayList();

		Enumeration enu = rowTable.keys();
		while (enu.hasMoreElements()){
			String rowNumber = (String)enu.nextElement();
			rowList.add(rowNumber);
		}
		Object[] rowNumList = rowList.toArray();
		// row numbers are compared as numbers, not as text
		Arrays.sort(rowNumList, new Comparator(){
			public int compare(Object a, Object b){
				return Integer.compare(Integer.parseInt((String)a), Integer.parseInt((String)b));
			}
		});

		int newRows = rowNumList.length; 
		int currentRow = 1;

		for( int i = 0; i < newRows; i++ ){

			String oldRow = (String)rowNumList[i];
			int oldIndex = Integer.parseInt(oldRow);
			if ( oldIndex == row){

				RowInfo rInfo = (RowInfo)rowTable.get(oldRow);

				//create duplicates 
				for ( int j = 0; j < selection.size(); j++){

					RowInfo newRInfo = rInfo.cloneRowInfo();
					newRInfo.insertPosition(cell, (String)selection.get(j));
					newRInfo.setNewRowNumber(currentRow);

					String curRow = currentRow+"";
					newRowTable.put(curRow, newRInfo);
					newRowList.add(curRow);
					currentRow++;
				}



			}else{

				RowInfo rInfo = (RowInfo)rowTable.get(oldRow);
				rInfo.setNewRowNumber(currentRow);

				String curRow = currentRow + "";
				newRowTable.put(curRow, rInfo);
				currentRow++;
			}



		}

		rowTable = newRowTable;


		updateMaxRow();


		return newRowList;
	}

	/**
	 * Update the maximum value of rows needed to display the row table
	 *
	 */
	public void updateMaxRow(){

		Enumeration enu = rowTable.keys();
		// Starts at staticMaxRow, so maxRow never drops below 20 and the display keeps at least
		// that many rows.
		int mRow = staticMaxRow;

		while ( enu.hasMoreElements()){

			String rowNumber = (String)enu.nextElement();

			if ( mRow == -1){
				mRow = Integer.parseInt(rowNumber);
				continue;
			}

			int compare = Integer.parseInt(rowNumber);
			if ( compare > mRow){
				mRow = compare;
			}

		}

		maxRow = mRow;
	}

	/**
	 * Get all attributes and values of a row in a table 
	 * @param row
	 * @return
	 */
	public ArrayList getAllSlot(int row){

		ArrayList re = new ArrayList();

		String r = row+"";
		// The row must exist, or the next line throws. A column without an attribute yields a Slot
		// with a null attribute.
		RowInfo rInfo = (RowInfo)rowTable.get(r);

		Hashtable ht = rInfo.getPositionTable();

		Enumeration enu = ht.keys();
		while ( enu.hasMoreElements()){
			String colNumber = (String)enu.nextElement();

			String val = (String)ht.get(colNumber);
			String att = (String)attributeTable.get(colNumber);

			Slot s = new Slot(att, val);
			re.add(s);
		}

		return re;		
	}




	/**
	 * Check whether a row is empty 
	 * @param row
	 * @return
	 */
	public boolean isRowEmpty(int row){

		String r = row+"";
		RowInfo rInfo = (RowInfo)rowTable.get(r);
		if ( rInfo == null){
			return true;
		}

		return false;
	}

	public ArrayList getAttSuggestList(int columnPos){
		String col = columnPos+"";
		ArrayList re = (ArrayList)attSuggestList.get(col);
		return re;
	}

	public void addAttSuggestList(int columnPos, ArrayList suggestList){
		String col = columnPos+"";
		attSuggestList.put(col, suggestList);
	}

	/**
	 * Insert the attribute name and the 
	 * position of the attribute into the attribute
	 * table.
	 * If an attribute is already defined on column 
	 * [position], it won't accept subsequent attribute 
	 * name.
	 * @param position
	 * @param attName
	 */
	public void insertAttribute(int position, String attName ){

		String key = position+"";
		String val = (String)attributeTable.get(key);
		// The first name for a column is kept, and later ones are ignored.
		if ( val == null){
			attributeTable.put(key, attName);
		}


	}

	/**
	 * Insert a string data into coordinate 
	 * (row, cell)
	 * @param row
	 * @param cell
	 * @param data
	 */
	public void insertCoordinate(int row, int cell, String data){

		String rowNumber = row+"";
		columnEmptyTable.put(cell+"", "nonEmpty");
		RowInfo rInfo = (RowInfo)rowTable.get(rowNumber);
		if ( rInfo == null){
			rInfo = new RowInfo(row);
		}
		rInfo.insertPosition(cell, data);

		rowTable.put(rowNumber, rInfo);
	}

	public boolean columnEmpty(int column){
		String key = column+"";
		String val = (String)columnEmptyTable.get(key);
		if ( val != null){
			return false;
		}

		return true;
	}

	public String getAttAt(int col){
		String key = col+"";
		String att = (String)attributeTable.get(key);
		return att;
	}

	/**
	 * Check whether an attributed is defined 
	 * on a column (or postion in Hashtable).
	 * @param row
	 * @return
	 */
	public boolean attExist(int row){

		String key = row+"";
		String att = (String)attributeTable.get(key);
		if ( att == null){
			return false;
		}

		return true;

	}

	public boolean emptyTable(){

		if ( emptyRow() && emptyAttribute() ){
			return true;
		}
		return false;
	}

	public boolean emptyRow(){
		if ( rowTable.size() == 0){
			return true;
		}
		return false;
	}

	public boolean emptyAttribute(){

		if ( attributeTable.size() == 0){
			return true;
		}

		return false;
	}

	/**
	 * Returns a page of staticMaxRow rows starting at startIndex, where 0 means 1. Row i goes to
	 * slot i % 20, with 0 mapped to 20. Start 21 puts rows 21 to 40 in slots 1 to 20. Start 5
	 * wraps rows 21 to 24 into slots 1 to 4. Column numbers must be below maxColumn.
	 */
	public String[][] getTable(int startIndex){

		if(maxColumn < 6)
			maxColumn = 6;

		String[][] result = new String[staticMaxRow+1][maxColumn]; 

		for ( int i = 0; i < staticMaxRow + 1; i++){
			for ( int j = 0; j < maxColumn; j++){
				result[i][j] = "-";
			}
		}


		int index = startIndex;
		if ( index == 0){
			index = 1;
		}

		//put all attribute as row 0
		Enumeration e = attributeTable.keys();
		while ( e.hasMoreElements()){
			String cell = (String)e.nextElement();
			String att = (String)attributeTable.get(cell);

			result[0][Integer.parseInt(cell)] = att;
		}

		//populate all the data on the cell
		for ( int i = index; i < index+ staticMaxRow; i++){
			RowInfo rInfo = (RowInfo)rowTable.get(Integer.toString(i));
			if ( rInfo != null){

				Hashtable posTable = rInfo.getPositionTable();
				Enumeration f = posTable.keys();
				while ( f.hasMoreElements()){
					String cell = (String)f.nextElement();
					String val = (String)posTable.get(cell);
					int row = i%staticMaxRow;
					if ( row == 0){
						row = staticMaxRow;
					}

					result[row][Integer.parseInt(cell)]= val;

				}
			}
		}

		return result;
	}

	public String[][] getAllTable(){

		// Sized by maxRow, so rows beyond it are left out. Column numbers must be below maxColumn.
		String[][] result = new String[maxRow+1][maxColumn]; 

		for ( int i = 0; i < maxRow + 1; i++){
			for ( int j = 0; j < maxColumn; j++){
				result[i][j] = "-";
			}
		}

		//put all attribute as row 0
		Enumeration e = attributeTable.keys();
		while ( e.hasMoreElements()){
			String cell = (String)e.nextElement();
			String att = (String)attributeTable.get(cell);

			result[0][Integer.parseInt(cell)] = att;
		}

		//populate all the data on the cell
		for ( int i = 1; i <= maxRow; i++){
			int index = i;
			RowInfo rInfo = (RowInfo)rowTable.get(Integer.toString(index));
			if ( rInfo != null){
				Hashtable posTable = rInfo.getPositionTable();
				Enumeration f = posTable.keys();
				while ( f.hasMoreElements()){
					String cell = (String)f.nextElement();
					String val = (String)posTable.get(cell);

					result[i][Integer.parseInt(cell)]= val;

				}
			}
		}

		return result;
	}

}
