/*
 * For the pages a browser visits, keeps the table a user builds by clicking page elements, and
 * fills the rest of each clicked column automatically. updateWebInfo has to run on each page
 * first, because it sets currentNav, whose url and document the extraction methods read. The
 * shared selection table maps a row number, stored as a string, to the TableElements in that row.
 * The fill methods derive a TransformationRule from one element's XPath to the clicked one and
 * apply it to matching elements in other rows. They then read the new values from the current
 * page, or from detail pages fetched through link hrefs. The four insert methods each append a
 * UserAction to userLog, and vertical expansion replays the first recorded set of those actions on
 * a new row.
 */
package edu.calvevio.calo.mapping.gui.browser;

import edu.calvevio.calo.mapping.gui.browser.extraction.TransformationRule;
import edu.calvevio.calo.mapping.gui.browser.extraction.TrinityUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

//for a particular url (similar to page id)
public class WebSourceInfo {
	/**
	 * updateWebInfo adds only the first visited page's Navigation to this list; later pages are
	 * kept in history and historyNav instead.
	 */
	public ArrayList<Navigation> navigation = new ArrayList<Navigation>();
	//Key: row; value ArrayList<TableElement>
	public Hashtable selection = new Hashtable();//text to table cell
	//The TableElement will contain the specific text that was clicked on and its row,column location
	
	public ArrayList<String> allChildren = new ArrayList<String>();
	//all children of any navigation

	public ParserExample parser;
	
	/**
	 * Each insert method appends one action here. getFirstSetOfAction reads a prefix of this list
	 * to replay a row, and it treats options containing "emptyRow" or "formExpansion" as the start
	 * of a row.
	 */
	public ArrayList<UserAction> userLog = new ArrayList<UserAction>();
	
	/**
	 * Visited URLs in order. updateWebInfo compares the current URL only with the last entry, so
	 * returning to an earlier page adds that URL again.
	 */
	public ArrayList<String> history = new ArrayList<String>();
	// Hashtable: Key: url; value: Navigation
	public Hashtable historyNav = new Hashtable();

	
	
	/**
	 * The page the extraction methods read. It is set by updateWebInfo and kept when the browser
	 * reports the same URL again.
	 */
	Navigation currentNav;
	
	/**
	 * 0 after the first page is recorded and 1 after any later page; updateWebInfo returns it
	 * unchanged when the URL has not changed.
	 */
	int pageType;
	
	/**
	 * -1 selects detailPageNoList in horizontal and simulated horizontal expansion. Any other
	 * value selects detailPageWithList, which uses it as the column whose element holds the link.
	 */
	int expandingColumn = -1;
	
	
	
		
	//return the type of the current page we are on (top or detail page)
	public int updateWebInfo(Browser browser) {
		// The parser is taken on every call because the detail-page fetches in this class build
		// their documents with it.
		parser = browser.getParser();
		//this is our first visited
		if (history.isEmpty()) {
			history.add(browser.getCurrentURL());
			//create a navigation
			currentNav = new Navigation(browser.getCurrentURL(), browser.getCurrentDoc());
			historyNav.put(browser.getCurrentURL(), currentNav);
			navigation.add(currentNav);
			pageType= 0;
		} else {
			String previousUrl = history.get(history.size()-1);
			// A repeated URL is not a new visit: no Navigation is made and the earlier page type
			// is returned.
			if (previousUrl.equals(browser.getCurrentURL())) {
				return pageType;
			}
			// Later pages are not added to navigation. historyNav keeps the newest Navigation when
			// a URL is visited again.
			currentNav = new Navigation(browser.getCurrentURL(), browser.getCurrentDoc());
			history.add(browser.getCurrentURL());
			historyNav.put(browser.getCurrentURL(), currentNav);
			pageType = 1;
		}
		
		return pageType;
	}
	
	
	//**********************
	//ext operation
	public ArrayList<String> getAllValuesForColumn(String xPath, String extractedValue, int selectedRow, int selectedColumn, int cutOffRow) {
		// Fills selectedColumn for other rows. The clicked row's first element and the clicked
		// path give a TransformationRule, which is applied to each other row's element in that
		// first element's column; the result is read from the current page. A cutOffRow of 0
		// transforms every row but the clicked one, while any other cutOffRow transforms only rows
		// at or after it.
		System.out.println("In getAllValuesForColumn");
		
		UserAction act = new UserAction("insert", "element", this.currentNav.url, selectedRow, selectedColumn, extractedValue);
		this.userLog.add(act);
		act.setXPath(xPath);
		Document currentDoc = this.currentNav.doc;
		cleanCurrentURL(this.currentNav.url);
		
		// One "no value" slot per row, so vals.set(row, ...) can write by row number; slots left
		// unfilled are removed by trimVals at the end.
		ArrayList<String> vals = new ArrayList<String>();
		for (int i=0; i<this.selection.keySet().size();i++) {
			vals.add("no value");
		}
		// The clicked row must already be in selection; otherwise elementList is null and the add
		// below throws.
		ArrayList elementList = (ArrayList) this.selection.get(selectedRow+"");
		
		
		TableElement myElement = new TableElement(selectedRow, selectedColumn, extractedValue, xPath, currentNav);
		
		elementList.add(myElement);//must first include the selected values
		
		this.selection.put(selectedRow+"", elementList);
		
		
		vals.set(selectedRow, extractedValue);
		
		
		// The row's first element is the reference. The rule maps its XPath to the clicked XPath,
		// and the same rule is then applied to the elements in the reference's column in other
		// rows.
		TableElement tb = (TableElement) elementList.get(0);
		String tbXPath = tb.xPath;
		
		int tbColumn = tb.column;
		TransformationRule tRule = new TransformationRule();
		
		tRule.createRule(tbXPath, xPath);
		
		System.out.println("System: Transformation rules created. Applying the transformation rule to each existing row");
		Enumeration enu = this.selection.keys();
		// Candidates are collected before anything is inserted, so elements added by this call are
		// never transformed themselves, even when the selected column equals the reference column.
		ArrayList toBeInsert = new ArrayList();
		while (enu.hasMoreElements()) {
			String myKey = (String) enu.nextElement();
			int myKeyRow = Integer.parseInt(myKey);
			
			// case 1 inserting this at the middle of column. Transform values for row >= cutoff row
			//case 0 inserting at the end. Transform every row except the selected one
			if ((cutOffRow == 0 && !myKey.equals(selectedRow+""))
					|| (cutOffRow != 0 && myKeyRow>=cutOffRow)) {
				
			
				ArrayList tableElementList = (ArrayList) this.selection.get(myKey);
				for (int i=0; i<tableElementList.size(); i++) {
					TableElement candidate = (TableElement) tableElementList.get(i);
					if (candidate.column == tbColumn) {
						toBeInsert.add(candidate);
					}
				}
			}
		}
		for (int i=0; i<toBeInsert.size(); i++) {
			TableElement candidate = (TableElement) toBeInsert.get(i);
			String candidatePath = candidate.xPath;
			//transform this to have the patter of current click
			String newPath = tRule.applyRule(candidatePath);
			
			
			String newValue = getNewValueFromPath(newPath, currentDoc);
			
			int newRow = candidate.row;
			
			TableElement newElement = new TableElement(newRow, selectedColumn, newValue, newPath, this.currentNav);
			// With a cutoff, the new element's doc is set to the page it was read from;
			// detailPageWithList reads candidate.doc when it is handed a document.
			if (cutOffRow !=0) {
				//override doc
				newElement.doc= currentDoc;
			}
			
			ArrayList newElementList = (ArrayList) this.selection.get(newRow+"");
			newElementList.add(newElement);
			
			this.selection.put(newRow+"", newElementList);					
			vals.set(newRow, newValue);
		}
		System.out.println("Exit getAllValuesForColumn "+vals);
		// Example: with rows 0-4 and cutOffRow 3, rows 0-2 stay "no value" unless clicked, so the
		// list returned holds only the values for rows 3 and 4.
		vals = trimVals(vals);
		return vals;	
	}
	
	public ArrayList<String> getAllValuesForFirstColumn(String xPath, String extractedValue, int selectedRow, int selectedColumn) {
		// Starts a column from one click. The clicked element becomes row selectedRow, and every
		// other element matching the same path without positional predicates becomes a following
		// row, numbered in the order selectNodes returns them. Any list already stored for those
		// rows is replaced, not extended.
		System.out.println("Doing getAllValuesForFirstColumn.......");
		
		UserAction act = new UserAction("insert", "emptyRow", this.currentNav.url, selectedRow, selectedColumn, extractedValue);
		act.setXPath(xPath);
		this.userLog.add(act);
				
		ArrayList<String> vals = new ArrayList<String>();
		Document currentDoc = this.currentNav.doc;
		
		TableElement myElement = new TableElement(selectedRow, selectedColumn, extractedValue, xPath, this.currentNav);
		
		
		ArrayList elementList = new ArrayList();
		elementList.add(myElement);
		this.selection.put(selectedRow+"", elementList);
		vals.add(extractedValue);
		
		System.out.println("myXPath is "+xPath);
		Element originalNode = (Element) currentDoc.selectSingleNode(xPath);
		
		
		if (originalNode==null) {
			System.out.println("original node is null");
		}
		
		// The clicked node's uniqueid lets the loop below skip that node when the generic path
		// matches it again. Every matched element needs this attribute, since its value is
		// compared with equals.
		String originalID = originalNode.attributeValue("uniqueid");
		//generic of the selected one
		//remove all "[]"
		String genericXPath = xPath;
		// Removes one bracketed predicate per pass, leftmost first. Example:
		// /html/body/table/tr[3]/td[2] becomes /html/body/table/tr/td, which matches every td of
		// every row.
		while (genericXPath.indexOf("[")!=-1) {
			int front = genericXPath.indexOf("[");
			int back = genericXPath.indexOf("]");
			genericXPath = genericXPath.substring(0,front)+genericXPath.substring(back+1);
		}
		
		System.out.println("generic: "+genericXPath);
		//only have to get all using genericXPath
		Collection hoardList = currentDoc.selectNodes(genericXPath);
		
		System.out.println("hoardList size is "+hoardList.size());
		//handle the br case
		int lastSlash = xPath.lastIndexOf("/");

		// When the last step is a br, its predicate suffix is kept, e.g. br[2] gives [2], so only
		// br elements ending in that same suffix count. Otherwise brIndex is null, and the generic
		// path, which then ends in a non-br step, selects no br.
		String brIndex = xPath.substring(lastSlash+1);
		if (brIndex.startsWith("br")) {
			brIndex= brIndex.substring(2);
		}
		else {
			brIndex = null;
		}
		
		Iterator iter = hoardList.iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			
			boolean ignore = false;
			String elementText="";
			String uPath = element.getUniquePath();
			//take the last step of the path
			int li = uPath.lastIndexOf("/");
			
			String temp = uPath.substring(li+1);
			// A br has no text of its own, so the row's value is taken from the node that follows
			// it in its parent, found by matching unique paths.
			if (temp.startsWith("br")) {
				//check if it belongs to the current br index
				if (temp.endsWith(brIndex)) {
					//get the good one
					Element parent = element.getParent();
					int size = parent.nodeCount();
					for (int i=0;i<size;i++) {
						Node node = parent.node(i);
						if (node instanceof Element) {
							String nPath = node.getUniquePath();
							if (nPath.equals(uPath)) {
								//get the next one; a br that ends its parent has no text
								Node good = parent.node(i+1);
								if (good != null)
									elementText = good.getText();
							}
						}
					}
				}
				else {
					ignore = true;
				}
			}
			else {
				elementText = element.getText();
			}
			
			if (!ignore) {
				String elementID = element.attributeValue("uniqueid");
				// Each other element gets the next row number and a new single-element list. vals
				// receives its text, so vals follows selection row for row, starting at
				// selectedRow.
				if (!elementID.equals(originalID)) {
					
					String myUniquePath = element.getUniquePath();
					System.out.println("uniquepath"+myUniquePath);
					System.out.println("text is "+elementText);
					selectedRow ++;
					System.out.println("row is "+selectedRow);
					myElement = new TableElement(selectedRow, selectedColumn, extractedValue, myUniquePath, this.currentNav);
					
					elementList = new ArrayList();
					elementList.add(myElement);
					this.selection.put(selectedRow+"", elementList);
					
					
					vals.add(elementText);
				}
			}
		}
		
		// No trimming is done here: every entry is a matched element's text, possibly empty.
		return vals;
	}
	
	public ArrayList<String> getAllValuesForColumnHorizontalExpansion(String xPath, String extractedValue, int selectedRow, int selectedColumn) {
		// Fills a column from detail pages. This applies when the clicked row already has elements
		// but none in selectedColumn and currentNav.children lists links under the current URL.
		// The element at the clicked XPath on each linked page fills another row.
		UserAction act = new UserAction("insert", "horizontal", this.currentNav.url, selectedRow, selectedColumn, extractedValue);
		this.userLog.add(act);
		act.setXPath(xPath);
			
		ArrayList<String> vals = new ArrayList<String>();
		System.out.println("Doing Horizontal Expansion");
		
		// The cleaned URL is the key looked up in currentNav.children below.
		String currentURL = cleanCurrentURL(this.currentNav.url);
		System.out.println("current url is "+currentURL);
		
		ArrayList elementList = (ArrayList) this.selection.get(selectedRow+"");
		// For a row with no elements yet, nothing is filled and only the clicked value is
		// returned.
		if (elementList!=null) {//deal with horizontal expansion
			boolean overriding = false;
			for (int i=0; i<elementList.size(); i++) {
				TableElement tb = (TableElement) elementList.get(i);
				if (tb.column == selectedColumn) {
					overriding = true;
				}
			}
			// A column already filled in this row is left unchanged, and only the clicked value is
			// returned.
			if (overriding) {
				System.out.println("Can't override old values yet");
			}
			else {
				ArrayList xPathList = (ArrayList) this.currentNav.children.get(currentURL);
				
				if (xPathList!=null) {
					//add the clicked the element - this must not be in the exisisting-automatically
					vals.add(extractedValue);
					TableElement newElement = new TableElement(selectedRow, selectedColumn, extractedValue, xPath, this.currentNav);
					ArrayList allRootSelection = (ArrayList) this.selection.get(selectedRow+"");
					if (allRootSelection == null)
						allRootSelection = new ArrayList();
					// indexOf relies on TableElement equality, so an equal element is not stored
					// twice.
					if (allRootSelection.indexOf(newElement)==-1)
						allRootSelection.add(newElement);
					this.selection.put(selectedRow+"", allRootSelection);
					
					// Only a single link path is handled, and the sub-methods read
					// xPathList.get(0).
					if (xPathList.size()==1) {//now not handle for size>1
						
						int myExpandingColumn = -1;// only apply to horizontal expansion of the current visited page
						myExpandingColumn = this.expandingColumn;
						if (myExpandingColumn==-1) {//no list
							vals= detailPageNoList(xPathList, elementList, 
									selectedRow, selectedColumn, xPath, false, 0, null
									);
						} else {//there is an existing list
							vals = detailPageWithList(xPathList, 
									selectedRow, selectedColumn, xPath, false, 0, null
									);
						}
					}
					else { //size>1
						System.out.println("Can't handle this case yet 2");
					}
				}//xPathList is not null - there are subpages
			}
			
		}//end of horizontal expansion
		else {
			System.out.println("This case should be handled from a separate method. Vertical Expansion");
			
		}
		
		System.out.println("Finish doing Horizontal Expansion");
		
		// The clicked value is prepended after the sub-method has replaced vals. The result is the
		// clicked row's value followed by the other filled rows' values in row order.
		vals.add(0,extractedValue);
		return vals;			
	}

	
	//can be applied to both cases : 
	//case 1: horizontal expansion: curDoc = null, links are resolved on the current page
	//case 2: simulated horizontal expansion: links are resolved on the passed in curDoc
	public ArrayList<String> detailPageNoList(ArrayList xPathList, ArrayList elementList,
			int selectedRow, int selectedColumn, String xPath, boolean isVerticalExpansion, int cutOffRow,
			Document curDoc) {
		// Fills the other rows from their detail pages. The rule maps the row's first element path
		// to the clicked row's link path, and each candidate's transformed path gives a link. The
		// linked page is fetched and parsed, and xPath on that page, which must match exactly one
		// element, gives the value.
		ArrayList<String> vals = new ArrayList<String>();
		for (int i=0; i<this.selection.keySet().size();i++) {
			vals.add("no value");
		}
		String xPathURL = (String) xPathList.get(0);
		TableElement tb = (TableElement) elementList.get(0);
		String tbXPath = tb.xPath;
		
		int tbColumn = tb.column;
		TransformationRule tRule = new TransformationRule();
		
		tRule.createRule(tbXPath, xPathURL);
		
		// Records the reference column and rule on the clicked element, which must already be in
		// selection. Vertical expansion later reuses them to find the link for a new row.
		storeDetailExpansionInfo(tRule, tbColumn, selectedRow, selectedColumn);
		
		
		Enumeration enu = this.selection.keys();
		ArrayList toBeInsert = new ArrayList();
		while (enu.hasMoreElements()) {
			String myKey = (String) enu.nextElement();
			// The clicked row is excluded; a nonzero cutOffRow also drops rows before it. Example:
			// cutOffRow 4 over rows 0-5 with row 4 clicked leaves only row 5.
			if (!myKey.equals(selectedRow+"")) {
				ArrayList tableElementList = (ArrayList) this.selection.get(myKey);
				for (int i=0; i<tableElementList.size(); i++) {
					TableElement candidate = (TableElement) tableElementList.get(i);
					if (candidate.column == tbColumn) {
						//horizontal
						if (cutOffRow==0) {
							toBeInsert.add(candidate);
						}
						else {//simulated horizontal
							if (cutOffRow!=0 && candidate.row>=cutOffRow) {
								toBeInsert.add(candidate);
							}
						}
					}
				}
			}
		}
		for (int i=0; i<toBeInsert.size(); i++) {
			TableElement candidate = (TableElement) toBeInsert.get(i);
			String candidatePath = candidate.xPath;
			
			String newPath = tRule.applyRule(candidatePath);
			String newValue = "";

			// Links are resolved on the current page unless isVerticalExpansion is set; in that
			// case curDoc, the top page passed in, is used.
			Document myDoc = this.currentNav.doc;
			//if simulatedHorizontalExpansion, use passed in curDoc
			if (isVerticalExpansion)
				myDoc = curDoc;
			
			Element newPathNode = (Element) myDoc.selectSingleNode(newPath);
			if (newPathNode!=null) {
			//get its parallel url
				newValue = (newPathNode.attribute("href")).getText();
				newValue = TrinityUtil.cleanURL(newValue);
				System.out.println("Parallel url is*: "+newValue);
				Navigation newNav = null;
				Document newNavDoc = null;
				if (newNav == null) {
					try {
						// If fetching or parsing throws, newNavDoc stays null and the row keeps
						// "no value".
						String content = TrinityUtil.getURLContent(new URL(newValue));
						newNavDoc = parser.getDocument(content);
						newNav = new Navigation(newValue, newNavDoc);
					} catch (Exception e) {
						System.out.println("System: Can't parse the url");
					}
				} else {
					newNavDoc = newNav.doc;
				}
				if (newNavDoc!=null) {
					Collection hoardList = newNavDoc.selectNodes(xPath);//use the same xPath as the original one - no transform applicable as all pages here are similar structure
					Object[] hoardArray = hoardList.toArray();
					// Only a single match is accepted; zero or several matches leave the row as
					// "no value".
					if (hoardArray.length==1) {
						Element newEle = (Element) hoardArray[0];
						
						String newText = newEle.getText();
						if (newText!=null) {
							int newColumn = selectedColumn;
							
							int newRow = candidate.row;
							TableElement newTb = new TableElement(newRow,
									newColumn, newText, newEle.getUniquePath(), newNav);
							ArrayList allRootSelection = (ArrayList) this.selection.get(newRow+"");
							if (allRootSelection == null)
								allRootSelection = new ArrayList();
							if (allRootSelection.indexOf(newTb)==-1)
								allRootSelection.add(newTb);
							this.selection.put(newRow+"", allRootSelection);
									
							
							// Row numbers index vals directly, so they must be below the number of
							// rows in selection.
							vals.set(newRow, newText);
						}
					}
					else {
						System.out.println("Too many hits to determine the extraction");
					}
				}
			}
		}
		vals = trimVals(vals);
		return vals;
	}
	
	//can apply both horizontal & simulatedhorizontal
	public ArrayList<String> detailPageWithList(ArrayList xPathList, 
			int selectedRow, int selectedColumn, String xPath, boolean isVerticalExpansion, int cutOffRow,
			Document curDoc) {
		// Differs from detailPageNoList in three ways. The reference element is the clicked row's
		// element in the expanding column, the document for each link comes from the candidate,
		// and fetched pages go through the form-tag pass before values are read.
		System.out.println("In detailPageWithList");
		ArrayList<String> vals = new ArrayList<String>();
		for (int i=0; i<this.selection.keySet().size();i++) {
			vals.add("no value");
		}
		int myExpandingColumn = -1;
		if (!isVerticalExpansion)
			myExpandingColumn = this.expandingColumn;
		else
			myExpandingColumn = selectedColumn-1;//assume only 1
		
		String xPathURL = (String) xPathList.get(0);
		System.out.println("xPathURL is "+xPathURL);
		//must get the tableElement corresponding the current clicked row & additional column to find the xPath of the additional column
		TableElement tb = null;
		ArrayList elementList = (ArrayList) this.selection.get(selectedRow+"");
		for (int i=0; i<elementList.size(); i++) {
			TableElement temp = (TableElement) elementList.get(i);
			
			if (temp.column == myExpandingColumn && temp.row==selectedRow) {
				tb = temp;
			}
		}
		// The clicked row must hold an element in the expanding column; otherwise tb is null here.
		String tbXPath = tb.xPath;
		
		int tbColumn = tb.column;
		TransformationRule tRule = new TransformationRule();
		
		tRule.createRule(tbXPath, xPathURL);
		
		storeDetailExpansionInfo(tRule, tbColumn, selectedRow, selectedColumn);
		
		Enumeration enu = this.selection.keys();
		ArrayList toBeInsert = new ArrayList();
		while (enu.hasMoreElements()) {
			String myKey = (String) enu.nextElement();
			if (!myKey.equals(selectedRow+"")) {
				ArrayList tableElementList = (ArrayList) this.selection.get(myKey);
				for (int i=0; i<tableElementList.size(); i++) {
					TableElement candidate = (TableElement) tableElementList.get(i);
					if (candidate.column == tbColumn) {
						if (cutOffRow==0) {
							toBeInsert.add(candidate);
						}
						else {
							if (cutOffRow!=0 && candidate.row>=cutOffRow) {
								toBeInsert.add(candidate);
							}
						}
					}
				}
			}
		}
		
		for (int i=0; i<toBeInsert.size(); i++) {
			TableElement candidate = (TableElement) toBeInsert.get(i);
			System.out.println("Candidate "+candidate.value+" xpath: "+candidate.xPath);
			String candidatePath = candidate.xPath;
			
			
			String newPath = tRule.applyRule(candidatePath);
			Document myDoc;
			// With no document given, the candidate's Navigation document is used; otherwise the
			// candidate's own doc is used.
			if (curDoc==null)
				myDoc = candidate.nav.doc;
			else
				myDoc = candidate.doc;
			Element newPathNode = (Element) myDoc.selectSingleNode(newPath);
			if (newPathNode!=null) {
				String newValue = (newPathNode.attribute("href")).getText();
				System.out.println("newValue is "+newValue);
				newValue = TrinityUtil.cleanURL(newValue);
				System.out.println("Parallel url is: "+newValue);
				Navigation newNav = null;
				Document newNavDoc = null;
				if (newNav == null) {
					try {
						String content = TrinityUtil.getURLContent(new URL(newValue));
						newNavDoc = parser.getDocument(content);
						
						//apply transformation rules to fix the form tags
						TrinityUtil tUtil = new TrinityUtil();
						ArrayList formList = new ArrayList();
						// treeWalk fills formList, which fixFormTag then consumes, so these two
						// calls must stay in this order.
						tUtil.treeWalk(newNavDoc, newValue, formList);
						tUtil.fixFormTag(newNavDoc, formList);
						newNav = new Navigation(newValue, newNavDoc);
					} catch (Exception e) {
						System.out.println("System: Can't parse the url"+newValue);
					}
				} else {
					newNavDoc = newNav.doc;
				}
				if (newNavDoc!=null) {
					Collection hoardList = newNavDoc.selectNodes(xPath);
					Object[] hoardArray = hoardList.toArray();
					if (hoardArray.length==1) {
						Element newEle = (Element) hoardArray[0];
						String newText = newEle.getText();
						if (newText!=null) {
							int newColumn = selectedColumn;
							
							int newRow = candidate.row;
							TableElement newTb = new TableElement(newRow, 
									newColumn, newText, newEle.getUniquePath(), newNav);
							System.out.println("Creating table element for "+newRow+","+newColumn+" : "+newText);
							ArrayList allRootSelection = (ArrayList) this.selection.get(newRow+"");
							if (allRootSelection == null)
								allRootSelection = new ArrayList();
							if (allRootSelection.indexOf(newTb)==-1)
								allRootSelection.add(newTb);
							this.selection.put(newRow+"", allRootSelection);
									
							
							
							vals.set(newRow,newText);
						}
					}
					else {
						System.out.println("Too many hits to determine the extraction");
					}
				}
			}
		}
		System.out.println("Existing detailPageWithList $$$$$$$$$$$$$$$");
		vals = trimVals(vals);
		return vals;	
	}

	//***********************************
	//replays the first set of user actions for the new row
	public Hashtable<Integer, ArrayList<String>> getAllValuesForColumnVerticalExpansion(
			String xPath, String extractedValue, int selectedRow,
			int selectedColumn) {
		
		// Adds a row by replaying the first recorded set of actions on it, column by column, and
		// returns each filled column's values keyed by column number. Because the option contains
		// "emptyRow", getFirstSetOfAction counts this entry as a row start.
		UserAction newAct = new UserAction("insert", "vertical,emptyRow", this.currentNav.getUrl(), selectedRow, selectedColumn, extractedValue);
		this.userLog.add(newAct);
		newAct.setXPath(xPath);
		
		ArrayList<String> vals = new ArrayList<String>();
		Hashtable valsForAllColumns = new Hashtable();
		String currentURL = cleanCurrentURL(this.currentNav.url);
		System.out.println("Doing Verical Expansion");
		//first get the first set of actions. Note here presume that every action is carried out on the same level.
		ArrayList snapshot = getFirstSetOfAction();
		String clickedXPath = xPath;
		UserAction first = (UserAction) snapshot.get(0);
		// Replay happens only when the new row starts in the same column as the first recorded
		// action.
		if (first.column == selectedColumn) {
			for (int i=0; i<snapshot.size(); i++) {
				UserAction act = (UserAction) snapshot.get(i);
				if (act.command.equals("insert")) {
					 if (act.option.equals("emptyRow")) {
						 // Rebuilding the first column from this click also renumbers the rows
						 // after selectedRow from the matched elements.
						 vals = getAllValuesForFirstColumn(xPath, extractedValue, selectedRow, selectedColumn);
						 valsForAllColumns.put(new Integer(selectedColumn), vals);
					 }
					 else if (act.option.equals("element")) {
						 // t1 and t2 are the recorded row's elements in the first column and in
						 // the replayed column; their paths define the column-to-column rule.
						 ArrayList tableElementList = (ArrayList) this.selection.get(act.row+"");
						 TableElement t1 = null;
						 TableElement t2 = null;
						 for (int j=0; j<tableElementList.size(); j++) {
							 	TableElement tempT = (TableElement) tableElementList.get(j);
								if (tempT.column == first.column) {
									t1 = tempT;
								}
								if (tempT.column == act.column) {
									t2 = tempT;
								}
						 }
						 TransformationRule tr = new TransformationRule();
						 tr.createRule(t1.xPath, t2.xPath);
						 // Each step's rule maps the first column's path, so it is applied to the
						 // clicked path, not to the path an earlier step made.
						 xPath = tr.applyRule(clickedXPath);
						 extractedValue = this.getNewValueFromPath(xPath, this.currentNav.doc);
						 //must handle upated xPath and new extracted Value
						 vals = getAllValuesForColumn(xPath, extractedValue, selectedRow, act.column, selectedRow);
						 valsForAllColumns.put(new Integer(act.column), vals);
						 System.out.println("PUT...."+act.column);
					 }
					 else if (act.option.equals("horizontal")) {
						 ArrayList tableElementList = (ArrayList) this.selection.get(act.row+"");
						 TableElement t1 = null;
						 for (int j=0; j<tableElementList.size(); j++) {
							 	TableElement tempT = (TableElement) tableElementList.get(j);
								if (tempT.column == act.column) {
									t1 = tempT;
								}
						}
						
						// The recorded element's path on its detail page is reused unchanged on
						// the new row's detail page.
						xPath = t1.xPath;
						// This rule, like pivotingColumn, was stored on the element by
						// storeDetailExpansionInfo during the recorded horizontal expansion.
						TransformationRule tRule = t1.tRule;
						
						
						//the link xPath is derived from the pivoting column of the new row
						TableElement pivoting = this.getTableElement(selectedRow, t1.pivotingColumn);
						
						// The new row must already hold an element in the pivoting column, so the
						// step that fills that column has to come earlier in the snapshot.
						String urlXPath = tRule.applyRule(pivoting.xPath);
						System.out.println("urlXPath is "+urlXPath);
						ArrayList xPathList = new ArrayList();
						xPathList.add(urlXPath);
						Element newPathNode = (Element) this.currentNav.getDoc().selectSingleNode(urlXPath);
						
						if (newPathNode != null) {
							// If no link node is found, currentURL keeps the cleaned URL of the
							// current page, and that page is fetched instead.
							currentURL = (newPathNode.attribute("href")).getText();
						}
						//now load the courrentUrl page
						currentURL = TrinityUtil.cleanURL(currentURL);
						String content = null;
						Document topPageDoc = this.currentNav.getDoc();
						Document currentDoc = null;
						try {
							content = TrinityUtil.getURLContent(new URL(
									currentURL));
							currentDoc = parser.getDocument(content);

						} catch (Exception e) {
							// a page that cannot be fetched or parsed gives this column no values
							e.printStackTrace();
							continue;
						}
						//apply transformation rules to fix the form tags
						TrinityUtil tUtil = new TrinityUtil();
						ArrayList formList = new ArrayList();
						tUtil.treeWalk(currentDoc, currentURL, formList);
						tUtil.fixFormTag(currentDoc, formList);
						System.out.println("current url is "+currentURL);
						extractedValue = getNewValueFromPath(xPath, currentDoc);
						System.out.println("ExtractedValue is "+extractedValue);
						// The detail page is recorded in history; simulateHorizontalExpansion
						// reads the entry before the last one, so history needs at least two
						// entries by then.
						this.history.add(currentURL);
						this.historyNav.put(currentURL, new Navigation(currentURL, currentDoc));
						
						// topPageDoc is the page the links were found on and is passed down so
						// candidate links can be resolved there.
						vals = simulateHorizontalExpansion(selectedRow, act.column, extractedValue, xPath, 
								currentURL, currentDoc, xPathList, topPageDoc);
						valsForAllColumns.put(new Integer(act.column), vals);
					 }
				}
				else if (act.command.equals("expand")) {
					
				}
			}
		}
		else {
			System.out.println("Can't deal with this case yet #1");
		}
		
		
		System.out.println("The returned vals="+vals);
		// Keys are column numbers, and a column whose page could not be loaded has no entry.
		// Hashtable iteration order is not column order.
		return valsForAllColumns;
	}
	
	//This is used for vertical expansion in case 2: after horizontal is applied, then vertical applied
	//assume 1 row
	public ArrayList<String> simulateHorizontalExpansion(
			int selectedRow, int selectedColumn, String extractedValue, String xPath, 
			String currentURL, Document currentDoc, ArrayList xPathList, Document topPageDoc) {
		// Horizontal expansion for a row added by vertical expansion. The clicked element is
		// stored with a Navigation for the detail page, then the detail-page method fills the rows
		// after selectedRow.
		System.out.println("In Simulating Horizontal Expansion");
		ArrayList<String> vals = new ArrayList<String>();
		
		
		ArrayList elementList = (ArrayList) this.selection.get(selectedRow+"");
		if (elementList==null) {//error
			System.out.println("This case should be handled from a separate method. Vertical Expansion");
		} else {
			System.out.println("Clicked URL is "+currentURL);
			String previouslyVisitedURL = this.history.get(this.history.size() - 2);
			
			//add the clicked the element - this must not be in the exisisting-automatically
			TableElement newElement = new TableElement(selectedRow, selectedColumn, extractedValue, xPath, new Navigation(currentURL, currentDoc));
			ArrayList allRootSelection = (ArrayList) this.selection.get(selectedRow+"");
			if (allRootSelection == null)
				allRootSelection = new ArrayList();
			if (allRootSelection.indexOf(newElement)==-1)
				allRootSelection.add(newElement);
			this.selection.put(selectedRow+"", allRootSelection);
					
			// Without a list, links are resolved on topPageDoc; with a list, currentDoc is
			// non-null, so each candidate's stored doc is used.
			int myExpandingColumn = this.expandingColumn;
			if (myExpandingColumn==-1) {//no list
				vals= detailPageNoList(xPathList, elementList, 
						selectedRow, selectedColumn, xPath, true, selectedRow, topPageDoc
						);
			} else {//there is an existing list
				vals = detailPageWithList(xPathList, 
						selectedRow, selectedColumn, xPath, true, selectedRow, currentDoc
						);
			}
		}
		

		System.out.println("Finish doing Simulated Horizontal Expansion");
		
		vals.add(0,extractedValue);
		return vals;			
	}
	
	
	public String getNewValueFromPath(String newPath, Document currentDoc) {
		// A trailing /text() step is dropped because the selected node is cast to Element.
		// Example: /html/body/p[2]/text() becomes /html/body/p[2].
		if (newPath.endsWith("/text()")) {
			newPath = newPath.substring(0,newPath.lastIndexOf("/"));
		}
		Element newPathNode = (Element) currentDoc.selectSingleNode(newPath);
		System.out.println("newPath is "+newPath);
		String newValue = "";
		
		
		// hanlde BR
		int lastSlash = newPath.lastIndexOf("/");

		// A last step of br[3] gives brIndex [3]; any other last step gives null, and the
		// element's own text is used.
		String brIndex = newPath.substring(lastSlash+1);
		if (brIndex.startsWith("br")) {
			brIndex= brIndex.substring(2);
		}
		else {
			brIndex = null;
		}
		
		// The br node must exist here; its value is the text of the node that follows it in the
		// parent.
		if (brIndex!=null) {
			//the value is the node following the br
			Element parent = newPathNode.getParent();
			int size = parent.nodeCount();
			for (int j=0;j<size;j++) {
				Node node = parent.node(j);
				if (node instanceof Element) {
					String nPath = node.getUniquePath();
					if (nPath.equals(newPath)) {
						//get the next one; a br that ends its parent has no text
						Node good = parent.node(j+1);
						if (good != null)
							newValue = good.getText();
					}
				}
			}
			return newValue;
		}
		else {//normal case
			// A path that matches nothing makes getText throw; the exception is printed and the
			// empty string is returned.
			try {
				newValue = newPathNode.getText();
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("Problematic path is "+newPath);
			}
		}
		return newValue;
	}

	public String cleanCurrentURL(String currentURL) {
		//remove a trailing "/"
		if (currentURL.endsWith("/")) {
			currentURL = currentURL.substring(0,currentURL.length()-1);
		}
		return currentURL;
	}
	
	//used for horizontal expansion and simulateHorizontal
	public void storeDetailExpansionInfo(TransformationRule tRule, int tbColumn, int selectedRow, int selectedColumn) {
		//must get the tableElement corresponding the current clicked row and column
		TableElement tb = this.getTableElement(selectedRow, selectedColumn);
		// The element at selectedRow and selectedColumn must already be in selection, since tb is
		// dereferenced directly.
		tb.pivotingColumn = tbColumn;
		tb.tRule = tRule;	
	}
	
	public TableElement getTableElement(int selectedRow, int selectedColumn) {
		TableElement tb = null;
		// The row must be present in selection; a row with no element in the column returns null.
		ArrayList elementList = (ArrayList) this.selection.get(selectedRow+"");
		for (int i=0; i<elementList.size(); i++) {
			TableElement temp = (TableElement) elementList.get(i);
			if (temp.row==selectedRow && temp.column == selectedColumn) {
				tb = temp;
				return tb;
			}
		}
		return tb;
	}
	
	public ArrayList getFirstSetOfAction() {
		//loop until one set is found
		ArrayList re = new ArrayList();
		// Collects the actions before the second row-start action, where a row start is any option
		// containing emptyRow or formExpansion. Example: a log of emptyRow, element, horizontal,
		// vertical,emptyRow gives the first three. With fewer than two row starts, stopIndex stays
		// 0 and the list is empty.
		int stopIndex=0;
		
		int countEmptyRow = 0;
		for (int i=0; i<this.userLog.size(); i++) {
			UserAction act = this.userLog.get(i);
			if (act.option.indexOf("emptyRow") != -1 || act.option.indexOf("formExpansion") != -1) {
				countEmptyRow++;
				if (countEmptyRow==2) {
					stopIndex = i;
					break;//from the for loop
				}
			}
		}
		
		for (int i=0; i<stopIndex; i++) {
			re.add(this.userLog.get(i));
		}
		return re;
	}

	//this order is by column basis
	ArrayList<String> orderArray(Hashtable rowAndValue) {
		// Places each value at the index given by its Integer key, so the keys must be exactly 0
		// to n-1. Example: {2=c, 0=a, 1=b} gives [a, b, c].
		ArrayList<String> vals = new ArrayList<String>();
		for (int i=0; i<rowAndValue.keySet().size();i++) {
			vals.add("");
		}
		Object[] keys = rowAndValue.keySet().toArray();
		for (int i=0; i<rowAndValue.keySet().size(); i++) {
			vals.set((Integer)keys[i],(String) rowAndValue.get(keys[i]));
		}
		return vals;
	}
	
	//removes unmapped values
	ArrayList<String> trimVals(ArrayList<String> vals) {
		// i advances only when nothing is removed, because remove shifts the next entry into
		// position i. Example: [x, no value, no value, y] becomes [x, y]. The list passed in is
		// changed in place and returned.
		int i=0;
		while (i<vals.size()) {
			if (vals.get(i).equals("no value")) {
				vals.remove(i);
			}
			else {
				i++;
			}
		}
		return vals;
	}
	

}
