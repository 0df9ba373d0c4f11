package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * attToS maps each attribute to the sources it can be selected from; every attribute of the base
 * source starts with a list holding only that source.
 */
public class PlanStructure {

	
	/**
	 * Builds the queries over a source and the sources reachable from it and
	 * adjusts their results.
	 * When a query returns fewer attributes than required, the missing
	 * attributes are filled in with "null" at their positions.
	 */
	String source;
	ArrayList allAttribute;
	Hashtable attToS;//mapping attribute to which source can be reached.
	ArrayList allQueries;
	Hashtable bindingInfo;
	public PlanStructure(String source){
		this.source = source;
		allAttribute = new ArrayList();
		attToS = new Hashtable();
		bindingInfo = new Hashtable();
		
		//get all the attribute of current source
		ArrayList fromS = KarmaUtil.getAllAttributeFromSource(source);
		// allAttribute is the same list object as fromS, so attributes appended below also end up
		// in fromS.
		allAttribute = fromS;
		
		//add each attribute to local sources
		for(int i = 0; i < fromS.size(); i++){
			String att = (String)fromS.get(i);
			ArrayList sList = new ArrayList();
			sList.add(source);
			attToS.put(att, sList);
		}
		
		//GET all the reachable source from the source
		ArrayList sList = KarmaUtil.getReachableSourcesFromSource(source);	
		for(int i = 0; i < sList.size(); i++){
			String candidateSource = (String)sList.get(i);
			//put all the binding about this candidateSource to bindingInfo hash table
			ArrayList binding = KarmaUtil.getBindingFromSource(candidateSource);
			bindingInfo.put(candidateSource, binding);
			ArrayList fromReachable = KarmaUtil.getAllAttributeFromSource(candidateSource);
			for(int j = 0; j < fromReachable.size(); j++){
				String candidateAtt = (String)fromReachable.get(j);
				// Deduplicated in first-seen order, so the base source's own attributes come
				// first.
				if(allAttribute.indexOf(candidateAtt) == -1){
					allAttribute.add(candidateAtt);
				}
				
				ArrayList reachList = (ArrayList)attToS.get(candidateAtt);
				if(reachList == null){
					reachList = new ArrayList();
					reachList.add(candidateSource);
					attToS.put(candidateAtt, reachList);
				}else{
					if(reachList.indexOf(source) == -1){
						reachList.add(candidateSource);
					}
				}
			}
		}
	}
	
	/**
	 * Return all the attributes of this data source and of the sources reachable from it
	 */
	public ArrayList getAllAttribute(){
		return allAttribute;
	}
	
	/**
	 * return all the data in this source according to all the attributes.
	 * the attributes must be ordered in the specified order
	 */
	public ArrayList getAllData(ArrayList availableAtt){
		ArrayList re = new ArrayList();
		//formulate is actually a different sequence of query about this source
		allQueries = new ArrayList();
		String select = "SELECT";
		String from = "";
		String where = " WHERE ";
		queryHelper(availableAtt, 0 , select, from, where);
		
		//for each query, run it, and return its result.
		for(int i = 0; i < allQueries.size(); i++){
			String q = (String)allQueries.get(i);
			boolean bad = false;
			ArrayList extractedAtt = extractAttFromQuery(q);
			int[] paddingPosition = null;
			// Positive when the query selects fewer attributes than requested; e.g. requested
			// [a,b,c] and selected [a,c] gives sizeDiff 1 and paddingPosition [1].
			int sizeDiff = availableAtt.size() - extractedAtt.size();
			if(sizeDiff != 0){
				bad = true;
				paddingPosition = new int[sizeDiff];
				int index = 0;
				for(int j = 0; j < availableAtt.size(); j++){
					//check whether each attribute in availableAtt is stored in extracted
					String testAtt = (String)availableAtt.get(j);
					
					if(!extractedAtt.contains(testAtt)){
						paddingPosition[index] = j;
						index++;
					}
					
					
				}
			}
			
			//now we can run the query
			Object[] queryResult = KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, 
					KarmaUtil.password, q);
			// Values come back flat, row after row, so they are cut into rows of
			// extractedAtt.size() values.
			ArrayList toBeReformed = (ArrayList)queryResult[1];
			if(toBeReformed.size() == 0){
				continue;
			}
			ArrayList element = new ArrayList();
			if(bad){
				int count = 0;
				ArrayList tempList = new ArrayList(); 
				for(int j = 0; j < toBeReformed.size(); j++){
					tempList.add(toBeReformed.get(j));
					// Values left over after the last full row are never added to the result.
					if(tempList.size() == extractedAtt.size()){
						//notice we must have to insert from the end of extracted
						for(int k = paddingPosition.length - 1; k >= 0; k--){
							int insertIndex = paddingPosition[k];
							tempList.add(insertIndex, "null");
						}
						re.add(tempList);
						tempList = new ArrayList();
					}
				}
				
			}else{
				for(int j = 0; j < toBeReformed.size(); j++){
					element.add(toBeReformed.get(j));
					if((j+1) % availableAtt.size() == 0){
						re.add(element);
						element = new ArrayList();
					}
				}
			}
			
		}
		return re;
	}
	
	/**
	 * recursive function to help formulate the query
	 */
	public void queryHelper(ArrayList availableAtt, int index, 
			String select, String from, String where){
		
		// Every attribute in availableAtt must be a key of attToS, as the ones from
		// getAllAttribute are.
		for(int i = index; i < availableAtt.size(); i++){
			String att = (String)availableAtt.get(i);
			//check the source from 
			ArrayList sList = (ArrayList)attToS.get(att);
			// After branching, this call goes on without selecting att, so it also builds a query
			// lacking that attribute; getAllData pads such rows with "null".
			if(sList.size() != 1){
				//means there are many choices from which we find this attribute.
				//then we need to branch out.
				for(int j = 0; j < sList.size(); j++){
					String myS = (String)sList.get(j);
					String sSelect = select;
					String sFrom = from;
					String sWhere = where;
					sSelect = sSelect + " " + myS + ".`" + att + "`,";
					if(from.indexOf(myS) == -1){
						sFrom = sFrom + myS + ",";
					}
					
					queryHelper(availableAtt, i + 1, sSelect, sFrom, sWhere);
				}
			}else{
				String myS = (String)sList.get(0);
				select = select + " " + myS + ".`" + att + "`,";
				if(from.indexOf(myS) == -1){
					from = from + myS + ",";
				}
			}
		}
		// nothing left to select after branching on every attribute
		if(from.length() == 0){
			return;
		}
		// the join conditions name the base source, so it is in FROM
		if(KarmaUtil.breakComma(from).indexOf(source) == -1){
			from = from + source + ",";
		}
		//finally exclude last ","		
		select = select.substring(0, select.length() - 1);
		from = from.substring(0, from.length() - 1);
		where = formulateWhere(from);
		from = "  FROM " + from;
		// e.g. "SELECT S.`a`, R.`b`  FROM S,R WHERE  S.`k` = R.`k`;"; extractAttFromQuery relies
		// on this shape.
		String query = select + from + where + ";";
		allQueries.add(query);
	}
	
	/**
	 * according to comma separated pattern, return where
	 */
	public String formulateWhere(String from){
		String where = " WHERE ";
		ArrayList sList = KarmaUtil.breakComma(from);
		// Only reachable sources need join conditions; with just the base source there is no
		// WHERE.
		sList.remove(source);
		if(sList.size() == 0){
			return "";
		}
		
		for(int i = 0; i < sList.size(); i++){
			String sourceCandidate = (String)sList.get(i);
			ArrayList bindingList = (ArrayList)bindingInfo.get(sourceCandidate);
			for(int j = 0; j < bindingList.size(); j++){
				String bindingAtt = (String)bindingList.get(j);
				where += " " + this.source + ".`" + bindingAtt + "` = " + sourceCandidate + ".`" + bindingAtt + "` AND";
			}
		}
		where = where.substring(0, where.length() - 4);
		return where;
	}
	
	/**
	 * extract all the attributes asked by query into an arraylist
	 */
	public ArrayList extractAttFromQuery(String q){
		ArrayList re = new ArrayList();
		String sub = q;
		sub = sub.substring(sub.indexOf("SELECT") + 6, sub.indexOf("FROM"));
		sub = sub.trim();
		StringTokenizer st = new StringTokenizer(sub, ",");
		while(st.hasMoreTokens()){
			String temp = st.nextToken();
			//reformulate this token, exclude all space, "`"
			temp = temp.trim();
			// Keeps the text between the first backtick and the last character, e.g. "S.`name`"
			// gives "name".
			temp = temp.substring(temp.indexOf("`") + 1, 
					temp.length() - 1);
			re.add(temp);
		}
		return re;
	}
	
}
