/*
 * Holds one value string together with the attribute-and-source links (AttObject) where it occurs,
 * and derives from them the distinct attribute names, the distinct sources and a cached expansion
 * table. Any call that changes the links clears that cache, so expansion() or updateExpansion()
 * must run again before getExpansionAttribute or getExpansionFor return anything. Parent and child
 * lists form a graph between values. getValueList builds SQL strings and runs them through
 * KarmaUtil to collect related attribute values, both from the link's own source and from other
 * sources joined through the _binding table.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ValObject implements IsSerializable{
	String val;
	ArrayList link;
	/**
	 * Distinct attribute names from link, in first-seen order, though setUniqueAttName and
	 * keepOnly replace it outright.
	 */
	ArrayList uniqueAttName;
	
	boolean placeHolder=false;
	ArrayList parent=new ArrayList();
	ArrayList children=new ArrayList();
	
	boolean expansionExist;
	/**
	 * Maps an attribute name to a list of distinct source names.
	 */
	Hashtable expansionTable;
	public ValObject(){
		val="";
		link=new ArrayList();
		uniqueAttName=new ArrayList();
		expansionExist=false;
		expansionTable=new Hashtable();
	}
	
	public String getOneAttribute(){
		// Throws IndexOutOfBoundsException when no attribute name has been recorded.
		return (String)uniqueAttName.get(0);
	}
	
	public ArrayList getLinkingSource(){
		// Each source is kept once, in the order its first link appears.
		ArrayList re=new ArrayList();
		for(int i =0;i<link.size();i++){
			AttObject ao=(AttObject)link.get(i);
			String s=ao.getSource();
			if(re.indexOf(s)==-1){
				re.add(s);
			}
		}
		return re;
	}
	
	public void setPlaceHolder(boolean in){
		placeHolder=in;
	}
	
	public boolean isPlaceHolder(){
		return placeHolder;
	}
	
	public void setUniqueAttName(ArrayList in){
		uniqueAttName=in;
	}
	
	/**
	 * Registers both sides of the edge; addChildren does not call back, so calling it alone leaves
	 * the child without this parent.
	 */
	public void addParent(ValObject p){
		if(parent.indexOf(p)==-1){
			parent.add(p);
			p.addChildren(this);
		}
	}
	
	public ArrayList getParent(){
		return parent;
	}
	
	public void addChildren(ValObject c){
		if(children.indexOf(c)==-1){
			children.add(c);
		}
	}
	
	public ArrayList getExpansionAttribute(){
		ArrayList re=new ArrayList();
		// Hashtable key order is unspecified, so the order of the result is not stable.
		Enumeration e=expansionTable.keys();
		while(e.hasMoreElements()){
			String att=(String)e.nextElement();
			re.add(att);
		}
		return re;
	}
	
	public ArrayList getExpansionFor(String att){
		// Returns null for an attribute with no entry, including whenever the cache has been
		// cleared.
		ArrayList re=(ArrayList)expansionTable.get(att);
		return re;
	}
	
	public void expansion(){
		try{
			// Each link is expanded on its own with one value and one attribute, and results merge
			// into the existing table. If links (a,S1) and (b,S2) both yield attribute c from S3,
			// c maps to [S3] once.
			for(int i =0 ; i<link.size();i++){
				AttObject ao=(AttObject)link.get(i);
				ArrayList attList=new ArrayList();
				ArrayList valueList=new ArrayList();
				attList.add(ao.getAtt());
				valueList.add(val);
				ArrayList re=KarmaUtil.expansion(valueList,attList,ao.getSource(),new ArrayList());
				for(int j = 0;j<re.size();j++){
					AttObject temp=(AttObject)re.get(j);
					String source=temp.getSource();
					String tempAtt=temp.getAtt();
					ArrayList sList=(ArrayList)expansionTable.get(tempAtt);
					if(sList==null){
						sList=new ArrayList();
						sList.add(source);
					}else{
						if(sList.indexOf(source)==-1){
							sList.add(source);
						}
					}
					expansionTable.put(tempAtt,sList);
				}
			}
			// Set only if every link was processed; on an exception the table may hold a partial
			// merge and the flag is left unchanged.
			expansionExist=true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setExpansionTable(Hashtable in){
		expansionTable=in;
	}
	
	public void updateExpansion(ArrayList re){
		// Unlike expansion(), this starts from an empty table and does not set expansionExist.
		expansionTable=new Hashtable();
		for(int j = 0;j<re.size();j++){
			AttObject temp=(AttObject)re.get(j);
			String source=temp.getSource();
			String tempAtt=temp.getAtt();
			ArrayList sList=(ArrayList)expansionTable.get(tempAtt);
			if(sList==null){
				sList=new ArrayList();
				sList.add(source);
			}else{
				if(sList.indexOf(source)==-1){
					sList.add(source);
				}
			}
			expansionTable.put(tempAtt,sList);
		}
	}
	
	public boolean expansionExist(){
		return expansionExist;
	}
	
	public void setVal(String valIn){
		val=valIn;
	}
	
	public String getVal(){
		return val;
	}
	
	public void addLink(AttObject ao){
		// The attribute name is recorded once, but the link is appended even if an equal link
		// exists.
		if(uniqueAttName.indexOf(ao.getAtt())==-1){
			uniqueAttName.add(ao.getAtt());
		}
		link.add(ao);
		expansionExist=false;
		expansionTable=new Hashtable();
	}
	
	public ArrayList getLink(){
		return link;
	}
	
	public void setLink(ArrayList in){
		// The given list itself is stored, and old attribute names stay in uniqueAttName because
		// it is only added to here.
		link=in;
		for(int i =0;i<in.size();i++){
			AttObject ao=(AttObject)in.get(i);
			if(uniqueAttName.indexOf(ao.getAtt())==-1){
				uniqueAttName.add(ao.getAtt());
			}
		}
		expansionExist=false;
		expansionTable=new Hashtable();
	}
	
	public void keepOnly(ArrayList in){
		// Links are rebuilt in the order of the given names. A name with no matching link is still
		// kept, and a repeated name repeats its links.
		uniqueAttName=new ArrayList();
		ArrayList temp=new ArrayList();
		for(int i =0;i<in.size();i++){
			String att=(String)in.get(i);
			uniqueAttName.add(att);
			for(int j =0; j<link.size();j++){
				AttObject ao=(AttObject)link.get(j);
				if(ao.getAtt().equals(att)){
					temp.add(ao);
				}
			}
		}
		link=temp;
		expansionExist=false;
		expansionTable=new Hashtable();
	}
	
	public int getUniqueSize(){
		return uniqueAttName.size();
	}
	
	public ArrayList getUniqueList(){
		return uniqueAttName;
	}
	
	/***
	 * 
	 * @param sg
	 * @return *Att,source,value
	 * 
	 */
	
	public ArrayList getValueList(ArrayList sg){
		// Entries are strings "attribute,source,value", each added once. For every link, each
		// attribute of its source that appears in sg is read from rows where the link's attribute
		// equals val, and null values are skipped.
		ArrayList re =new ArrayList();
		for(int i =0;i<link.size();i++){
			AttObject ao=(AttObject)link.get(i);
			String source=ao.getSource();
			ArrayList re2=KarmaUtil.getAllAttributeFromSource(source);
			for(int j = 0;j<re2.size();j++){
				String compAtt=(String)re2.get(j);
				if(sg.indexOf(compAtt)!=-1){
					String query="select `"+compAtt+"` from "+source+" where `"+ao.getAtt()+"`='"+KarmaUtil.convertVal(val)+"';";
					Object[] gotBack=KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, query);
					ArrayList valList=(ArrayList)gotBack[1];
					if(sg.indexOf(compAtt)!=-1){
						for(int k =0;k<valList.size();k++){
							String finalV=(String)valList.get(k);
							if(finalV!=null){
							String candidate=compAtt+","+source+","+finalV;
							if(re.indexOf(candidate)==-1){
								re.add(candidate);
							}
							}
						}
					}
				}
			}
			// The rows come back as one flat list. Each odd index holds a comma-separated binding
			// attribute list, and the index before it holds the source name.
			String query2="select * from _binding;";
			Object[] gotBack2=KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, query2);
			ArrayList sourceBindingList=(ArrayList)gotBack2[1];
			for(int x = 0;x<sourceBindingList.size();x++){
				if(x%2==1){
					String bindingAtt=(String)sourceBindingList.get(x);
					ArrayList bindingAttToCompare=KarmaUtil.breakComma(bindingAtt);
					boolean match=true;
					for(int j =0;j<bindingAttToCompare.size();j++){
						String attToCompare=(String)bindingAttToCompare.get(j);
						if(re2.indexOf(attToCompare)==-1){match=false;}
					}
					String sourceCandidate=(String)sourceBindingList.get(x-1);
					ArrayList allAttFromSourceCandidate=KarmaUtil.getAllAttributeFromSource(sourceCandidate);
					// A candidate matches only if all its binding attributes exist in the link's
					// source and it differs from that source.
					if(source.equals(sourceCandidate)){
						match=false;
					}
					if(match){
//						join needed to get value
						String att=ao.getAtt();
						// With exactly one unique attribute name, that name replaces the link's
						// attribute in the condition.
						if(uniqueAttName.size()==1){
							att=(String)uniqueAttName.get(0);
						}
						String select="";
						String condition="";
						// For binding "id,year", source S, candidate T and attribute att, this
						// gives select T.`id`,T.`year` and condition T.`id`=S.`id` AND
						// T.`year`=S.`year` AND S.`att`='v'.
						for(int j =0;j<bindingAttToCompare.size();j++){
							select=select+sourceCandidate+".`"+bindingAttToCompare.get(j)+"`,";
							condition=condition+sourceCandidate+".`"+bindingAttToCompare.get(j)+"`="+source+".`"+bindingAttToCompare.get(j)+"` AND ";
						}
						condition=condition+source+".`"+att+"`='"+KarmaUtil.convertVal(val)+"'";
						select=select.substring(0,select.length()-1);
						String superQuery="select "+select+" from "+source+","+sourceCandidate+" where "+condition+";";
						Object[] gotBack3=KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, superQuery);
						ArrayList superVal=(ArrayList)gotBack3[1];
						// Only when the join finds rows are the candidate's non-binding attributes
						// fetched with the same condition.
						if(superVal.size()!=0){
//							ok values are there need to get other values
							ArrayList nonBinding=new ArrayList();
							for(int y = 0;y<allAttFromSourceCandidate.size();y++){
								String yAtt=(String)allAttFromSourceCandidate.get(y);
								if(bindingAttToCompare.indexOf(yAtt)==-1){
									nonBinding.add(yAtt);
								}
							}
							select=" ";
							for(int y =0;y<nonBinding.size();y++){
								String yAtt=(String)nonBinding.get(y);
								select=select+sourceCandidate+".`"+yAtt+"`,";
							}
							select=select.substring(0,select.length()-1);
							String query4="select distinct "+select+" from "+source+","+sourceCandidate+" where "+condition+";";System.out.println("query4 is "+query4);
							Object[] gotBack4=KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, query4);
							ArrayList attListToProcess=(ArrayList)gotBack4[0];
							ArrayList valListToProcess=(ArrayList)gotBack4[1];
							// Index 0 of the result is used as column names and index 1 as
							// row-major values, so the column is y modulo the column count. With 2
							// columns, [a1,b1,a2,b2] at y=3 maps to column 1, and only columns in
							// sg are kept.
							for(int y =0;y<valListToProcess.size();y++){
								String vv=(String)valListToProcess.get(y);
								String aa=(String)attListToProcess.get(y%attListToProcess.size());
								String asv=aa+","+sourceCandidate+","+vv;
								if(re.indexOf(asv)==-1&&sg.indexOf(aa)!=-1){
									re.add(asv);
								}
							}
						}
					}
				}
			}
			
		}
		return re;
	}
}
