/*
 * Holds one attribute of the ontology graph: its name, its child and parent nodes, the source
 * constraints it can be fetched from, and per-constraint links to child nodes. Planning code marks
 * nodes selected, stores a hop distance that starts at 10000 as an unreached value, and may flag
 * one node as the destination; none of this state is reset here.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Hashtable;

public class KarmaNode {

	String attName;
	ArrayList children; //(karma)node
	ArrayList parents; //(karma)node
	/**
	 * Each constraint maps to a list of distinct child nodes, and addSourceLinking creates that
	 * list on first use.
	 */
	Hashtable sourceLinking; //(sourceConstraint, (karma)node children)
	ArrayList sourceList; //(source constraints)

	boolean select = false;
	int distance = 10000;
	boolean isDestination = false;
	
	public KarmaNode(String att){
		this.attName = att;
		children = new ArrayList();
		parents = new ArrayList();
		sourceLinking = new Hashtable();
		sourceList = new ArrayList();
	}
	
	public Hashtable getSourceLinking(){
		return sourceLinking;
	}
	
	public void addSourceLinking(SourceConstraint sc, KarmaNode child){
		ArrayList linkList = (ArrayList)sourceLinking.get(sc);
		if (linkList==null){
			linkList = new ArrayList();
		}
		if (linkList.indexOf(child)==-1){
			linkList.add(child);
		}
		sourceLinking.put(sc, linkList);
	}
	
	public void setAsDestination(){
		isDestination = true;
	}
	
	public boolean isDestination(){
		return isDestination;
	}
	
	public void setSelected(){
		select=true;
	}
	
	public boolean isSelected(){
		return select;
	}
	
	public int getDistance(){
		return distance;
	}
	
	public void setDistance(int dist){
		distance = dist;
	}
	
	/**
	 * Rebuilds the list from scratch: SourceConstraint items are kept, plain strings are wrapped
	 * with a null value, and anything else is dropped.
	 */
	public void setSourceList(ArrayList sources){
		this.sourceList = new ArrayList();
		for (int i=0;i<sources.size();i++){
			Object o = sources.get(i);
			if (o instanceof SourceConstraint){
				this.sourceList.add(o);
			}else if (o instanceof String){
				SourceConstraint sc = new SourceConstraint((String)o,null);
				sourceList.add(sc);
			}
		}
	}
	public ArrayList getSourceList(){
		return this.sourceList;
	}
	
	/**
	 * Keeps both directions in step: a new child also gets this node as a parent, and repeats are
	 * ignored.
	 */
	public void addChildren(KarmaNode child){
		if (children.indexOf(child)==-1){
			child.addParent(this);
			children.add(child);
		}
	}
	/**
	 * Replaces the list outright without touching any child's parent list, so children set here do
	 * not see this node in getParent.
	 */
	public void setChildren(ArrayList childList){
		this.children = childList;
	}
	
	public void addParent(KarmaNode parent){
		if (parents.indexOf(parent)==-1){
			parents.add(parent);
		}
	}
	
	public String getName(){
		return attName;
	}

	public ArrayList getChildren(){
		return children;
	}
	public ArrayList getParent(){
		return parents;
	}
	
	public void printAll(){
		System.out.println();
		System.out.println("KarmaNode: "+attName);
		
		String ch = "children:  ";
		for (int i=0;i<children.size();i++){
			KarmaNode kn = (KarmaNode)children.get(i);
			ch = ch +kn.getName()+", ";
		}
		
		// Cuts the trailing ", "; with no children, the label "children:  " loses its two spaces
		// instead and prints as "children:".
		System.out.println(ch.substring(0,ch.length()-2));
		
		String pr = "parent:  ";
		for (int i=0;i<parents.size();i++){
			KarmaNode kn = (KarmaNode)parents.get(i);
			pr = pr +kn.getName()+", ";
		}
		System.out.println(pr.substring(0,pr.length()-2));
		
		System.out.println("source constraint: ");
		for (int i=0;i<sourceList.size();i++){
			SourceConstraint sc = (SourceConstraint)sourceList.get(i);
			System.out.println(sc.getSource()+","+sc.getVal());
		}
		System.out.println("******");
		System.out.println();
	}
}
