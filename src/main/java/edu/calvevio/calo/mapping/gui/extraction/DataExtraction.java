/*
 * Turns values a user typed into table cells into example markup for a wrapper-learning extraction
 * service, then reads back the values it extracts. add files each UserInput under its column.
 * extract sets the URL, has buildInput fetch the page and lay the values onto a fresh markup page,
 * then runs learning and extraction on it. getOutputData and getOutputDataFlat read the stored
 * result column by column, and generateAgent learns rules again from the same markup. listName,
 * markup, webPage and extractionResult are shared between these steps, so extract must run before
 * the output readers or generateAgent.
 */
package edu.calvevio.calo.mapping.gui.extraction;

import com.fetch.bootstrap.classloader.FetchServiceFactory;
import com.fetch.wrapperapi.ExtractionResult;
import com.fetch.wrapperapi.ExtractionService;
import com.fetch.wrapperapi.Item;
import com.fetch.wrapperapi.Markup;
import com.fetch.wrapperapi.MarkupPage;
import com.fetch.wrapperapi.Row;
import com.fetch.wrapperapi.RowList;
import com.fetch.wrapperapi.Rules;
import com.fetch.wrapperapi.WebPage;

import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;
import edu.calvevio.calo.mapping.gui.karma.ExtractionPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class DataExtraction {
  /**
   * Keyed by "C" plus the column number, e.g. "C3"; each list holds that column's inputs in the
   * order add received them.
   */
  Hashtable<String,ArrayList<UserInput>> allUserInput = new Hashtable<String,ArrayList<UserInput>>();
  /**
   * Plain column numbers such as "3", in the order each column first got input; buildInput and the
   * output readers walk columns in this order.
   */
  ArrayList<String> columnNumbers = new ArrayList<String>();
  /**
   * Only grows: setMaxExtractedRows keeps the largest row count seen across output reads.
   */
  int maxExtractedRows=0; 
  /**
   * Name of the list created by the latest buildInput, or null if every column there had a single
   * value; getOutputData reads the extracted list by this name.
   */
  String listName=null;
  /**
   * Never reset, so every buildInput that starts a list gets a new name: L1, then L2, and so on.
   */
  int listCounter=0;
  String url;
  Markup markup=null;
  WebPage webPage=null;
  MarkupPage markupPage=null;
  ExtractionResult extractionResult;
  ExtractionService extractionService=null;
  ExtractionPanel extractionPanel;
  FetchBrowser browser = null;

  public DataExtraction() {
    // A relative path, so the service is looked up under the process's working directory.
    String fetchHome = "./fetchsoftware";
    try {
      extractionService = (ExtractionService)FetchServiceFactory.getService(fetchHome, "autowrap", "com.fetch.autowrap.wrapperapi.ExtractionServiceImpl");
    } catch(Exception e) {
      System.out.println("Cannot initialize ExtractionService");
      // No other method can work without the service, so a failure here ends the whole process.
      System.exit(0);
    }
  }

  public void setExtractionPanel(ExtractionPanel ep) {extractionPanel=ep;};
  public void setBrowser(FetchBrowser b){browser=b;};
  public ArrayList<String> getColumnNumbers(){return columnNumbers;};

  void setPage(String url) {
    this.url=url;
  }
  public void generateAgent(String agentName) {
    // Learns from the markup and page left by the last resetMarkup, so extract should have run
    // first.
    Rules rules = extractionService.learn(markup);      
    extractionService.extractFlat(rules, webPage);
    try {
      // The agent is written into the working directory; any failure is only printed, not passed
      // to the caller.
      extractionService.generateAgent(rules, new File("."), agentName, url);
    } catch(Exception e) {e.printStackTrace();}
  }

  public void add(UserInput n) {
    // The key format must match buildInput and the output readers; col 3 gives "C3".
    String sCol="C"+n.col;
    ArrayList<UserInput> inputForColumn = allUserInput.get(sCol);
    if (inputForColumn==null) {
      inputForColumn = new ArrayList<UserInput>();
      allUserInput.put(sCol,inputForColumn);
    }
    inputForColumn.add(n);
    System.out.println("ADD: "+n.value+" to col="+sCol+" row="+n.row);
    // Keeps columnNumbers free of duplicates, so each column is built and read back once, however
    // many values it has.
    if (!columnNumbers.contains(String.valueOf(n.col)))
      columnNumbers.add(String.valueOf(n.col));
  }

  void resetMarkup() {
    // Each call replaces markup, webPage and markupPage. If getPage throws, webPage is null, so
    // the markup page has no page to learn from and the extraction fails.
    markup = extractionService.markup();
    try {
      System.out.println("URLLLLLLLLLLLL="+url);
      webPage = extractionService.getPage(url);
    } catch(Exception e) {webPage=null; e.printStackTrace();}
    markupPage = markup.getMarkupPage(webPage);
  }

  void buildInput() {
    listName = null;
    RowList extractionList = null;
    // Starts from a fresh markup and page, so values from an earlier extract are not carried over.
    resetMarkup();
    for(int col=0;col<columnNumbers.size();col++) {
      String sCol="C"+columnNumbers.get(col);
      ArrayList<UserInput> inputForColumn = allUserInput.get(sCol);
      System.out.println("get input for col="+sCol);

      // A column goes into the list when it has several values or when an earlier column already
      // opened the list. With columns in order 1, 2: one value in C1 and three in C2 makes C1 a
      // page-level item and C2 the list; three in C1 and one in C2 puts both in the list.
      if (inputForColumn.size() != 1 || listName != null) {        	
        // this is a list 
        if (listName==null) {
          System.out.println("Initialize list...");
          // Only one list is opened per build, and all later columns are added to it.
          listName=getNextListName();
          extractionList = markupPage.getRoot().getList(listName);
        }     
        
        for (int i=0;i<inputForColumn.size();i++) {
          UserInput n = inputForColumn.get(i);
          System.out.println("ADD to input: "+n.value+" to col="+sCol+" row="+n.row);
          // Values share a list row when their UserInput.row is equal, so cells from different
          // columns in the same table row end up together.
          extractionList.getRow(n.row).setItem(sCol,n.value);
          printMarkupPage(markupPage);
        }
      } else {
        UserInput n = inputForColumn.get(0);
        // A single-valued column that comes before any list is set as an item on the page root,
        // not in a row.
        markupPage.getRoot().setItem(sCol,n.value);
      }     
    }
  }

  public String getNextListName() {
    listCounter++;
    return "L"+listCounter;
  }

  public boolean extract() {
    // The URL must be set before buildInput, because it fetches the page: the page shown in the
    // browser, if the table was given one, else the one named in the extraction panel.
    setPage(browser != null ? browser.getCurrentURL() : extractionPanel.getUrl());
    buildInput();
    printMarkupPage(markupPage);

    // Learns from the example markup and extracts in one call; the result is kept for the output
    // readers.
    extractionResult = extractionService.learnAndExtractFlat(markup);
    String[] msg = extractionResult.getMessages();
    for(int i=0;i<msg.length;i++) {
      System.out.println("Extraction message:"+msg[i]);
    }
    return extractionResult.isSuccessful();
  }

  public ArrayList<ArrayList<String>> getOutputData() {
    ArrayList<ArrayList<String>> vals = new ArrayList<ArrayList<String>>();
    Markup resultMarkup = extractionResult.getExtractedData();
    MarkupPage[] resultMarkupPage = resultMarkup.getMarkupPages();
    RowList out = resultMarkupPage[0].getRoot().getList(listName);
    System.out.println("list="+listName);
    System.out.println("rows="+out.rows());
    // The output is column-major: one inner list per entry of columnNumbers, in that order, each
    // holding one value per extracted row. Two columns over four rows give two lists of four
    // strings.
    for (int col=0;col<columnNumbers.size();col++) {
      ArrayList<String> colVals = new ArrayList<String>();
      for (int row=0;row<out.rows();row++) {
        String col_nr=columnNumbers.get(col);
        String columnNumber="C"+col_nr;
        String val = out.getRow(row).getItem(columnNumber).getValue();
        System.out.println("value from col "+columnNumber+" is: "+val);
        colVals.add(val);
      }
      vals.add(colVals);
    }
    setMaxExtractedRows(out.rows());
    return vals;
  }

  public ArrayList<ArrayList<String>> getOutputDataFlat() {
    ArrayList<ArrayList<String>> vals = new ArrayList<ArrayList<String>>();
    Markup resultMarkup = extractionResult.getExtractedData();
    MarkupPage[] resultMarkupPage = resultMarkup.getMarkupPages();
    printMarkup(resultMarkup);
    printMarkupPage(resultMarkupPage[0]);
    // Reads the result list named "Data" rather than listName, with the same column-major shape as
    // getOutputData.
    RowList out = resultMarkupPage[0].getRoot().getList("Data");
    for (int col=0;col<columnNumbers.size();col++) {
      ArrayList<String> colVals = new ArrayList<String>();
      for (int row=0;row<out.rows();row++){
        String columnNumber="C"+columnNumbers.get(col);
        String val = out.getRow(row).getItem(columnNumber).getValue();
        System.out.println("value from col "+columnNumber+" is: "+val);
        colVals.add(val);
      }
      vals.add(colVals);
    }
    setMaxExtractedRows(out.rows());
    return vals;
  }
  

  void setMaxExtractedRows(int r){if(maxExtractedRows < r) maxExtractedRows=r;}

  public int getMaxExtractedRows(){return maxExtractedRows;}

  // used for debugging
  void printMarkup(Markup markup) {
    System.out.println("Print Markup");
    for(MarkupPage page : markup.getMarkupPages())
      printMarkupPage(page);
  }
  void printMarkupPage(MarkupPage markupPage) {
	  System.out.println("Print Markup Page");
	    System.out.println(markupPage.getSource().getUrl());
	    
	    printRow(2, markupPage.getRoot());    
  }
  /**
   * Recursive dump: items and list names print at the current indent, each "Row i" two spaces
   * deeper, and that row's contents two spaces deeper again.
   */
  void printRow(int col, Row r) {
    for(Item i : r.getItems()) {
      indent(col); System.out.println(i.getName()+": "+i.getValue());
    }
    for(RowList l : r.getLists()) {
      indent(col); System.out.println(l.getName());
      printList(col+2,l);
    }
  }
  void printList(int col, RowList l) {
    for(int i=0;i<l.rows();i++) {
      indent(col); System.out.println("Row "+i);
      printRow(col+2, l.getRow(i));
    }
  }
  void indent(int col) {
    for(int i=0;i<col;i++)
      System.out.print(" ");
  }

}
