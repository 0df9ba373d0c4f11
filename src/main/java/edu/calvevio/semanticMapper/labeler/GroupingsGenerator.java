/*
 * Reads a tab-indented tree of type definitions and keeps the complex types nested under a named
 * root. It then uses them to find runs of adjacent columns whose labels together form one complete
 * complex type. initialize must run before generateGroupings, because both it and the lookups read
 * the complexTypes list that initialize fills.
 */
package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.ComplexType;
import edu.calvevio.semanticMapper.common.SimpleType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupingsGenerator{
	public ArrayList<ComplexType> complexTypes;
	
	public GroupingsGenerator(){
		complexTypes = new ArrayList<ComplexType>();
	}
	
	/**
	 * Lines are skipped until one, once trimmed, equals rootComplexType. After that, each line
	 * with more leading tabs than the root becomes a type, at any depth, and the first line that
	 * is not deeper stops reading.
	 */
	public void initialize(InputStream inputStream, String rootComplexType) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		boolean complexTypeTreeStarted = false;
		int numTabsInRoot=0; 
		while((line=reader.readLine())!=null){
		   if(!complexTypeTreeStarted && line.trim().equals(rootComplexType)){
			   complexTypeTreeStarted=true;
			   //count the leading tabs only
			   for(int i=0; i< line.length() && line.charAt(i) == '\t'; i++){
				  numTabsInRoot++;
			   }
		   }
		   else if(complexTypeTreeStarted){
			   int numTabs = 0; 
			   for(int i=0; i< line.length() && line.charAt(i) == '\t'; i++){
				  numTabs++;
			   }
			   
			   if(numTabs>numTabsInRoot){
				  line = line.trim();
				  // Each such line must be a name followed by space-separated labels in brackets;
				  // for example, Address [street city zip] gives type Address with three simple
				  // types.
				  int idx = line.indexOf("[");
				  String typeName = line.substring(0, idx).trim();
				  line = line.substring(idx+1,line.indexOf("]"));
				  ComplexType type = new ComplexType(typeName,false);
				  for(String constituent : line.split(" ")){
					  type.addSimpleType(new SimpleType(constituent,false), null);
				  }
				  complexTypes.add(type);
			   }
			   else
				   break;
		   }
		}
	}
	
	
	/**
	 * For example, with Address [street city zip] and labels name, street, city, zip: name fits no
	 * type and is skipped. Then street, city and zip grow one window that matches Address exactly,
	 * which yields a grouping of columns 1 to 3, and the scan resumes at 4.
	 */
	public List<Grouping> generateGroupings(List<String> columnLabels){
		List<Grouping> groupings = new ArrayList<Grouping>();
		int numColumns = columnLabels.size();
		int windowStart = 0;
		while(windowStart<numColumns){
			String columnLabel = columnLabels.get(windowStart);
			if(!existsComplexTypeWithFields(Collections.singleton(columnLabel))){
				++windowStart;
				continue;
			}

			ArrayList<String> windowFields = new ArrayList<String>();
			Grouping grouping = new Grouping();
			windowFields.add(columnLabel);
			grouping.addIndex(windowStart);
      
			for(int j=windowStart+1; j< numColumns; ++j){
				String newLabel = columnLabels.get(j);
				if(newLabel==null)
					break;
				windowFields.add(columnLabels.get(j));
				if(!existsComplexTypeWithFields(windowFields)){
					windowFields.remove(windowFields.size()-1);
					break;
				}
				grouping.addIndex(j);
			}
			// A single column never forms a grouping. When the window matches no type exactly,
			// only one column is skipped, so later start positions are still tried.
			if(grouping.getNumGroupedIndexes() > 1){
				ComplexType type = getComplexTypeWithFields(windowFields);
				if(type != null){
					grouping.setDataType(type.getName());
					groupings.add(grouping);
	          	    windowStart+=grouping.getNumGroupedIndexes();
				}
				else windowStart +=1;
			}
			else windowStart+=1;
		}
		return groupings;
    }
	
   private ComplexType getComplexTypeWithFields(ArrayList<String> fields){
	   ComplexType c=null;
	   for(Iterator<ComplexType> it=complexTypes.iterator(); it.hasNext();){ 
		  c = it.next();
		  if(c.containsAllSimpleTypes(fields)){
			  int numElems = c.getNumberOfSimpleTypes();
			  if (fields.size() == numElems)
				  return c;
		  }
	   }
	   return null;
   } 
  
   public ComplexType getComplexType(String name){
	   ComplexType c=null;
	   for(Iterator<ComplexType> it=complexTypes.iterator(); it.hasNext();){ 
		  c = it.next();
		  if(c.getName().equals(name))
			  return c;
	   }
	   return null;
   }

   private boolean existsComplexTypeWithFields(Collection<String> fields){
	   ArrayList<String> simpleTypes = new ArrayList<String>();
	   // A repeated label fails the check, so a window never spans two columns with the same
	   // label.
	   for(String field : fields){
		   if(simpleTypes.contains(field))
			   return false;
		   simpleTypes.add(field);
	   }
	   ComplexType c=null;
	   for(Iterator<ComplexType> it=complexTypes.iterator(); it.hasNext();){ 
		  c = it.next();
		  if(c.containsAllSimpleTypes(simpleTypes))
			  return true;
	   }
	   return false;
   } 
}
