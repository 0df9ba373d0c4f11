/*
 * Keeps a spreadsheet-like planning table that a browser client edits one cell at a time, and
 * answers each request with an Instruction carrying suggestions, updated cells, table contents or
 * map markers. invokeService sorts each suggest or update edit into a numbered case from the row
 * and column state, then hands it to the matching myCase handler. The handlers query the
 * DatabaseManager for suggestions and master data and build or extend an OmniPlan over the sources
 * that match the chosen attributes. The table, the plan and the last Instruction persist between
 * calls, so a case 1 update depends on the preceding call having been a suggest whose list is
 * still in curIr. Fill, sort, switch and map requests work on the whole table instead of one cell.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import edu.calvevio.calo.mapping.gui.browser.extraction.AttributeValue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class PlanningServiceImpl{
  /**
   * Replaced on every getList call with the newest value suggestions.
   */
  private ArrayList suggest = new ArrayList();
  private PlanningTable myTable;
  private final boolean init;
  private final DatabaseManager manager;
  /**
   * The Instruction returned by the last call that finished without an exception; a case 1 update
   * reads its suggest list to find the chosen attribute's sources.
   */
  private Instruction curIr;
  private int previousCase;
  private Hashtable currentVA;
  /**
   * Null until an attribute is chosen; case 3 uses it without a null check, so it must already
   * have been built by case 1, 4, 5 or invokeIntegrationState.
   */
  OmniPlan om = null;
  
  public static String tomcat = "C:\\jakarta-tomcat-5.0.19\\webapps\\trinity\\";
  public static String tomcatURL = "http://localhost/trinity/";
  /**
   * Source name given to the first AttObject that invokeIntegrationState puts in the matched list.
   */
  public static String tempTable = "_karmatemp";	
  
  public PlanningServiceImpl(){
    init = true;
    // Shared by every suggestion and master-data query in this class; lookupAttSource opens its
    // own connection instead.
    manager = new DatabaseManager(KarmaUtil.url,KarmaUtil.username,KarmaUtil.password);
    myTable = new PlanningTable();
    currentVA = null;
  }
  
    /**
     * row and cell are ignored; only data drives the value suggestions.
     */
    public ArrayList getList(int row, int cell, String data){
    	suggest = manager.getValSuggestAll(data);
    	return suggest;
    }

  /**
   * callType can be suggest, update, fill, switch, map or sort.
   */
  public Instruction invokeService(int row, int cell, String data, String callType) {
    // Shifts the client's row up by one, so a client row of -1 becomes 0, which checkCase treats
    // as the attribute header; handlers receive the shifted row.
    row++;
    Instruction ir = new Instruction();
    ir.setCallType(callType);
    int myCase = 0;
    try{
      // Fill skips classification, so its caseType stays 0.
      if(!callType.equals("fill")){
        myCase = checkCase(row, cell);
      }
      ir.setCaseType(myCase);
      System.out.println("Invoking Service");
      System.out.println("invokeService "+callType+" : case number is : "+myCase);

      // The whole-table call types are checked before the case number; only other call types, in
      // practice suggest and update, reach a myCase handler, and case 0 falls to the final else.
      if(callType.equals("switch")){
        returnSwitch(data,ir);
      }else if(callType.equals("map")){
        doMap(ir);      
      }else if(callType.equals("fill")){
        doFill(ir);      
      }else if(callType.equals("sort")){
        doSort(ir,cell);
      }else if(myCase==1){
        myCase1(row, cell, data, callType,ir); 
      }else if(myCase==4){
        myCase4(row, cell, data, callType,ir); 
      }else if(myCase==5){
        myCase5(row, cell, data, callType,ir);
      }else if(myCase==6){
        myCase6(row, cell, data, callType,ir);
      }else if(myCase==3){
        myCase3(row, cell, data, callType,ir);
      }else if(myCase==7){
        myCase7(row, cell, data, callType,ir);
      }else{
        System.out.println("No way to handle this case yet");
      }
      // Reached only without an exception, so a failed call leaves curIr and previousCase from the
      // call before.
      curIr = ir;
      previousCase = myCase;
    }catch (Exception e){
      e.printStackTrace();
    }
    return ir;
  }

  /*anatomy of CellInfo: row, cell, data*/
  public void invokeIntegrationState(ArrayList in){
    // Rebuilds the table and plan from scratch: row-0 cells become attributes and other cells are
    // stored one row lower, so cell row 1 lands in table row 0. At least one row-0 cell is needed,
    // or attList.get(0) throws.
    myTable = new PlanningTable();
    currentVA = null;
    ArrayList attList = new ArrayList();

    for(int i = 0; i<in.size();i++){
      CellInfo cInfo = (CellInfo) in.get(i);

      int r = cInfo.getRow();
      int c = cInfo.getCell();
      String d = cInfo.getData();

      if(r==0){
        myTable.insertAttribute(c,d);
        attList.add(d);
      }else{
        myTable.insertCoordinate(r-1,c,d);
      }
    }	

    ArrayList matchedList = new ArrayList();
    /*add a temp AttObject to make it work */
    AttObject ao = new AttObject();
    // The first attribute in input order is paired with the temporary source name.
    ao.att = (String)attList.get(0);
    ao.source = tempTable;
    matchedList.add(ao);

    /*add every stored binding that covers all the attributes*/
    addGoodBindingToMatched(matchedList,attList);


    // The plan is created on the first attribute and every attribute, the first included, is then
    // added as chosen in input order.
    for(int i = 0; i< attList.size();i++){
      String att = (String)attList.get(i);

      if(i==0){
        om = new OmniPlan(matchedList);	   
      }
      om.addChosenAtt(att);
    }

    om.generateFirstMasterTable();
  }

  /**
   * Appends an AttObject for each _binding row whose attribute list contains every attribute in
   * attList. Each row is read as two values, a source followed by a comma-separated attribute
   * string, from the flat row-major value list; the row count is the value count divided by the
   * column count.
   */
  public void addGoodBindingToMatched(ArrayList matchedList, ArrayList attList){
    String query = "select * from _binding;";
    Object[] gotBack = KarmaUtil.getDatabase(KarmaUtil.url,KarmaUtil.username,KarmaUtil.password,query); 
    ArrayList column = (ArrayList)gotBack[0];
    ArrayList storedValue = (ArrayList)gotBack[1];
    for(int i = 0; i< storedValue.size()/column.size();i++){
      String source = (String)storedValue.get(2*i);
      String attString = (String)storedValue.get(2*i+1);
      ArrayList breakAtt = KarmaUtil.breakComma(attString);
      int count = 0;
      for(int j = 0; j< breakAtt.size(); j++){
        String compare = (String) breakAtt.get(j);
        if(attList.contains(compare)){
          count++;
        }
      }	  
      // Example: attList [city, state] and binding "city,state,zip" give count 2, equal to the
      // size, so the source is added; "city,zip" gives 1 and is skipped.
      if(count==attList.size()){
        //create attObject	   	   	    
        AttObject ao = new AttObject();
        // The attribute of these entries is a fixed string; only the source is taken from the
        // binding.
        ao.att = "foo";
        ao.source = source;
        matchedList.add(ao);
      }
    }

  }

  /**
   * Header row of an empty table. Suggest lists attributes matching the typed text; update keeps
   * the suggestions from curIr whose att equals data, starts a new plan on them and writes the
   * header cell.
   */
  private void myCase1(int row, int cell, String data, String callType, Instruction ir) throws Exception{
    if(callType.equals("suggest")){
      ArrayList sg = manager.getAttributeSuggestAll(data);
      ir.setSuggestList(sg);
    }else if(callType.equals("update")){
      System.out.println("update case 1");
      ArrayList matched = matchedAttObject(data,curIr);
      /* should start om here. and add cell to table*/
      om = new OmniPlan(matched);
      /* choose att */
      om.addChosenAtt(data);
      om.generateFirstMasterTable();

      myTable.insertAttribute(cell,data);
    }
  }

  /**
   * A value typed into an empty table. Update stores the value, then looks up which attributes and
   * sources it belongs to through _val. Several distinct attributes are saved as the column's
   * attribute suggest list, which a later case 4 suggest returns, and nothing is sent back.
   * Exactly one attribute builds the plan from only its AttObjects and returns the new header
   * cell.
   */
  private void myCase5(int row, int cell, String data, String callType, Instruction ir )throws Exception{
    if(callType.equals("suggest")){
      ArrayList sg = manager.getValSuggestAll(data);
      ir.setSuggestList(sg);
    }else if(callType.equals("update")){
      myTable.insertCoordinate(row,cell,data);
      /* find attribute list*/
      String attSource = lookupAttSource(data);
      ArrayList attSourceArray = KarmaUtil.breakAttSource(attSource);
      ArrayList attributeCandidate = new ArrayList();

      for(int i = 0; i< attSourceArray.size(); i++){
        AttObject ao = (AttObject) attSourceArray.get(i);
        String candidateAtt = ao.getAtt();
        // Keeps each attribute name once, in first-seen order, even when several sources share it.
        if(attributeCandidate.indexOf(candidateAtt)==-1){
          attributeCandidate.add(candidateAtt);
        }
      }
      /*more than one next step would be filling value suggest list*/
      if(attributeCandidate.size()>1){
        myTable.addAttSuggestList(cell, attributeCandidate);
        return;
      }

      /*only one att, add this to table nicely*/
      String myAtt = (String)attributeCandidate.get(0);
      ArrayList matched = new ArrayList();

      for(int i = 0; i< attSourceArray.size(); i++){
        AttObject ao = (AttObject) attSourceArray.get(i);
        String candidateAtt = ao.getAtt();
        if(candidateAtt.equals(myAtt)){
          matched.add(ao);   
        }
      }

      om = new OmniPlan(matched);
      om.addChosenAtt(myAtt);
      om.generateFirstMasterTable();
      myTable.insertAttribute(cell,myAtt);
      CellInfo cInfo = new CellInfo();
      cInfo.setRow(0);
      cInfo.setCell(cell);
      cInfo.setData(myAtt);
      ArrayList updateList = new ArrayList();
      updateList.add(cInfo);
   
      // Row 0 in this CellInfo tells the client to write the header cell of this column.
      ir.setUpdateList(updateList);
      ir.setMaxRow(myTable.getMaxRow());

    }
  }

  /**
   * Returns the attsource column of the first _val row whose val equals the argument, and throws
   * IndexOutOfBoundsException when no row matches. The nested finally blocks close the result set,
   * statement and connection in reverse order of opening, whether the lookup returns or throws.
   */
  private static String lookupAttSource(String val) throws SQLException{
    Connection conn = DriverManager.getConnection(KarmaUtil.url,KarmaUtil.username,KarmaUtil.password);
    try{
      PreparedStatement ps = conn.prepareStatement("select attsource from _val where val = ?");
      try{
        ps.setString(1,val);
        ResultSet rs = ps.executeQuery();
        try{
          if(!rs.next()){
            throw new IndexOutOfBoundsException("no attsource for value");
          }
          return rs.getString(1);
        }finally{
          rs.close();
        }
      }finally{
        ps.close();
      }
    }finally{
      conn.close();
    }
  }

  /**
   * Header row of a column that checkCase found not empty. Suggest returns the candidates stored
   * by case 5; update starts a plan for the attribute if none exists, otherwise adds it to the
   * existing master table.
   */
  private void myCase4(int row, int cell, String data, String callType,Instruction ir)throws Exception{
    if(callType.equals("suggest")){
      ArrayList sg = myTable.getAttSuggestList(cell);
      ir.setSuggestList(sg);
    }else if(callType.equals("update")){
      if(om==null){
        ArrayList matched = KarmaUtil.getAttObjectListFor(data);
        om = new OmniPlan(matched);
        om.addChosenAtt(data);
        om.generateFirstMasterTable();
      }else{
        om.updateMasterTable(data);

      }

      myTable.insertAttribute(cell,data);
    }
 }

  /**
   * Header row of an empty column in a non-empty table: suggestions come from the plan's eligible
   * attributes, and an update extends the plan with the chosen one.
   */
  private void myCase3(int row, int cell, String data, String callType,Instruction ir){
    /*do callType specific stuff here*/
    if(callType.equals("suggest")){
      ArrayList sg = om.getEligibleAtt();
      ir.setSuggestList(sg);
    }else if(callType.equals("update")){
      /* start update om too. add cell to table*/
      om.updateMasterTable(data);
      myTable.insertAttribute(cell,data);
    }

  }

  /**
   * Data cell under a defined attribute. Suggest returns values for that attribute matching the
   * text, limited by the row's other slots unless the row is empty. Update splits the text on
   * pipes and either expands the row or stores one value, then fills rows from master data.
   */
  private void myCase6(int row, int cell, String data, String callType,Instruction ir)throws Exception{
    if(callType.equals("suggest")){
      ArrayList sg = new ArrayList();
      /* return a list of values */
      System.out.println("row is "+row);
      boolean rowEmpty = myTable.isRowEmpty(row);
      String att = myTable.getAttAt(cell);
      if(rowEmpty){
        /* return a big list of values, according to attName */
        System.out.println("row empty: calling manager");
        System.out.println("getting suggestion for: "+att);
        sg = manager.getMasterSuggestAll(data,att);
      }else{
        ArrayList slotList = myTable.getAllSlot(row);
        sg = manager.getMasterSuggestForAtt(data,att,slotList);
      }

      ir.setSuggestList(sg);
    }else if(callType.equals("update")){
      /* a pipe-separated selection expands the row and auto fills each new row*/
      ArrayList selection = KarmaUtil.breakPipe(data);
      // Any piece count other than one, zero included, takes the expansion branch.
      if (selection.size() != 1 ){
        /* expand row*/
        ArrayList newRowList = myTable.expandRow(row,cell,selection);
        System.out.println("case6: automatic fill part");
        myTable.createReverseLookUpAtt();		
        for(int i = 0; i< newRowList.size(); i++) {
          // expandRow reports the new row numbers as strings.
          int eachRow = Integer.parseInt((String)newRowList.get(i));
          RowInfo rInfo = myTable.getRow(eachRow);
          Hashtable oneRowTable = new Hashtable();
          oneRowTable.put(""+row,rInfo);
          ArrayList allAtt = myTable.getAllAttribute();
          ArrayList allData = manager.getMasterDataForEachRow(allAtt,myTable.getReverseLookUpTable(),oneRowTable);
          // A row is filled only when the master data gives exactly one value per attribute;
          // otherwise it keeps only what was inserted.
          if(allData.size()==allAtt.size()){
            myTable.updateRow(rInfo,allAtt,allData);
          }
        }
        // Sent as a switch with page 0 so the client redraws the whole table, not a single cell.
        ir.setCallType("switch");
        ir.setMaxRow(myTable.getMaxRow());
        ir.setTable(myTable.getTable(0));
        return;
      }

      myTable.insertCoordinate(row,cell,data);
      System.out.println("case6: automatic fill part");

      myTable.createReverseLookUpAtt();
      RowInfo rInfo = myTable.getRow(row);
      Hashtable oneRowTable = new Hashtable();
      oneRowTable.put(""+row,rInfo);
      ArrayList allAtt = myTable.getAllAttribute();	
      ArrayList allData = manager.getMasterDataForEachRow(allAtt,myTable.getReverseLookUpTable(),oneRowTable);

      // When the sizes differ, ir keeps callType update and carries no table, so the client gets
      // no redraw.
      if(allData.size()==allAtt.size()){
        myTable.updateRow(rInfo,allAtt,allData);
        ir.setCallType("switch");
        String[][] fillList = myTable.getTable(0);
        ir.setTable(fillList);
        ir.setMaxRow(myTable.getMaxRow());
        System.out.println("finish automaticFill for doFill");	
      }	
    }	
  }

  private void myCase7(int row, int cell, String data, String callType, Instruction ir) throws Exception{

  }

  /**
   * Returns, in order, the entries of the instruction's suggest list whose att equals dat; every
   * entry must be an AttObject or the cast throws.
   */
  public ArrayList matchedAttObject(String dat, Instruction in){
    ArrayList re = new ArrayList();
    ArrayList sList = in.getSuggestList();
    for(int i = 0; i< sList.size(); i++){
      AttObject at = (AttObject) sList.get(i);
      if(at.getAtt().equals(dat)){
        re.add(at);
      }
    }
    return re;
  }

  /**
   * case 1: if row = 0 and the table is empty.
   * case 3: if row = 0 and column not has att.
   * case 4: if row =0 and coll has att.
   *
   *
   * case 5: if the table is empty.
   * case 6: if row != 0 and column has att.
   * case 7: if row != 0 and column not has att.
   */
  public int checkCase(int row, int cell){
    boolean enterAtt = false;
    if( row == 0) enterAtt = true;
    boolean emptyTable = myTable.emptyTable();
    boolean attDefined = myTable.attExist(cell);
    boolean columnEmpty = myTable.columnEmpty(cell);

    if( enterAtt && emptyTable){
      return 1;
    }
    if( enterAtt && columnEmpty){
      return 3;
    }
    if( enterAtt && !columnEmpty){
      return 4;
    }
    if( !enterAtt && emptyTable){
      return 5;
    }
    if( !enterAtt && attDefined){
      return 6;
    }
    if( !enterAtt && !attDefined){
      return 7;
    }

    return 0;
  }

  /* return a table, but should return a list of intruction to be rendered*/
  private void returnSwitch(String data, Instruction ir){
    // data must parse as an integer, which is passed to getTable; otherwise the
    // NumberFormatException is caught in invokeService.
    String[][] fillList = myTable.getTable(Integer.parseInt(data));
    ir.setTable(fillList);
    ir.setMaxRow(myTable.getMaxRow());
    System.out.println("finish filling returnSwitch");
  }

  public void doSort(Instruction ir, int column) throws Exception{
    // The table is sorted in place, so later switch and fill requests see the new order.
    myTable.sortTable(column);
    ir.setCallType("switch");
    String[][] fillList = myTable.getTable(0);
    ir.setTable(fillList);
    ir.setMaxRow(myTable.getMaxRow());
    System.out.println("finish sorting for doSort");	
  }

  public void doMap(Instruction ir)throws Exception{

    // Map markers are built from the first table view, the same one a switch with data 0 returns.
    String[][] fillList = myTable.getTable(0);
    getMap(ir,fillList);
  }

   /**
    * Reads row 0 as attribute names and each later row as one record, geocoding an address built
    * from its address, street, city, state and zipcode columns. latLng and markerInfo get entries
    * only together, so index k in both refers to the same record.
    */
   public void getMap(Instruction ir, String[][] fillList){
     boolean good = true;
     if(fillList!=null)System.out.println("wholetable size is "+fillList[0].length+","+fillList.length);
     else{ 
       System.out.println("wholetable is null");
       good = false;
     }
     
     ArrayList checkMap = new ArrayList();
     for(int i = 0; i< fillList[0].length; i++){
       checkMap.add(fillList[0][i]);
     }
     
     if(!(checkMap.contains("street")&&checkMap.contains("city")&&checkMap.contains("zipcode"))&&!checkMap.contains("address")&&!checkMap.contains("state")){good = false;}
     
     ArrayList latLng = new ArrayList();
     ArrayList markerInfo = new ArrayList();
     for(int i = 1; i< fillList.length; i++){
       CombineValue cb = new CombineValue();
       String combineString = "";
       String address = "";
       // Address parts in order: street, city, state, zipcode; unset parts stay empty and are
       // skipped.
       String[] geo = new String[4];
       geo[0] = "";
       geo[1] = "";
       geo[2] = "";
       geo[3] = "";


       /*extract combineString and address here [for geocoding]*/
       for(int j = 0; j<fillList[0].length; j++){
	 String att = fillList[0][j];
	 // Columns headed "-" have no attribute and are left out of both the marker text and the
	 // address.
	 if(!att.equals("-")){
	   String value = fillList[i][j];			    
	   combineString +=value+" ";
	   AttributeValue av = new AttributeValue();
	   av.setName(att);
	   av.setValue(value);
	   cb.add(av);
	   if(att.equals("street")){
	     geo[0] = fillList[i][j];
	   }else if(att.equals("city")){
	     geo[1] = fillList[i][j];
	   }else if(att.equals("state")){
	     geo[2] = fillList[i][j];
	   }else if(att.equals("zipcode")){
	     geo[3] = fillList[i][j];
	   }

	   if(att.equals("address")){
	     address = fillList[i][j];
	   }
	 }
     }
     /*Do Geocoding*/
     for(int j = 0; j< geo.length; j++){
     // Each non-empty part is appended with a trailing comma after any address column value.
     // Example: street "1 Main", city "Springfield", zipcode "12345" gives "1
     // Main,Springfield,12345,".
     if(geo[j].length()!=0)address = address+geo[j]+",";
     }
     // When a two-letter state is the only part, ", USA" is added so the geocoder gets a country.
     if(geo[0].equals("")&&geo[1].equals("")&&geo[3].equals("")&&(geo[2].length()==2)){address+=", USA";}
     
     if(address.length()!=0){
         // Drops the final character, which in the example above is the trailing comma, giving "1
         // main,springfield,12345" after lower-casing.
         address = address.substring(0,address.length()-1);
         address = address.toLowerCase();
     }
     
     if(combineString.length()>0){	
       combineString = combineString.substring(0,combineString.length()-1);
       System.out.println("address: "+address);
       System.out.println("info: "+combineString);
       String myLatLng = KarmaUtil.getGeocoder(address);
       System.out.println("geo: "+myLatLng);
       // Records the geocoder cannot place get no marker and no coordinate.
       if(myLatLng!=null){
         latLng.add(myLatLng);
	 cb.setCombineString(combineString);		
	 markerInfo.add(cb);
       }
     }	
     }
     ir.setLatLng(latLng);
     ir.setMarkerInfo(markerInfo);
     ir.setMaxRow(myTable.getMaxRow());
     System.out.println("finish grabbing data for doGrab");
   }

  /**
   * Variant for tables that already carry coordinates: no geocoding, positions are read from the
   * PR-Latitude and PR-Longitude columns of each record.
   */
  public void getMap(Instruction ir, String[][] fillList,boolean hasLatLon){
    /*given a String[][] we should be able to produce a map*/	 	
    ArrayList checkMap = new ArrayList();
    for(int i = 0; i< fillList[0].length; i++){
      checkMap.add(fillList[0][i]);
    }
    int latI = checkMap.indexOf("PR-Latitude");
    int lonI = checkMap.indexOf("PR-Longitude");
    ArrayList latLng = new ArrayList();
    ArrayList markerInfo = new ArrayList();
    // In this layout row 0 holds the names used to find the latitude and longitude columns, row 1
    // holds display names, and data starts at row 2.
    // no markers without both columns
    for(int i = 2; i< fillList.length && latI!=-1 && lonI!=-1; i++){
      CombineValue cb = new CombineValue();
      String combineString = "";
      for(int j = 0; j<fillList[1].length; j++){
        String att = fillList[1][j];
        String value = fillList[i][j];
        combineString +=value+" ";
	AttributeValue av = new AttributeValue();
	av.setName(att);
	av.setValue(value);
	cb.add(av);	
      }
		  
      if(combineString.length()>0){	
        combineString = combineString.substring(0,combineString.length()-1);
	System.out.println("info: "+combineString);
	// Example: latitude "34.05" and longitude "-118.24" give "34.05,-118.24"; two empty cells give
	// "," and the record is skipped.
	String myLatLng = fillList[i][latI]+","+fillList[i][lonI];
	System.out.println("geo: "+myLatLng);
	if(myLatLng!=null && !myLatLng.trim().equals(",")){
	  latLng.add(myLatLng);
	  cb.setCombineString(combineString);	
		    
	  markerInfo.add(cb);
	}
      }	
    }
    ir.setLatLng(latLng);
    ir.setMarkerInfo(markerInfo);
    ir.setMaxRow(myTable.getMaxRow());
    System.out.println("finish grabbing data for doGrab");
  }

  /**
   * Fills the whole table from master data once it is non-empty and every column has an attribute;
   * otherwise it returns without setting any table on ir.
   */
  public void doFill(Instruction ir)throws Exception{
    /*reading phase*/
    boolean goodToGo = true;
    boolean emptyTable = myTable.emptyTable();
    if(emptyTable){
      goodToGo = false;
    }
    boolean undefinedAtt = myTable.undefinedAtt();
    if(undefinedAtt){
      goodToGo = false;
    }

    if(goodToGo){
      ArrayList allAtt = myTable.getAllAttribute();
      ArrayList allData = new ArrayList();

      // With no filled row, or a single attribute, every master record is fetched; otherwise each
      // existing row is matched through the reverse attribute lookup.
      if(myTable.emptyRow() || allAtt.size()==1){
        allData = manager.getAllMasterData(allAtt);
        System.out.println("empty row");
      }else{
        System.out.println("not empty row");
        myTable.createReverseLookUpAtt();		
        allData = manager.getMasterDataForEachRow(allAtt,myTable.getReverseLookUpTable(),myTable.getRowTable());
      }

      System.out.println("allData size is "+allData.size());
      /*writing phase. Since myTable is pointed by this. changes here would automatically modify*/
      myTable.updateFill(allAtt,allData);
      // The filled table is sorted on column 0 before all of it is returned, not only the first
      // view.
      myTable.sortTable(0);
      String[][] fillList = myTable.getAllTable();			
      ir.setTable(fillList);
      ir.setMaxRow(myTable.getMaxRow());
      System.out.println("finish filling for doFill");	
    }


  }




}
