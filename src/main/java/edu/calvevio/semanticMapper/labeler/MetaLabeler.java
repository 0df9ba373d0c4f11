package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.DataType;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rescores each column's candidate labels by how well they co-occur with other columns' labels,
 * keeping only labels from the dominant domains.
 */
public class MetaLabeler {
	public static boolean _debug=true;
	public static PrintStream _log = System.out;
	
	/**
	 * Index 0 of each column's array is taken as its top label. Scores are raised in place on the
	 * caller's LabelScore objects, because filtering keeps references to them.
	 */
	public void applyMetaLabeling(ArrayList<LabelScore[]> columnLabels)
	{
	   if(_debug){
		  _log.println("Before Meta Labeling:");
		  for(int i=0;i<columnLabels.size();++i)
		  {
	        	LabelScore[] arrCL = columnLabels.get(i);
	        	_log.print("Column " + (i+1) + ": (" + arrCL.length + "): ");
	        	for(int j=0;j<arrCL.length;++j)
	        		_log.print(arrCL[j] + " ");
	        	_log.println();
	      }
	   }
	   Set<String> topDomains = getTopDomains(columnLabels);
	   
	   if(_debug){
		   _log.println("Top Domain: " + topDomains);
	   }
	   
	   applyCoocurranceProbabilities(getLabelsInDomain(columnLabels,topDomains));
	}


	/***
	 * Given a list of matching column labels, applies coocurance probabilities to each of them
	 */
	private void applyCoocurranceProbabilities(ArrayList<LabelScore[]> columnLabels)
	{
		// The permutation generator works on copies, so score updates do not feed back into
		// permutations still to come. Each label's new score is the highest value of
		// rowScore/numColumns + 2*original seen across all permutations.
		int numColumns = columnLabels.size();
		PermutationGenerator<LabelScore> permutationGen = new PermutationGenerator<LabelScore>();
		
		//For the permutation generator, copy the columnLabel scores
		//into a different list
		ArrayList<LabelScore[]>  permColumnLabels = new ArrayList<LabelScore[]>(columnLabels.size());
		//keep a map of the original labels and their scores
		ArrayList<HashMap<String,Float>> origColumnLabels = new ArrayList<HashMap<String,Float>>(columnLabels.size());
		
		for(int i=0;i<numColumns;++i)
		{
        	LabelScore[] arrCL = columnLabels.get(i);
        	LabelScore[] arr = new LabelScore[arrCL.length];
        	if(_debug){
        		_log.print("For coocurrance: Column " + (i+1) + ": (" + arrCL.length + "): ");
        	}
        	HashMap<String,Float> valueMap = new HashMap<String,Float>();
        	for(int j=0;j<arrCL.length;++j)
        	{
	        	arr[j] = arrCL[j].copy();
	        	// Label names must be unique within a column, because a repeated name overwrites
	        	// the earlier entry.
	        	valueMap.put(arrCL[j].getLabelName(), new Float(arrCL[j].getScore()));
	          if(_debug){
        		  _log.print(arr[j] + " ");	  
	          }
        	}
        	if(_debug){
        		_log.println();	  
	   	    } 
        	permColumnLabels.add(arr);
        	origColumnLabels.add(valueMap);
		}
		permutationGen.initialize(permColumnLabels);
		
	    if(_debug){
		  _log.println("**** Number of permutations=" + permutationGen.getNumberOfPermutations());
	    }
		
		// Above 900000 permutations no score is changed.
		if(permutationGen.getNumberOfPermutations()  > 900000){
			if(_debug){
				_log.println("****Too many permutataions... skipping Meta-Labeler");
			}
			return;
		}
		
		//Map each label name to the column's score object so it can be updated in place
		ArrayList<HashMap<String,LabelScore> > newColLabels= new ArrayList<HashMap<String,LabelScore> >();
		
		for(int i=0;i<numColumns;++i)
		{
			HashMap<String,LabelScore> columnScore = new HashMap<String,LabelScore>(); 
			for(LabelScore score: columnLabels.get(i))
			{
				columnScore.put(score.getLabelName(),score);
			}
		    newColLabels.add(columnScore);
		}
		
  	    while(permutationGen.hasMorePermutation()){
	   	   ArrayList<LabelScore> permutation = permutationGen.getNextPermutation();
	   	   float rowScore = computeRowScore(permutation);
	       float perColumnIncrement = rowScore/ permutation.size();
		   for(int col=0;col < permutation.size(); col++){
		  	  HashMap<String,Float> origScoreMap = origColumnLabels.get(col);
		  	  LabelScore pattern  =  permutation.get(col);
		  	  // A column may be null in a permutation, and it is skipped here and in
		  	  // computeRowScore.
		  	  if(pattern != null){
		  		 LabelScore columnPattern = newColLabels.get(col).get(pattern.getLabelName());
		  		  // The pre-pass score is used, so repeated permutations do not compound. For
		  		  // example, an original 0.4 with rowScore 1.2 over 3 columns gives 0.4 + 0.8 =
		  		  // 1.2, which is set only if it is higher than the current score.
		  		  float patternNewScore = (perColumnIncrement + 2*origScoreMap.get(columnPattern.getLabelName()));
		  		  if(patternNewScore > columnPattern.getScore())
		  			 columnPattern.setScore(patternNewScore);
		  	  }
		    } 	   		   	   		
  	  }		
	}

	/***
	 * Determines the most likely topics or domains for the input file by using the
	 * domain labels of the top scoring predictions
	 * @return list of most likely domains
	 */
	private Set<String> getTopDomains(List<LabelScore[]> columnLabels)
	{
		Set<String> topDomains = new HashSet<String>();
		
		int numColumns = columnLabels.size();
		HashMap<String,Integer> domainScores = new HashMap<String,Integer>();
		
		//Keep counts of each of the domains associated with 
		//labels in the column
        for(int j=0;j<numColumns;++j)
        {
        	LabelScore[] columnScore = columnLabels.get(j);
        	if(columnScore.length>0){
				DataType type = columnScore[0].getDataType();
				for(String domain:type.getDomains())
				{
					int domSc = 0;
					if(domainScores.containsKey(domain))
					{
						domSc = domainScores.get(domain);
					}
					domSc++;
					domainScores.put(domain, domSc);
				}
        	}
        }
        
        if(_debug){        
           _log.println("Domain Scores: " + domainScores);
        }
		
        //Check the top score
        ArrayList<Integer> values = new ArrayList<Integer>();
        for(int val: domainScores.values())
        {
        	values.add(val);
        }
        Collections.sort(values);
        int topDomScore = -1;
        if(values.size()>0)
        {
        	topDomScore = values.get(values.size()-1);
        }
        //Keep list of all domains the same as the top domain score 
        //with the exception of a single step-down
        for(String key:domainScores.keySet())
        {
        	int sc = domainScores.get(key);
        	if(sc >= topDomScore-1) 
        		topDomains.add(key);
        }
        
		return topDomains;
	}
	
	/***
	 * Examines the list of columns scores and removes any columns
	 * scores which are not in the list of top domains
	 * @param columnLabels
	 * @param topDomains
	 */
	private ArrayList<LabelScore[]> getLabelsInDomain(List<LabelScore[]> columnLabels,Set<String> topDomains)
	{	
		int numColumns = columnLabels.size();
		
		ArrayList<LabelScore[]> newColumnLabels  = new ArrayList<LabelScore[]>(numColumns);
		
        for(int j=0;j<numColumns;++j)
        {
        	LabelScore[] columnScore = columnLabels.get(j);
        	if (columnScore.length > 0) {
	        	ArrayList<LabelScore> newSc = new ArrayList<LabelScore>();
	        	
	        	//If the 1st label is part of the domain and it has coocurrance then 
	        	//include the rest of the entries until all domain have not been seen
	        	if(columnScore[0].getDataType().containsDomain(topDomains) && 
	        			getNumCooouccuringTypes(columnScore[0].getDataType(),j,columnLabels)>0)
	        	{
	        		Set<String> allDomains = new HashSet<String>(); 
	        		boolean allDomainsDone = true;
	        		float lastScore = 0f;
	        		 
	        		for(int k=0;k < columnScore.length ;++k)
	        		{
			        	if(columnScore[k].getDataType().containsDomain(topDomains) && 
			        			getNumCooouccuringTypes(columnScore[k].getDataType(),j,columnLabels)>0)
				        {
			        		//Stop once the score drops below the score at which
			        		//all top domains were last seen
			        		if(allDomainsDone && columnScore[k].getScore() < lastScore)
			        			break;
			        		
			        		Set<String> domains =columnScore[k].getDataType().getDomains(); 
			        		// Labels with more than five domains are still kept but do not count
			        		// toward covering the top domains.
			        		if(domains.size() <= 5)
			        			allDomains.addAll(domains);
	        				newSc.add(columnScore[k]);
		        			
			        		if(allDomains.containsAll(topDomains)) {
			        			allDomainsDone = true;
			        			lastScore = columnScore[k].getScore();
			        		}
				        }
	        		}
	        	}
	        	else
	        	{
		        	// Starting at 1 drops a top label that failed the test. Labels with no domains
		        	// are always kept.
		        	for(int k=1;k < columnScore.length ;++k)
		        	{
			        	if((columnScore[k].getDataType().containsDomain(topDomains) && 
			        			getNumCooouccuringTypes(columnScore[k].getDataType(),j,columnLabels)>0) ||
			        	  columnScore[k].getDataType().getDomains().size()==0)
			        		newSc.add(columnScore[k]);
		        	}
	        	}
	        	LabelScore[] arrNewSc = new LabelScore[newSc.size()];
	        	for(int k=0;k<newSc.size();++k)
	        	{
	        		arrNewSc[k] = newSc.get(k);
	        	}
	        	newColumnLabels.add(arrNewSc);
        	}
        	else
        		newColumnLabels.add(columnScore);
        }
        
        return newColumnLabels;
	}
	
	/***
	 * Get the total number of co-occurring types
	 * @param type
	 * @param typeColumnNum
	 * @param columnLabels
	 * @return - the total number of coocurring types
	 */
	private int getNumCooouccuringTypes(DataType type, int typeColumnNum, List<LabelScore[]> columnLabels)
	{
		int numColumns = columnLabels.size();
		int numMatches = 0;
		
		for(int j=0;j<numColumns;++j)
        {
			if(j!=typeColumnNum)
			{
			  LabelScore[] otherColScores = columnLabels.get(j);
			//With fewer than 5 columns consider every label of the other column,
			//otherwise only its top 2
			  int minNumColumns = 2;
			  if(numColumns < 5)
				  minNumColumns = otherColScores.length;
			  int numTopCols = Math.min(minNumColumns, otherColScores.length); 
			  for(int x=0;x<numTopCols;++x)
			  {
				float coProb = Math.max(type.getCooccuranceProbability(otherColScores[x].getLabelName()),
					otherColScores[x].getDataType().getCooccuranceProbability(type.getName()));
				if(coProb > 0f)
				  ++numMatches;
			  }
			}
        }
		
		return numMatches;
	}
	
	/**
	 * Adds up each non-null column's score weighted by its co-occurrence with the other labels in
	 * the row. LabelScore does not override equals or hashCode, so patternMap counts each object
	 * by identity.
	 */
	private float computeRowScore(ArrayList<LabelScore> permutation){
      //Compute row coherence score

     float rowScore = 0f;
     
     //Count how often each pattern occurs in the permutation
     HashMap<LabelScore,Integer> patternMap = new HashMap<LabelScore,Integer>();
     for(LabelScore pattern: permutation)
     {
   	  if(pattern != null){
   		  Integer count = patternMap.get(pattern);
   		  if(count == null)
   			count = new Integer(0);
 		  count = count+1;
 		  patternMap.put(pattern, count);
   	  }
     }

     
     for(int col=0;col < permutation.size(); col++)
     {
   	  LabelScore pattern  =  permutation.get(col);
   	  if(pattern != null){
   		  float prob = 0f;
   		 //Sum the cooccurrence with every pattern that has a different label
   		  for(LabelScore nextPattern:patternMap.keySet())
   		  {
   			  
   			  if(!nextPattern.getLabelName().equals(pattern.getLabelName()))
   			  {
   				  DataType nextPatternType = nextPattern.getDataType();
   				  DataType patternType = pattern.getDataType();
    			      
     	    	  float newProb = Math.max(patternType.getCooccuranceProbability(nextPattern.getLabelName()), 
    				   nextPatternType.getCooccuranceProbability(pattern.getLabelName()));
   					  
   					  prob += newProb;
   			 }
   	      }
   		  
   		  for(int col2=0;col2<permutation.size(); col2++)
   		  {
   			  if(col2!=col)
   			  {
   			    LabelScore pattern2 = permutation.get(col2);
   			    if(pattern2 != null && pattern.getLabelName().equals(pattern2.getLabelName())){
   				   prob += pattern2.getDataType().getCooccuranceProbability(pattern.getLabelName());
   			    }
   			  }
   		  }
   		  //Account for patterns that occur multiple times in the row
   		  int numPatterns = patternMap.get(pattern);
  		  // max(1, prob) keeps weak co-occurrence from lowering the label's own score. With score
  		  // 0.5, prob 0.3 adds 0.5, and prob 2.0 adds 1.0.
  		  rowScore +=(pattern.getScore()*Math.max(1,prob)*numPatterns);
   	  }
     }    
     return rowScore;
	}
}
