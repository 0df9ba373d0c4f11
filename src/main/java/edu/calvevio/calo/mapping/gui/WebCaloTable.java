package edu.calvevio.calo.mapping.gui;

import edu.calvevio.calo.mapping.gui.browser.Browser;
import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;
import edu.calvevio.calo.mapping.gui.browser.WebSourceInfo;
import edu.calvevio.calo.mapping.gui.extraction.DataExtraction;
import edu.calvevio.calo.mapping.gui.extraction.UserInput;
import edu.calvevio.calo.mapping.gui.karma.ExtractionPanel;
import edu.calvevio.calo.mapping.gui.karma.TableMenu;
import edu.calvevio.diesel.DieselEditor;
import edu.calvevio.diesel.DieselUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Table whose columns are filled from values the user selects in a web page shown in the browser
 * panel.
 */
public class WebCaloTable extends CaloTable{

	public Browser browser;
	public FetchBrowser fetchBrowser;
	String htmlData = "";
	WebSourceInfo webInfo = new WebSourceInfo();
	// 0 = horizontal expansion page, 1 = vertical expansion page
	int pageType = 0;

	ExtractionPanel extractionPanel;
	DataExtraction dataExtraction = new DataExtraction();

	public WebCaloTable(String file, String patternFile,
			JPanel inOutPanel, PrimTLSourceMappingEditor mappingEditor, String tableName)
	{
		super(file,patternFile,inOutPanel,mappingEditor, tableName);
	}

	public void setHtmlData(String data)
	{
		htmlData = data;
	}

	public void setBrowser(Browser newBrowser)
	{
		browser = newBrowser;
	}

	public void setFetchBrowser(FetchBrowser newFetchBrowser)
	{
		fetchBrowser = newFetchBrowser;
		// give the fetchBrowser to the data extraction class
		dataExtraction.setBrowser(newFetchBrowser);
	}

	public void generateAgent(String agentName)
	{
		dataExtraction.generateAgent(agentName);
	}

	public void setExtractionPanel(ExtractionPanel panel)
	{
		extractionPanel = panel;
		dataExtraction.setExtractionPanel(panel);
	}

	public void clearTable()
	{
		super.clearTable();
		// clearTable replaces the extraction state, so the fetch browser and extraction panel must
		// be handed to the new instance again or it would run without them.
		dataExtraction = new DataExtraction();
		// give the fetchBrowser to the data extraction class
		dataExtraction.setBrowser(fetchBrowser);
		dataExtraction.setExtractionPanel(extractionPanel);
	}


	/**
	 * @description: set the column name and data type for the selected column
	 * and extract the values of the table from the selected value.
	 */
	public boolean setColumnNameAndDataType(String extractedValue, int selectedColumn,
			int startAtRow,  String valueForCrossCheck, boolean typedInValue){
		System.out.println("START ROW="+startAtRow);
		// don't do anything if data in table was loaded
		if(dataInTable == LOAD){
			return true;
		}

		Vector<String> possibleColumnNames = new Vector<String>();

		if(possibleColumnNames.size()>0){
			setColumnName(possibleColumnNames,selectedColumn,extractedValue,startAtRow);
			if(possibleColumnNames.size()==1){
				String columnName = possibleColumnNames.firstElement();
				setOneColumnName(selectedColumn,columnName);
				getDataForColumns(extractedValue,columnName,selectedColumn,startAtRow,valueForCrossCheck,typedInValue);


				firstColumn = false;
			}
			grayColumn=-1;
			Vector<String> type = getColumnType(selectedColumn);
			setColumnType(type, selectedColumn);
			if(model.getColumnCount()-1==selectedColumn)
				addColumn();

			return true;
		}


		// Header rows get placeholders "Column Name" and "Data Type" before extraction; a
		// successful extraction then replaces them for the selected column.
		grayColumn=-1;
		possibleColumnNames.add("Column Name");

		setColumnName(possibleColumnNames,selectedColumn);
		Vector<String> type = new Vector<String>();
		type.add("Data Type");
		setColumnType(type, selectedColumn);
		extractData(extractedValue, startAtRow, selectedColumn);

		firstColumn = false;
		// When the selected column is the last one, a column is added so a free column always
		// stays on the right.
		if(model.getColumnCount()-1==selectedColumn)
			addColumn();

		return true;
	}

	/**
	 * @description: add the user selection to the data extraction and, if the
	 * extraction succeeds, fill all columns with the extracted values
	 */
	public void extractData(String extractedValue, int selectedRow, int selectedColumn)
	{
		// dataExtraction is only replaced in clearTable, so each selection is added to the inputs
		// gathered since the last clear.
		UserInput input = new UserInput(extractedValue, selectedRow, selectedColumn);
		dataExtraction.add(input);
		boolean extractionSucceeded = dataExtraction.extract();
		System.out.println("extractionSucceeded="+extractionSucceeded);
		if(extractionSucceeded){
			ArrayList<ArrayList<String>> vals = dataExtraction.getOutputDataFlat();
			// Output list i holds the values of the i-th column used, which fill that column
			// (UserInput numbers columns from 1).
			for(int i=0;i<vals.size();i++){
				int col = Integer.parseInt(dataExtraction.getColumnNumbers().get(i))-1;
				ArrayList<String> colVals = vals.get(i);
				setValuesForColumn(colVals, col);
				if(col==selectedColumn){
					setColumnNameAndDataTypeForWebTable(col);
				}
			}
		}
	}

	/**
	 * 
	 * @param allValues
	 * @param columnNumber
	 * @param startAtRow
	 * @description: set the values for column columnNumber, starting at startAtRow; rows are added when needed
	 */
	public void setValuesForColumn(ArrayList<String> allValues,
			int columnNumber, int startAtRow)
	{
		int row = startAtRow;
		int maxRows = model.getRowCount();
		boolean maxRowsReached =false;
		for(int j=0;j<allValues.size();j++)
		{
			if(row>=maxRows)
			{
				// Rows past the current end are appended with the value in columnNumber and empty
				// strings elsewhere.
				Vector<String> data = new Vector<String>(model.getColumnCount());
				for (int i=0;i<model.getColumnCount();i++){
					if (i==columnNumber){
						data.add(allValues.get(j));
					}else{
						data.add("");
					}
				}
				// One editor per cell is added so dataEditors keeps one entry per model row.
				ArrayList <TextFieldCellEditor> editors = new ArrayList<TextFieldCellEditor>();
				dataEditors.add(editors);
				for (int i=0;i<model.getColumnCount();i++){
					editors.add(new TextFieldCellEditor());

				}
				model.addRow(data);
				maxRowsReached = true;
			}
			else{
				model.setValueAt(allValues.get(j), row, columnNumber);
			}
			row++;
		}
		// need to add another row if it is not there
		if (maxRowsReached || row==maxRows+2)
		{
			// After writing past the existing rows, a blank row is appended so the table ends with
			// an empty row for the next entry.
			addEmptyRow();

		}
		// The cleaning panel is refreshed only when this column newly holds data.
		boolean newColumnAdded = updateColumnHasData(String.valueOf(columnNumber));
		if(newColumnAdded)
			mappingEditor.cleanPanel.updatePanel();
		this.revalidate();
	}

	void setColumnNameAndDataTypeForWebTable(int colNumber){
		String columnValue="";
		// Rows 0 and 1 hold the column name and type, so values start at row 2; for values "a" and
		// "b" the text is "a\nb".
		for(int i=2; i<this.getRowCount(); i++){
			String val = (String)getValueAt(i,colNumber);
			columnValue = columnValue +val+"\n";
		}
		columnValue = columnValue.trim();
		System.out.println("VALUE="+columnValue);
		Vector<Vector<String>> types = null;
		// find the type
		types = getTypesFromExamples(columnValue, patternFile);
		// A column starting with "$" that matches no pattern type (or whose patterns cannot be read)
		// is typed as a price.
		if(columnValue.startsWith("$") && (types == null || types.elementAt(0).isEmpty())){
			Vector<String> s = new Vector<String>();
			s.add("PR-Price");
			setColumnType(s,colNumber);
		}
		else
			if(types!=null && !types.elementAt(0).isEmpty() ){
				Vector <String> t = types.elementAt(0);
				// PR-String is offered alongside the matched types.
				t.add("PR-String");
				setColumnType(t,colNumber);

				// setColumnName
				Vector<String> columnNames = new Vector<String>();
				// Column names come from the database only inside a DieselEditor; otherwise they
				// are built from the types below.
				if(mappingEditor instanceof DieselEditor){
					TableMenu tm = new TableMenu(this,
							DieselUtil.getDbDieselLocation(),true);
					columnNames = tm.getColumnNamesFromDb(types.elementAt(0));
				}
				if(columnNames.isEmpty()){
					for(int i=0;i<types.elementAt(0).size();i++){
						String type = types.elementAt(0).get(i);
						// The name is the part after the first dash: "PR-Price" gives "Price". A
						// type without a dash is used whole.
						int dashIndex = type.indexOf("-");
						String colName = type.substring(dashIndex+1);
						if(!colName.equals("String"))
							columnNames.add(colName);
					}
				}
				setColumnName(columnNames, colNumber);

			}
			else{
				Vector<String> s = new Vector<String>();
				s.add("PR-String");
				setColumnType(s,colNumber);

				Vector<String> columnNames = new Vector<String>();
				setColumnName(columnNames, colNumber);

			}
	}

	/**
	 * get the values of the column (or columns) that belong to the selected value
	 */
	public void getDataForColumns(String extractedValue,
			int selectedRow, int selectedColumn)
	{
		pageType = webInfo.updateWebInfo(browser);
		ArrayList<String> vals = new ArrayList<String>();

		Document currentDoc = browser.getCurrentDoc();
		String myXPath=null;
		try {
			myXPath = parseXPath(extractedValue, htmlData, currentDoc);
		} catch (Exception e) {
			System.out.println("parseXPath() failed!!!");
			return;
		}
		System.out.println("xPath for "+extractedValue+" is "+myXPath);
		// Converts the table row to a data row by skipping the two header rows; the +2 below
		// converts back.
		selectedRow=selectedRow-2;
		if (firstColumn){
			vals = webInfo.getAllValuesForFirstColumn(myXPath, extractedValue, selectedRow,selectedColumn);
			setValuesForColumn(vals, selectedColumn);

		}else{
			if(pageType==0){

				vals = webInfo.getAllValuesForColumn(myXPath, extractedValue,
						selectedRow, selectedColumn, 0);
				setValuesForColumn(vals, selectedColumn);
			}else if(pageType==1){
				// On a vertical page, if the selected row is empty apart from the selected column,
				// values for every column are written from that row down; otherwise only the
				// selected column is expanded.
				if(insertInEmptyRow(selectedRow+2, selectedColumn)){
					Hashtable<Integer, ArrayList<String>> valsForAllColumns= webInfo.getAllValuesForColumnVerticalExpansion(myXPath, extractedValue,
							selectedRow,selectedColumn);
					Enumeration keys = valsForAllColumns.keys();
					while(keys.hasMoreElements()){
						Integer col = (Integer)keys.nextElement();
						vals = valsForAllColumns.get(col);
						System.out.println("SET......."+col+" row="+selectedRow);
						System.out.println("VALS......."+vals);

						setValuesForColumn(vals, col, selectedRow+2);

					}

				}else{
					vals = webInfo.getAllValuesForColumnHorizontalExpansion(myXPath, extractedValue,
							selectedRow,selectedColumn);
					// this is for cases that the page is horizontal (like a row) but each column may have multiple values under it.
					// if we find out that there is no empty row, then we are going to be expanding this column!
					setValuesForColumn(vals, selectedColumn);
				}
			}
		}



	}

	/**
	 *
	 * @param extractedValue: the value selected by the user.
	 * @param htmlCode: htmlCode from the browser
	 * @return the xPath of the selection value
	 * @throws Exception
	 */
	public String parseXPath(String extractedValue, String htmlCode, Document myDom) throws Exception
	{
		String xPath = null;
		// we need to find the xpath of the selected part within this smaller doc
		htmlCode = htmlCode.replaceAll("<!--StartFragment-->", "<StartFragment>");
		htmlCode = htmlCode.replaceAll("<!--EndFragment-->", "</StartFragment>");

		System.out.println("*******************htmlcode*******************");
		System.out.println("*******************htmlcode*******************\n"+htmlCode);
		// 15 is the length of "<StartFragment>".
		String extraTag = htmlCode.substring(htmlCode.indexOf("<StartFragment>")+15, htmlCode.indexOf("</StartFragment>"));
		System.out.println("extracted value is "+extractedValue+" length:"+extractedValue.length());
		// keep only the markup in front of the selected value
		extraTag = extraTag.substring(0, extraTag.indexOf(extractedValue.trim()));
		extraTag = extraTag.trim();
		// Lower case matches the lower-case "uniqueid" searched below.
		extraTag = extraTag.toLowerCase();
		System.out.println("xtra tag is "+extraTag);
		// we need to build a pseudo dom so we can
		// get the unique id of this parent
		Document extractHtml = null;
		try {
			extractHtml = browser.getParser().getDocument(htmlCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collection results = extractHtml.selectNodes("//startfragment");

		String uniqueid = "";
		String attName = "";
		if (results.size()==1){
			// we need the unique id of this node
			Object[] oneResult = results.toArray();
			Element ele = (Element)oneResult[0];
			// it has to have a parent so lets go ahead and grab it--we actually need to
			// build a path and we need the attribute name
			Element eleParent = ele.getParent();
			uniqueid = eleParent.attribute("uniqueid").getText();
			attName= eleParent.getName();
			// if there are any uniqueid's after the starttag, we want the closest one to
			// the tag
			int lastUniqueIndex = extraTag.lastIndexOf("uniqueid");
			if (lastUniqueIndex!=-1){
				String front = extraTag.substring(0,lastUniqueIndex);
				// 10 skips uniqueid=" ; for <td uniqueid="7"> the tag name is "td" and the id is
				// "7".
				String back = extraTag.substring(lastUniqueIndex+10);
				//<td
				front = front.substring(front.lastIndexOf("<")+1);
				front = front.trim();
				if(front.indexOf(" ") != -1){
					front = front.substring(0,front.indexOf(" "));
				}
				attName = front;
				uniqueid = back.substring(0,back.indexOf("\""));
			}
			System.out.println("unique id is :"+uniqueid);
			System.out.println("unique att is :"+attName);
			// create a pattern like //b[@uniqueid='2']
			String path = "//"+attName+"[@uniqueid='"+uniqueid+"']";

			System.out.println(myDom.asXML());
			// we want to execute the xml to match with the original dom
			Collection crossCheck = myDom.selectNodes(path);
			xPath = path;
			// now lets compare this to the path
			// of the corresponding node in the dom
			boolean done = false;
			Object[] uniquePathInFullDom = crossCheck.toArray();
			// Unless exactly one node matches, the returned path stays the uniqueid pattern.
			if(uniquePathInFullDom.length!=1){
				System.out.println("Error in extraction. Multiple unique xpaths detected");
				for(int i=0;i<uniquePathInFullDom.length;i++){
					Element uniqueDomElement = (Element)uniquePathInFullDom[i];
					String uniquePath = uniqueDomElement.getUniquePath();
					System.out.println(i+" "+uniquePath);
				}
			}
			else{
				Element uniqueDomElement = (Element)uniquePathInFullDom[0];
				String elementText = uniqueDomElement.getText();
				xPath = uniqueDomElement.getUniquePath();
				System.out.println("final path is "+xPath);
				// When the element text differs from the selection, the value is taken to be one
				// text child; the path then points to the node just before it, expected to be a
				// <br/>. A first text child has none, and the path stays the element's.
				if(!elementText.equals(extractedValue))
				{
					// see if there is a <br/>
					System.out.println("Extracted value is "+extractedValue);
					System.out.println("but domtext is "+elementText);
					// for now I want to expand only on br breaks
					int size = uniqueDomElement.nodeCount();
					for (int i=0;i<size;i++){
						Node node = uniqueDomElement.node(i);
						if (!(node instanceof Element)){
							// check it against the value
							String temp = node.getText();
							if (temp.trim().equals(extractedValue.trim()) && i > 0){
								System.out.println("i=..."+i+" "+node.getText());
								// the node before this has to be a br.
								Node brNode = uniqueDomElement.node(i-1);
								xPath = brNode.getUniquePath();
								System.out.println("br node is "+xPath);
							}
						}
					}

				}
				else{
					done = true;
				}



			}

		}else{
			System.out.println("multiple start fragment detected");
			// Anything other than one start fragment fails this extraction.
			throw new Exception("multiple start fragment detected");
		}






		return xPath;
	}

	/**
	 * True when every column other than selectedColumn is blank in that row; the selected column's
	 * content is ignored.
	 */
	boolean insertInEmptyRow(int selectedRow, int selectedColumn){
		boolean result = true;
		int colCount = model.getColumnCount();
		Object tempOb;
		String temp;
		for (int i=0;i<colCount;i++){
			tempOb = this.getValueAt(selectedRow, i);
			temp = tempOb.toString();
			if (!temp.trim().equals("") && selectedColumn!=i){
				result =false;
			}
		}
		return result;
	}

	/**
	 * return the original values in the column
	 */
	public ArrayList<String> getValuesForColumn(int columnNumber, int startAtRow){
		// Returns the values from startAtRow to the last row; cells are cast to String.
		ArrayList<String> vals = new ArrayList();
		int maxRows = model.getRowCount();
		String val;
		for(int j=startAtRow; j < maxRows;j++) {
			val = (String)model.getValueAt(j,columnNumber);
			vals.add(val);
		}
		return vals;
	}
}
