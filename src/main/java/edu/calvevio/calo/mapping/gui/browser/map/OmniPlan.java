/*
 * Builds and grows a master database table from several sources. The constructor makes one
 * PlanStructure per distinct source, and chosen attributes then accumulate.
 * generateFirstMasterTable fills _master from every source, and each updateMasterTable call
 * rebuilds it with one more column through _master2 and then swaps the tables. Columns a source
 * lacks are filled with the string "null".
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OmniPlan {
	ArrayList chosenAtt;
	Hashtable planTable; //string (source) --> PlanStructure


	//get a master match table specifying which source has what attributes
	//and construct plans for all those individual sources
	public OmniPlan(ArrayList matched){
		chosenAtt = new ArrayList();
		planTable = new Hashtable();

		for (int i=0;i<matched.size();i++){
			AttObject ao = (AttObject)matched.get(i);
			String source = ao.getSource();
			Object o = planTable.get(source);
			if (o==null){ // need to create the source in table
				System.out.println("Creaing PlanSturcture for "+source);
				planTable.put(source, new PlanStructure(source));
			}
		}
	}

	/**
	 * Takes the union of all sources' attributes without repeats, minus those already chosen;
	 * since each name appears once, remove drops it completely.
	 */
	public ArrayList getEligibleAtt(){
		ArrayList re = new ArrayList();
		Enumeration enu = planTable.keys();
		while (enu.hasMoreElements()){
			String source = (String)enu.nextElement();
			PlanStructure ps = (PlanStructure)planTable.get(source);
			ArrayList psAttList = ps.getAllAttribute();
			for (int i=0;i<psAttList.size();i++){
				String attCandidate = (String)psAttList.get(i);
				if (re.indexOf(attCandidate)==-1){
					re.add(attCandidate);
				}
			}
		}
		for (int i=0;i<chosenAtt.size();i++){
			String toBeRemoved = (String)chosenAtt.get(i);
			re.remove(toBeRemoved);		
		}
		
		return re;
	}

	public void addChosenAtt(String att){
		chosenAtt.add(att);
	}

	/**
	 * Requires at least one earlier chosen attribute: with none, the select and where strings stay
	 * empty and their trimming gets a negative end index.
	 */
	public void updateMasterTable(String newAtt){
		chosenAtt.add(newAtt);
		KarmaUtil.createMaster(chosenAtt,"_master2");
		
		Enumeration enu = planTable.keys();
		while (enu.hasMoreElements()){
			String source = (String)enu.nextElement();
			PlanStructure ps = (PlanStructure)planTable.get(source);
			ArrayList psAttList = ps.getAllAttribute();

			ArrayList available = new ArrayList();
			ArrayList addition = new ArrayList();
			// Splits the chosen attributes into those this source has and those it lacks; the
			// column list becomes available followed by addition, matching the "null" padding
			// appended to each row.
			for (int i=0;i<chosenAtt.size();i++){
				String toCompare = (String)chosenAtt.get(i);
				if (psAttList.indexOf(toCompare)==-1){
					addition.add(toCompare);
				}else{
					available.add(toCompare);
				}
			}
			
			ArrayList allData = ps.getAllData(available);

			for (int i=0;i<addition.size();i++){
				available.add(addition.get(i));
			}
			for (int i=0;i<allData.size();i++){
				ArrayList dataList = (ArrayList)allData.get(i);
				for (int j=0;j<addition.size();j++){
					dataList.add("null");
				}
			}

			KarmaUtil.addToMasterTable(available, allData,"_master2");

		}

		//rows of master that master2 lacks
		//need chosenAtt-newAtt
		ArrayList withoutChosen = new ArrayList();
		// newAtt was just appended, so chosenAtt is withoutChosen followed by newAtt, the same
		// order as the rows built below.
		for (int i=0;i<chosenAtt.size();i++){
			String tmp = (String)chosenAtt.get(i);
			if (!tmp.equals(newAtt)){
				withoutChosen.add(tmp);
			}
		}

		String whereClause = "";
		String select = "";
		for (int i=0;i<withoutChosen.size();i++){
			select = select+"_master.`"+withoutChosen.get(i)+"`, ";
			whereClause = whereClause +"_master.`"+withoutChosen.get(i)+"`= "+"_master2.`"+withoutChosen.get(i)+"` AND ";
		}
		// Each term ends with " AND ", and cutting four characters leaves a trailing space; for
		// example, "x= y AND " becomes "x= y ".
		whereClause= whereClause.substring(0,whereClause.length()-4);
		select= select.substring(0,select.length()-2);

		// Selects old _master rows whose previous attribute values match no row in _master2, so
		// they are carried over with the new column empty.
		String q = "SELECT DISTINCT "+select+" FROM _master WHERE NOT EXISTS (SELECT * FROM _master2 WHERE ";
		q= q+ whereClause+");";

		System.out.println("***query is "+q);
		Object[] result = KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, q);
		ArrayList storedValue = (ArrayList)result[1];
		
		ArrayList superData = new ArrayList();
		ArrayList eachElement= new ArrayList();
		int lotSize = withoutChosen.size();
		// The result is flat, and every lotSize values form one row, to which "null" is added for
		// newAtt; with two old attributes, values a,b,c,d become rows a,b,null and c,d,null.
		for (int i=0;i<storedValue.size();i++){
			eachElement.add(storedValue.get(i));
			if ((i+1)%lotSize==0){
				eachElement.add("null");
				superData.add(eachElement);
				eachElement = new ArrayList();
			}
		}
		KarmaUtil.addToMasterTable(chosenAtt, superData, "_master2");
		

		// Keeps the old table as _master3, dropping any earlier copy first, then promotes _master2
		// to _master.
		String lastQuery = "drop table if exists _master3;"; 
		KarmaUtil.executeQuery(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, lastQuery);
		lastQuery = "RENAME TABLE _master TO _master3;"; 
		KarmaUtil.executeQuery(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, lastQuery);
		
		lastQuery = "RENAME TABLE _master2 TO _master;"; 
		KarmaUtil.executeQuery(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, lastQuery);

		
		
		KarmaUtil.getRidOfDuplicatesInMaster();
		
		
	}
	
	//make assumption that chosenAtt are filled
	public void generateFirstMasterTable(){
		KarmaUtil.createMaster(chosenAtt,"_master");
		
		Enumeration enu = planTable.keys();
		while (enu.hasMoreElements()){
			String source = (String)enu.nextElement();
			PlanStructure ps = (PlanStructure)planTable.get(source);
			ArrayList psAttList = ps.getAllAttribute();

			ArrayList available = new ArrayList();
			ArrayList addition = new ArrayList();
			for (int i=0;i<chosenAtt.size();i++){
				String toCompare = (String)chosenAtt.get(i);
				if (psAttList.indexOf(toCompare)==-1){
					addition.add(toCompare);
				}else{
					available.add(toCompare);
				}
			}
			
			ArrayList allData = ps.getAllData(available);

			for (int i=0;i<addition.size();i++){
				available.add(addition.get(i));
			}
			for (int i=0;i<allData.size();i++){
				ArrayList dataList = (ArrayList)allData.get(i);
				for (int j=0;j<addition.size();j++){
					dataList.add("null");
				}
			}

			KarmaUtil.addToMasterTable(available, allData,"_master");
		}
	}
}
