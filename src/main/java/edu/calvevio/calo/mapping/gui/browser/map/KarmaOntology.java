/*
 * Builds a directed graph of attribute nodes from two database tables and plans how selected
 * attributes are linked. The constructor loads parent-to-children rows into the member list before
 * attaching source lists, which only reach nodes that already exist. createPlans marks the
 * requested attributes, picks a start node, sets hop distances from it, hangs a destination node
 * under the farthest selected nodes, and has connectingPath link nodes that share a source name.
 * Node state changes in place and is never reset.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
Construct a ontology structure (Directed Acycylic Graph), which handles
	what is the next node in the planning chain
*/


public class KarmaOntology {

	/**
	 * Every node in first-seen order; karmaNodeExist looks names up here by linear scan.
	 */
	ArrayList member;


	public KarmaOntology(){
		member = new ArrayList();

		String query = "select * from _ontology;";
		Object[] result = KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, query);
		ArrayList valList = (ArrayList)result[1];

		String parent = "";
		String children = "";
		// Values arrive as one flat list read two at a time: an even index is a parent name, and
		// the next odd index holds its comma-separated children.
		for (int i=0;i<valList.size();i++){
			String temp = (String)valList.get(i);
			if (i%2==0){
				parent = temp;
			}else if (i%2==1){
				children = temp;
				addLink(parent, children);
			}
		}
		initDefaultSource();
	}

	/**
	 * Each name in allAtt must already be a member, since the later loops call member.get on the
	 * lookup result without a -1 check.
	 */
	public void createPlans(ArrayList allAtt){
		//set those attribute selected to true
		for (int i=0;i<allAtt.size();i++){
			String myAtt = (String)allAtt.get(i);
			int index = karmaNodeExist(myAtt);
			if (index==-1){ 
				//Assumption is that it will exist in the member list
				System.out.println("something wrong in createPlans");
			}else{
				KarmaNode kn = (KarmaNode)member.get(index);
				kn.setSelected();
			}
		}

		int topMostAtt = 1000;
		KarmaNode startNode=null;
		for (int i=0;i<allAtt.size();i++){
			
			String myAtt = (String)allAtt.get(i);
			int index = karmaNodeExist(myAtt);
			if (index==-1){ 
				//Assumption is that it will exist in the member list
				System.out.println("something wrong in createPlans");
			}else{
				KarmaNode kn = (KarmaNode)member.get(index);
				if (kn.isSelected()){
					// This is the longest parent chain up to a root; the selected node with the
					// smallest such depth becomes the start, and the first one wins ties because
					// the comparison is strict.
					int maxDistanceToRoot = computeDistanceToRoot(kn,0);
					if (maxDistanceToRoot < topMostAtt){
						topMostAtt = maxDistanceToRoot;
						startNode = kn;
					}
				}
			}
		}
		if (startNode==null){
			System.out.println("something is really wrong");
		}else{
			System.out.println("start node is "+startNode.getName());
		}
		// Distances are set only on nodes reachable downward from the start; selected nodes off
		// that path keep their previous distance, 10000 on a fresh node, and so count as farthest.
		computeShortestDistanceFrom(startNode,0);

		//create last element -- destination
		KarmaNode destination = new KarmaNode("destination");
		destination.setAsDestination();
		int maxDistance = -1;
		for (int i=0;i<allAtt.size();i++){
			String word = (String)allAtt.get(i);
			KarmaNode temp = (KarmaNode)member.get(karmaNodeExist(word));
			if (temp.isSelected() && temp.getDistance()>maxDistance){
				maxDistance = temp.getDistance();
			}
		}

		// All selected nodes at the largest distance become end leaves; for example, with selected
		// distances 0, 2 and 2, both nodes at 2 qualify.
		ArrayList endLeaves = new ArrayList();
		for (int i=0;i<allAtt.size();i++){
			String word = (String)allAtt.get(i);
			KarmaNode temp = (KarmaNode)member.get(karmaNodeExist(word));
			if (temp.isSelected() && temp.getDistance()==maxDistance){
				endLeaves.add(temp);
			}
		}
		
		ArrayList newChildren = new ArrayList();
		newChildren.add(destination);
		// Every end leaf gets the same one-element list in place of its real children, so
		// connectingPath stops there when it meets the destination.
		for (int i=0;i<endLeaves.size();i++){
			KarmaNode temp = (KarmaNode)endLeaves.get(i);
			temp.setChildren(newChildren);
		}

		connectingPath(startNode);
		printConnection(startNode);

	}


	/**
	 * Walks breadth-first over source links rather than plain children; a node is skipped only
	 * while it is still queued, so a node reached again after being printed is printed again.
	 */
	public void printConnection(KarmaNode startNode){
		ArrayList toPrint = new ArrayList();
		toPrint.add(startNode);
		while(toPrint.size()>0){
			KarmaNode kn = (KarmaNode)toPrint.remove(0);
			Hashtable sourceLinking = kn.getSourceLinking();
			System.out.println();
			System.out.println("****Linking info for "+kn.getName()+"****");
			Enumeration e = sourceLinking.keys();
			while (e.hasMoreElements()){
				SourceConstraint sc = (SourceConstraint)e.nextElement();
				String tempPrint = sc.getSource()+": ";
				ArrayList candidate = (ArrayList)sourceLinking.get(sc);
				for (int i=0;i<candidate.size();i++){
					KarmaNode childLink = (KarmaNode)candidate.get(i);
					if (toPrint.indexOf(childLink)==-1){
						toPrint.add(childLink);
					}
					tempPrint += childLink.getName()+",";
				}
				// Each list holds at least one node, so there is always a trailing comma to cut.
				System.out.println(tempPrint.substring(0,tempPrint.length()-1));
			}
			System.out.println();
		}
	}

	/**
	 * Works depth-first: every child, selected or not, is linked under each of this node's
	 * constraints whose source string equals one of the child's, and is then visited. If no child
	 * is selected, including when there are no children, the node instead links to the members
	 * returned by findNextSelectedNode. Meeting the destination returns from the whole call at
	 * once and skips the jump step.
	 */
	public void connectingPath(KarmaNode node){
		
		ArrayList childList = node.getChildren();
		boolean needToJump = true;
		for (int i=0;i<childList.size();i++){
			KarmaNode child = (KarmaNode)childList.get(i);
			if (child.isSelected()){
				needToJump = false;
			}
			
			if (child.isDestination()){
				return;
			}
			
				ArrayList sourceList = node.getSourceList();
				ArrayList childSourceList = child.getSourceList();

				for (int j=0;j<sourceList.size();j++){
					SourceConstraint sc = (SourceConstraint)sourceList.get(j);
					String source = sc.getSource();
					for (int k=0;k<childSourceList.size();k++){
						SourceConstraint childSc = (SourceConstraint)childSourceList.get(k);
						String childSource = childSc.getSource();
						if (source.equals(childSource)){
							node.addSourceLinking(sc,child);
						}
					}
				}
				connectingPath(child);
			
		}
		if (needToJump){
			
			System.out.println(node.getName()+" need to jump");
			ArrayList jumpList = findNextSelectedNode(node);
System.out.print("next selected nodes are");
for (int i=0;i<jumpList.size();i++){
System.out.print(((KarmaNode)jumpList.get(i)).getName()+" ");
}
System.out.println();

			for (int i=0;i<jumpList.size();i++){
				KarmaNode child = (KarmaNode)jumpList.get(i);
				if (child.isDestination()){
					return;
				}
				
					ArrayList sourceList = node.getSourceList();
					ArrayList childSourceList = child.getSourceList();
	
					for (int j=0;j<sourceList.size();j++){
						SourceConstraint sc = (SourceConstraint)sourceList.get(j);
						String source = sc.getSource();
						for (int k=0;k<childSourceList.size();k++){
							SourceConstraint childSc = (SourceConstraint)childSourceList.get(k);
							String childSource = childSc.getSource();
							if (source.equals(childSource)){
	System.out.println("for "+node.getName()+" add "+source+" link to "+child.getName());
								node.addSourceLinking(sc,child);
							}
						}
					}
					connectingPath(child);
				
			}
		}	
	
	}

	/**
	 * Finds the smallest distance above this node's among selected nodes, then returns every
	 * member at that distance, selected or not. For example, node at 2 with selected nodes at 3
	 * and 5 gives all members at 3. If none is found, correctDis stays -1 and no node is returned.
	 */
	public ArrayList findNextSelectedNode(KarmaNode node){
		ArrayList re = new ArrayList();

		int nodeDistance = node.getDistance();
		int minMinus = 10000;
		int correctDis=-1;
		for (int i=0;i<member.size();i++){
			KarmaNode kn = (KarmaNode)member.get(i);
			int dis = kn.getDistance();
			if (kn.isSelected() && dis > nodeDistance && dis-nodeDistance<minMinus){
				minMinus = dis-nodeDistance;
				correctDis = dis;
			}
		}
		for (int i=0;i<member.size();i++){
			KarmaNode kn = (KarmaNode)member.get(i);
			int dis = kn.getDistance();
			if (dis==correctDis){
				re.add(kn);
			}
		}
		return re;
	}

	public void computeShortestDistanceFrom(KarmaNode startNode, int distance){
		// Keeps the smaller of the stored and the new distance; for example, a node reached at 3
		// and later at 1 ends at 1.
		int prevDistance = startNode.getDistance();
		if (prevDistance>distance){
			startNode.setDistance(distance);
		}
		ArrayList children=startNode.getChildren(); 
		if (children.size()==0){
			// I reached the terminal node
			return;
		}else{
			// Recurses into every child even when no distance improved, so each downward path is
			// walked.
			for (int i=0;i<children.size();i++){
				KarmaNode kn = (KarmaNode)children.get(i);
				computeShortestDistanceFrom(kn,distance+1);
			}
		}
	}
//assume kn is not null;
	public int computeDistanceToRoot(KarmaNode kn,int start){
				int max=-1;
				ArrayList parents = kn.getParent();
				
				if (parents.size()==0){
					return 0;
				}
				for (int i=0;i<parents.size();i++){
					//recursive 
					KarmaNode pn = (KarmaNode)parents.get(i);
					int compare = 1+computeDistanceToRoot(pn,start);
					if (max < compare){
						max = compare;
					}
				}
			return max;
		
		
	}

	public void initDefaultSource(){
		String query = "select * from _att;";
		Object[] result = KarmaUtil.getDatabase(KarmaUtil.url, KarmaUtil.username, KarmaUtil.password, query);
		ArrayList valList = (ArrayList)result[1];

		String att = "";
		String sourceList = "";
		for (int i=0;i<valList.size();i++){
			String temp = (String)valList.get(i);
			if (i%2==0){
				att = temp;
			}else if (i%2==1){
				sourceList = temp;
				// Attributes not present in the ontology graph are ignored.
				if (karmaNodeExist(att)!=-1){
					KarmaNode kn = (KarmaNode)member.get(karmaNodeExist(att));
					kn.setSourceList(KarmaUtil.breakComma(sourceList));
				}
			}
		}
	}
	
	public void updateSpecifiSource(ArrayList list){}

	/**
	 * Finds or creates the parent and each comma-separated child, so a name seen twice maps to one
	 * node, and addChildren drops repeated links.
	 */
	public void addLink(String parent, String children){
		int parentExist = karmaNodeExist(parent);
		KarmaNode kParent;
		if (parentExist==-1){
			kParent = new KarmaNode(parent);
			member.add(kParent);
		}else{
			kParent = (KarmaNode)member.get(parentExist);
		}

		//further breakdown to list of children
		ArrayList eachChild = KarmaUtil.breakComma(children);
		for (int i=0;i<eachChild.size();i++){
			String c = (String)eachChild.get(i);
			int childExist = karmaNodeExist(c);
			KarmaNode tempChild;
			if (childExist==-1){
				tempChild = new KarmaNode(c);
				member.add(tempChild);
			}else{
				tempChild = (KarmaNode)member.get(childExist);
			}
			kParent.addChildren(tempChild);
		}
		
	}

	/**
	 * Prints children breadth-first from the named node, which must exist or member.get(-1)
	 * throws; a child is queued again if it was already expanded.
	 */
	public void printGraphStartingFrom(String start){
		ArrayList toExpand = new ArrayList();
		KarmaNode kNode = (KarmaNode)member.get(karmaNodeExist(start));
		toExpand.add(kNode);
		while (toExpand.size()>0){
			KarmaNode expandNode = (KarmaNode)toExpand.remove(0);
			ArrayList nChildren = expandNode.getChildren();
			System.out.print(expandNode.getName()+": ");
			for (int i=0;i<nChildren.size();i++){
				KarmaNode ch = (KarmaNode)nChildren.get(i);
				System.out.print(ch.getName()+" ");
				if (toExpand.indexOf(ch)==-1){
					toExpand.add(ch);
				}
			}
			System.out.println();
		}
	}

	/**
	 * Returns the index of the first member whose name equals k exactly, or -1.
	 */
	public int karmaNodeExist(String k){
		int re = -1;
		for (int i=0;i<member.size();i++){
			KarmaNode kNode = (KarmaNode)member.get(i);
			if (kNode.getName().equals(k)){
				re = i;
				break;
			}
		}
		return re;	
	}

	public void printAll(){
		
		for (int i=0;i<member.size();i++){
			KarmaNode ko = (KarmaNode)member.get(i);
			ko.printAll();
		}
	}


}
