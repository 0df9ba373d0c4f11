/*
 * Extends a CaloTable grid with columns suggested by a QSystem query engine, as a Swing panel with
 * Join and Link buttons. Either button clears the shared state, saves the grid as a new "qtable"
 * relation, registers it with QSystem and offers the suggested attribute names in a combo on the
 * next empty column. Once one name is settled, because it was the only suggestion or the user
 * picked it, the panel registers a keyword match (join) or a record linkage (link), runs the top-k
 * queries and writes the matched values back into the grid. In link mode a DisplayTable of the
 * right relation's tuples is also shown under the buttons, switchable between all and non-joined
 * tuples. The calls share theLeftRelation, theRightRelation, result, availableAttributes and
 * currentColumn, plus the static action and firstRelation.
 */
package edu.calvevio.diesel;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.ODBCSourceInfo;
import edu.calvevio.calo.mapping.gui.karma.TableMenu;
import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IAttribute.DataType;
import edu.upenn.cis.definitions.IQInterface;
import edu.upenn.cis.definitions.IRelation;
import edu.upenn.cis.definitions.IRelation.RType;
import edu.upenn.cis.definitions.IResultSet;
import edu.upenn.cis.definitions.ITuple;
import edu.upenn.cis.definitions.IViewNodeContext;
import edu.upenn.cis.qsystem.QSystem;
import edu.upenn.cis.qsystem.QsAttribute;
import edu.upenn.cis.qsystem.QsRelation;
import edu.upenn.cis.qsystem.QsResultSet;
import edu.upenn.cis.qsystem.QsTuple;
import edu.upenn.cis.qsystem.QsView;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The buttons and radio buttons report to actionPerformed, and the combo of the column being
 * filled reports to itemStateChanged.
 */
public class IntegrationPanel extends JPanel implements ItemListener, ActionListener {	
	WidgetFactory wf = new WidgetFactory();
	CaloTable dataTable;
	JTextField tableNameField;
	String tableName = "";
	int currentColumn = 0; 
	QSystem qSystem;
	/**
	 * Maps each suggested attribute name to the relations that offered it, in suggestion order;
	 * entry 0 is the relation used for linking and for reading result values.
	 */
	Hashtable<String, ArrayList<IRelation>> availableAttributes = new Hashtable<String, ArrayList<IRelation>>();
    /**
     * One constraints object is reused for every add to p: grid row 0 holds the Join button, row 1
     * the link panel and row 2 the display table.
     */
    GridBagConstraints c = new GridBagConstraints();
    JPanel p = new JPanel(new GridBagLayout());
    JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JRadioButton allT = new JRadioButton("All");
	JRadioButton nonJoinedT = new JRadioButton("Non Joined");
	public static int JOIN = 0;
	public static int LINK = 1;
	/**
	 * Static, so every IntegrationPanel shares one mode; JOIN and LINK are plain ints compared by
	 * value.
	 */
	public static int action = JOIN;
	IRelation theRightRelation;
	IRelation theLeftRelation;
	QsResultSet result;
	DisplayTable displayRightRelation;
	JComboBox integrationCombo;
	/**
	 * Maps semantic type names to database type strings; loaded once when the class is
	 * initialised.
	 */
	protected static ResourceBundle resource = ResourceBundle.getBundle("edu/calvevio/calo/mapping/gui/resources/types_mapping");
	/**
	 * Counter behind generateTableName, starting at 0 for each panel.
	 */
	int tableId = 0;
	Connection conn;

	
	/**
	 * Static: after any panel registers a source in join mode, later joins from every panel skip
	 * saving and registering.
	 */
	public static boolean firstRelation = true;
	
	public IntegrationPanel() {
	}	
	
	/**
	 * Order matters here: connect, drop leftover qtable tables, configure QSystem, then build the
	 * widgets; conn is always null at this point, so the connect call always runs.
	 */
	public IntegrationPanel(CaloTable dataTable) {
		super();
		this.dataTable = dataTable;
		if(conn == null)
			conn = ODBCSourceInfo.connect(DieselUtil.getDbDieselLocation());
		dropTemporaryTables();
		initQSystem();
		initPanel();
	}
	
	/**
	 * Leaves currentColumn, tableId, the combo listener and firstRelation untouched.
	 */
	public void reset() {
		availableAttributes.clear();
		theRightRelation = null;
		theLeftRelation = null;
		result = null;
	}
	
	/**
	 * A fresh QSystem on the location given by DieselUtil, using the MOSEK solver and k set to 10.
	 */
	void initQSystem() {
		qSystem = new QSystem();
		qSystem.initDatabase(DieselUtil.qDbType, DieselUtil.qDbDriver, DieselUtil.getQDbLocation(), DieselUtil.DB_USER, DieselUtil.DB_PASSWD);
		qSystem.setSolverType(IQInterface.SolverType.MOSEK);
		qSystem.setK(10);
	}
	
	/**
	 * Drops every table whose name starts with "qtable", the prefix generateTableName uses, so
	 * tables left by earlier sessions go too.
	 */
	void dropTemporaryTables() {
		Vector<String> tn = ODBCSourceInfo.getTableNames("", conn, true);
		for(int i=0; i<tn.size(); i++) {
			String name = tn.elementAt(i);
			if(name.startsWith("qtable")) {
				String q = "drop table " + name;
				ODBCSourceInfo.execute(conn, q);
			}
		}
	}

	/**
	 * The All and Non Joined radios are grouped and wired here but not added; setDisplayTable adds
	 * them and the Join and Link handlers remove them.
	 */
	public void initPanel() {

		setLayout(new FlowLayout(FlowLayout.LEFT));
		
     	// Insets of 3 on top, bottom and right, none on the left, with west anchoring, keep the
     	// rows left-aligned.
     	c.insets = new Insets(3,0,3,3);
     	c.anchor = GridBagConstraints.WEST;

    	JButton joinB = wf.createButton("Join");
		joinB.setActionCommand("Join");
		joinB.addActionListener(this);
    	JButton linkB = wf.createButton("Link");
		linkB.setActionCommand("Link");
		linkB.addActionListener(this);

		ButtonGroup g = new ButtonGroup();
		g.add(allT);
		g.add(nonJoinedT);
		allT.setActionCommand("AllTuples");
		nonJoinedT.setActionCommand("NonJoinedTuples"	);
		allT.addActionListener(this);
		nonJoinedT.addActionListener(this);
		
		linkPanel.add(linkB);
  
		JPanel joinP = new JPanel();
		joinP.add(joinB);
	
     	c.gridx = 0;
     	c.gridy = 0;
     	p.add(joinP, c);

     	c.gridx = 0;
     	c.gridy = 1;
     	p.add(linkPanel, c);

     	
     	add(p);
	}
	
	public void setDataTable(CaloTable dataTable) {
		this.dataTable = dataTable;
	}
	
	/**
	 * Join and Link differ only in the mode they set; the radio commands rebuild the
	 * right-relation table from the current result without querying again.
	 */
	public void actionPerformed(ActionEvent e) {
		String type = e.getActionCommand();
		if(type.equals("Join")) {
			reset();
			action = JOIN;
			linkPanel.remove(allT);
			linkPanel.remove(nonJoinedT);
			linkPanel.revalidate();
			setNewData();
		}
		
		else if(type.equals("Link")) {
			reset();
			action = LINK;
			linkPanel.remove(allT);
			linkPanel.remove(nonJoinedT);
			linkPanel.revalidate();
			setNewData();
		}
		
		else if(type.equals("AllTuples")) {
			displayRightRelation = generateDisplayTable(true);
			showDisplayTable();
		}
		
		else if(type.equals("NonJoinedTuples")) {
			displayRightRelation = generateDisplayTable(false);
			showDisplayTable();
		}
	}
	
	/**
	 * After suggestions arrive, currentColumn becomes one past the last column reported as holding
	 * data, e.g. columns "0","1","3" give 4. An empty list keeps the previous currentColumn.
	 */
	public void setNewData() {
		Vector<String> columnNames = getNewAttributes();
		ArrayList<String> colsWithData = dataTable.getColumnHasData(); 
		if(!colsWithData.isEmpty()) {
			// Takes the last list entry as the highest filled column.
			int lastColWithData = Integer.parseInt(colsWithData.get(colsWithData.size()-1));
			currentColumn = lastColWithData+1;
		}
		// With exactly one suggestion no pick is needed, so the column is filled at once; the
		// combo is still installed below.
		if(columnNames.size() == 1) {
			String name = columnNames.elementAt(0);
			setDataAndType(name);
			if(action == LINK)
				setDisplayTable();
		}

		// Only the combo of the column being filled listens, so a pick in an earlier one does not
		// fill currentColumn.
		if(integrationCombo != null)
			integrationCombo.removeItemListener(this);
		// setColumnName returns the combo it placed on currentColumn, which becomes the one
		// listened to.
		integrationCombo = dataTable.setColumnName(columnNames, currentColumn);
		integrationCombo.addItemListener(this);
		if(columnNames.size() > 1)
			dataTable.setIntegrationColumn(currentColumn);
	}
	
	/**
	 * Builds the left relation from the grid as it is now and, in link mode or on the very first
	 * join, saves and registers it before asking for suggestions. A null suggestion map returns an
	 * empty vector and leaves availableAttributes unchanged.
	 */
	public Vector<String> getNewAttributes() {
		Vector<String> columnNames = new Vector<String> ();
		String tName = generateTableName();
		QsRelation rel = createRelation(tName);
		theLeftRelation = rel;
		
		if(firstRelation || action == LINK) {
			TableMenu tm = new TableMenu(dataTable,  DieselUtil.getDbDieselLocation(), true);
			// saveTable writes the grid under tName, the same name createRelation gave the
			// relation registered on the next line.
			tm.saveTable(tName);
			System.out.println("qSystem.constructNewSourceAndAddToView(rel) " + rel);
			qSystem.constructNewSourceAndAddToView(rel);
			firstRelation = false;
		}
		
		System.out.println("qSystem.suggestAttribute() ");
		Map<IRelation, Set<IAttribute>> newAttrs = qSystem.suggestAttribute();
		if(newAttrs == null) {
			System.out.println("NULLLLLLLLLLLLL");
			return columnNames;
		}

		Set<IRelation> keys = newAttrs.keySet();
		Iterator<IRelation> it1 = keys.iterator();
		while(it1.hasNext()) {
			System.out.println("Next relation");
			IRelation r = it1.next();
			
			Set<IAttribute> a = newAttrs.get(r);
			Iterator<IAttribute> it = a.iterator();
			while(it.hasNext()) {
				IAttribute nextA = it.next();
				
				// Names are kept once, but relations are collected per name: two relations both
				// suggesting "city" give one combo entry and a list of two relations.
				if(!columnNames.contains(nextA.getName()))
					columnNames.add(nextA.getName());
				
				ArrayList<IRelation> availableR = availableAttributes.get(nextA.getName());
				if(availableR == null) {
					availableR = new ArrayList<IRelation>();
					availableAttributes.put(nextA.getName(), availableR);
				}
				availableR.add(r);
			}
		}
		
		System.out.println("A:" + availableAttributes);
		return columnNames;
	}
	
	/**
	 * Picks every grid column as an attribute of the left relation, using the column names
	 * unchanged.
	 */
	public void pickAttributes() {
		ArrayList<String> colNames = dataTable.getColumnNames();
		ArrayList<String> colTypes = dataTable.getColumnTypes();

		for(int i=0; i<colNames.size(); i++) {
			String name = colNames.get(i);
			String semType = colTypes.get(i);
			IAttribute.DataType type = getQType(semType);
			
			QsAttribute a = new QsAttribute(name, type);
			System.out.println("qSystem.pickAttribute(theLeftRelation, a) " + theLeftRelation + " Attr=" + a);
			qSystem.pickAttribute(theLeftRelation, a);
		}
	}

    /**
     * Falls back to "VARCHAR(200)" when the bundle has no entry, and only an exact "DOUBLE" yields
     * DOUBLE, so a type mapped to "INTEGER" still becomes STRING.
     */
    IAttribute.DataType getQType(String semType) {
    	String	dbType = "VARCHAR(200)"; 
    	try {
    		dbType = resource.getString(semType);
    	}
    	catch(MissingResourceException e) {
    	}
    	
    	IAttribute.DataType type = IAttribute.DataType.STRING;
    	if(dbType.equals("DOUBLE"))
    		type = IAttribute.DataType.DOUBLE;
    	
    	return type;
    }

	/**
	 * One attribute per grid column in grid order, typed through getQType; markFinished runs only
	 * after all are added.
	 */
	public QsRelation createRelation(String tName) {
		ArrayList<String> colNames = dataTable.getColumnNames();
		ArrayList<String> colTypes = dataTable.getColumnTypes();
 
		QsRelation rel = new QsRelation(tName);
		
		for(int i=0; i<colNames.size(); i++) {
			String name = colNames.get(i);
			String semType = colTypes.get(i);
			IAttribute.DataType type = getQType(semType);
			
			// saveTable writes the columns with '-' as '_'
			QsAttribute a = new QsAttribute(name.replace('-', '_'), type);
			rel.addAttribute(a);
			System.out.println("Added attr=" + a);
		}

		rel.markFinished();
		return rel;
	}

	/**
	 * colName must be a key of availableAttributes, so a name from the latest getNewAttributes
	 * call.
	 */
	public void pickSuggestedAttribute(String colName) {
		
		ArrayList<IRelation> rels = availableAttributes.get(colName);
		System.out.println("Rel is.........." + rels);
		
		// Each relation that offered the name gets a keyword match on it.
		if(action == JOIN) { //join 
			for(int i=0; i<rels.size(); i++) {	
				IRelation rel = rels.get(i);
				IAttribute attr = rel.getAttribute(colName);			
				System.out.println("qSystem.addKeywordAndMatchTo(attr.getName(), rel) " + rel + " Attr=" + attr.getName());
				qSystem.addKeywordAndMatchTo(attr.getName(), rel);
			}
		}
		else if(action == LINK) {
			// Only the first relation offering the name is linked; it is kept in theRightRelation
			// for the display methods.
			LinkedList<Integer> leftOrder = new LinkedList<Integer>();
			leftOrder.add(1);
			leftOrder.add(2);
			leftOrder.add(3);
			IRelation rightR = rels.get(0);
			theRightRelation = rightR;

			System.out.println("LeftR=" + theLeftRelation);
			System.out.println("RightR=" + rightR);
			
			LinkedList<Integer> rightOrder = new LinkedList<Integer>();
			rightOrder.add(0);
			rightOrder.add(1);
			rightOrder.add(2);

			IAttribute pickedAttr = rightR.getAttribute(colName);
			// A record-linkage relation with three attributes per side (latitude, longitude, event
			// type); it is registered with addRecordLinkage, together with the two position lists,
			// before any attribute is picked through it.
			IRelation linkFunction = new QsRelation(QSystem._mainSchemaID, "LATLONEVENTLINK", RType.RECORD_LINKAGE);
			linkFunction.addAttribute(new QsAttribute("lat1", DataType.DOUBLE));
			linkFunction.addAttribute(new QsAttribute("lon1", DataType.DOUBLE));
			linkFunction.addAttribute(new QsAttribute("eventtype1", DataType.STRING));
			linkFunction.addAttribute(new QsAttribute("lat2", DataType.DOUBLE));
			linkFunction.addAttribute(new QsAttribute("lon2", DataType.DOUBLE));
			linkFunction.addAttribute(new QsAttribute("eventtype2", DataType.STRING));

			System.out.println("qSystem.addRecordLinkage()");
			qSystem.addRecordLinkage(linkFunction, theLeftRelation, rightR, leftOrder, rightOrder);

			System.out.println("qSystem.pickAttribute(rightR, pickedAttrName, linkFunction) " + rightR + " Attr=" + pickedAttr);
			// The chosen attribute is picked through the link function, then every other
			// right-relation attribute plainly; the name check stops the chosen one being picked
			// twice.
			qSystem.pickAttribute(rightR, pickedAttr, linkFunction);
			
			List<IAttribute> allAttr = rightR.getAttributeList();
			Iterator<IAttribute> it = allAttr.iterator();
			while(it.hasNext()) {
				IAttribute a = it.next();
				if(a.getName().equals(pickedAttr.getName()))
					continue;
				System.out.println("qSystem.pickAttribute(rightR, ) " + rightR + " Attr=" +a);
				qSystem.pickAttribute(rightR, a);
			}
		}
	}
	
	/**
	 * The pick must precede executeTopKQueries so the query includes it; result then feeds
	 * getResultForTable here and the display methods later.
	 */
	void setDataAndType(String name) {
		pickSuggestedAttribute(name);
		System.out.println("executeTopKQueries START...");
		result = (QsResultSet)qSystem.executeTopKQueries();
		ArrayList<ArrayList<String>> vals = getResultForTable(name);
		dataTable.setDataInTable(vals);
		Vector<String> type = dataTable.getColumnType(currentColumn);
		dataTable.setColumnType(type, currentColumn);
	}
	
	/**
	 * Only the combo on currentColumn has this listener, so a pick always fills that column.
	 */
	public void itemStateChanged(ItemEvent evt) {
		JComboBox cb = (JComboBox)evt.getSource();
		int index = cb.getSelectedIndex();
		// Index 0 is ignored, so only picking a later entry fills the column; a typed name (index -1)
		// only names it, through the table's own listener.
		if(evt.getStateChange() == ItemEvent.SELECTED && index > 0) {
			//set the name of the column
			String name = (String)cb.getSelectedItem();
			dataTable.setOneColumnName(currentColumn, name);
			// Clears the integration mark that setNewData set when several names were offered.
			dataTable.setIntegrationColumn(-1);
			setDataAndType(name);
			if(action == LINK)
				setDisplayTable();
		}
	}
	
	/**
	 * Shows the radios with All selected and puts a table of all right-relation tuples in grid row
	 * 2.
	 */
	void setDisplayTable() {
		linkPanel.add(allT);
		linkPanel.add(nonJoinedT);
		allT.setSelected(true);
		linkPanel.revalidate();
		
		displayRightRelation = generateDisplayTable(true);
		showDisplayTable();

		c.gridx = 0;
    	c.gridy = 2;
    	p.add(displayRightRelation, c);
    	p.revalidate();
	}
	
	void showDisplayTable() {
		// Removing first keeps a single table in grid row 2 when the All/Non Joined choice
		// replaces it; the one shown is no longer displayRightRelation, which is already the new one.
		for(Component shown : p.getComponents())
			if(shown instanceof DisplayTable)
				p.remove(shown);
		c.gridx = 0;
    	c.gridy = 2;
    	p.add(displayRightRelation, c);
    	p.revalidate();
    }	
	
	/**
	 * Rows come from the joined and/or non-joined lists; headers come from
	 * getRightRelationAttrName, in the same view order as the row values.
	 */
	DisplayTable generateDisplayTable(boolean allTuples) {
		Vector<Vector<String>> data = null;
		if(allTuples)
			data = getRightRelationAllTuples();
		else
			data = getRightRelationNonJoinedTuples();
		Vector<String> columnNames = getRightRelationAttrName();
		System.out.println("Rows in DisplayT=" + data.size());
		return new DisplayTable(data, columnNames);
	}
	
	/**
	 * Right-relation attribute names as they appear in QSystem's view, matched by relation name
	 * and kept in view order.
	 */
	Vector<String> getRightRelationAttrName() {
		String relname = theRightRelation.getRelationName();
		Vector<String> attrNames = new Vector<String>();
			
		QsView view = qSystem.getView();
		List<IViewNodeContext> viewAttr = view.getAttributeList();		
		for(int i=0; i<viewAttr.size(); i++) {
			IViewNodeContext vn = viewAttr.get(i);
			if(vn.getRelation().getRelationName().equals(relname)) {
				attrNames.add(vn.getAttribute().getName());
			}
		}
		return attrNames;
	}
	
	/**
	 * Positions in the view list of the same attributes getRightRelationAttrName names, so values
	 * and headers line up; the array is sized by the relation's attribute count and filled from
	 * the front.
	 */
	Integer[] getRightRelationAttrIndex() {
		List<IAttribute> allAttr = theRightRelation.getAttributeList();
		String relname = theRightRelation.getRelationName();
		Integer[] ind = new Integer[allAttr.size()];
			
		QsView view = qSystem.getView();
		List<IViewNodeContext> viewAttr = view.getAttributeList();		
		int j=0;
		for(int i=0; i<viewAttr.size(); i++) {
			IViewNodeContext vn = viewAttr.get(i);
			if(vn.getRelation().getRelationName().equals(relname)) {
				ind[j++] = i;
			}
		}
		return ind;
	}
	
	/**
	 * For each non-blank grid row from index 2 on, the row's tuple is looked up in result and
	 * every similar tuple is projected onto the right relation's view positions. A projection
	 * whose values all print as "null" is dropped.
	 */
	Vector<Vector<String>> getRightRelationJoinedTuples() {
		Vector<Vector<String>> allVals = new Vector<Vector<String>>();
		Integer[] attrInd = getRightRelationAttrIndex();
		int maxRows = dataTable.getRowCount();
		for(int r=2; r<maxRows; r++) {
			QsTuple t = buildTupleForRow(r, theLeftRelation);
			if(t == null)
				continue;

			IResultSet partialR = result.getSimilarTuples(t);
			List<ITuple> tuples = partialR.getTuples();
			if(tuples.size() == 0)
				continue;
			
			Iterator it = tuples.iterator();
			while(it.hasNext()) {
					QsTuple oneT = (QsTuple)it.next();
					Vector<String> vals = new Vector<String>();
					boolean emptyTuple = true;
					for(int i=0; i<attrInd.length; i++) {
						int ind = attrInd[i];
						String val = String.valueOf(oneT.getAttribute(ind));
						if(!val.equals("null"))
							emptyTuple = false;
						vals.add(val);
					}
					if(!emptyTuple)
						allVals.add(vals);
			}
		}
		return allVals;
	}
	
	/**
	 * Probes result with a tuple whose first currentColumn attributes are all null and keeps the
	 * projections it returns, dropping all-"null" ones as the joined list does.
	 */
	Vector<Vector<String>> getRightRelationNonJoinedTuples() {
		Vector<Vector<String>> allVals = new Vector<Vector<String>>();
		Integer[] attrInd = getRightRelationAttrIndex();
		
		ArrayList<String> colNames = dataTable.getColumnNames();
		ArrayList<String> colTypes = dataTable.getColumnTypes();
	
		QsTuple t = new QsTuple(theLeftRelation);
		for(int c=0; c<currentColumn; c++) {
			String name = colNames.get(c);
			String semType = colTypes.get(c);
			IAttribute.DataType type = getQType(semType);
			QsAttribute a = new QsAttribute(name, type);
				
			try {
					t.setAttribute(a, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		IResultSet partialR = result.getSimilarTuples(t);
		List<ITuple> tuples = partialR.getTuples();
			
		for(int i=0; i<tuples.size(); i++) {
			QsTuple oneT = (QsTuple)tuples.get(i);
			Vector<String> vals = new Vector<String>();	
			boolean emptyTuple = true;
			for(int j=0; j<attrInd.length; j++) {
				int ind = attrInd[j];
				String val = String.valueOf(oneT.getAttribute(ind));
				if(!val.equals("null"))
					emptyTuple = false;
				vals.add(val);
			}
			if(!emptyTuple)
				allVals.add(vals);
		}
		return allVals;
	}
	
	/**
	 * Joined rows first, then non-joined ones appended to the same vector.
	 */
	Vector<Vector<String>> getRightRelationAllTuples() {
		Vector<Vector<String>> joined = getRightRelationJoinedTuples();
		Vector<Vector<String>> nonJoined = getRightRelationNonJoinedTuples();
		
		for(int i=0; i<nonJoined.size(); i++)
			joined.add(nonJoined.elementAt(i));
		
		return joined;
	}
	
	/**
	 * Reads columns 0 to currentColumn-1 of row r: blank cells become null, DOUBLE columns are
	 * parsed with Double.valueOf, and the rest stay strings. A NumberFormatException is printed
	 * and leaves that attribute unset. A row that is blank in every column returns null, e.g.
	 * cells "" and "  ".
	 */
	QsTuple buildTupleForRow(int r, IRelation rel) {
		ArrayList<String> colNames = dataTable.getColumnNames();
		ArrayList<String> colTypes = dataTable.getColumnTypes();
		QsTuple t = new QsTuple(rel);
		boolean emptyRow = true;
		for(int c=0; c<currentColumn; c++) {
			String val = (String)dataTable.getValueAt(r, c);
			if(!val.trim().equals(""))
				emptyRow = false;
			
			String name = colNames.get(c);
			String semType = colTypes.get(c);
			IAttribute.DataType type = getQType(semType);
			QsAttribute a = new QsAttribute(name, type);
			
			try {
				if(val.trim().equals("")) {
					t.setAttribute(a, null);
				}
				else if (a.getDataType() == IAttribute.DataType.DOUBLE) {
					Double d = Double.valueOf(val);
					t.setAttribute(a, d);
				}
				else
					t.setAttribute(a, val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(emptyRow)
			return null;
		else
			return t;
	}
	
	/**
	 * Returns nrCols+1 column lists: the first nrCols repeat the row's tuple values and the last
	 * holds a value matched from the first relation offering attrName. Each non-blank row expands
	 * to one line per distinct non-empty match, e.g. matches "A","A","B" give two lines in HashSet
	 * order. A row with no matches gives one line ending in "". Blank rows are skipped entirely.
	 */
	ArrayList<ArrayList<String>> getResultForTable(String attrName) {
		ArrayList<ArrayList<String>> vals = new ArrayList<ArrayList<String>>(); 
		int nrCols = dataTable.getColumnHasData().size();
		for(int i=0; i<nrCols+1; i++) {
			ArrayList<String> colVals = new ArrayList<String>();
			vals.add(colVals);
		}
		
		System.out.println("Result is:" + result.toString());
		int maxRows = dataTable.getRowCount();
		for(int r=2; r<maxRows; r++) {
			QsTuple t = buildTupleForRow(r, theLeftRelation);
			if(t == null)
				continue;
										
			System.out.println("get similar tuples for: " + t);
			
			IResultSet partialR = result.getSimilarTuples(t);
			List<ITuple> tuples = partialR.getTuples();
			System.out.println("Nr of tuples: " + tuples.size());
			if(tuples.size() == 0) {
				for(int i=0; i<nrCols; i++) {
					String valInT = String.valueOf(t.getAttribute(i));
					ArrayList<String> valsForCol = vals.get(i);
					valsForCol.add(valInT);
				}
				ArrayList<String> valsForCol = vals.get(nrCols);
				valsForCol.add("");
			}
			else {
				Iterator it = tuples.iterator();
				String val = null;
				ArrayList<IRelation> rels = availableAttributes.get(attrName);
				IRelation rel = rels.get(0);
				IAttribute selectedAttr = rel.getAttribute(attrName);
				HashSet<String> uniqueValues = new HashSet<String>();
				boolean hasEmptyValue = false;
				while(it.hasNext()) {
						QsTuple oneT = (QsTuple)it.next();
						System.out.println("similar tuple is: " + oneT);
						val = String.valueOf(oneT.getAttribute(selectedAttr));
						if(!val.equals("null") && !val.trim().equals(""))
							uniqueValues.add(val);
						else
							hasEmptyValue = true;
				}
				// When every match was empty, one blank line keeps the row in the output.
				if(uniqueValues.isEmpty() && hasEmptyValue)
					uniqueValues.add("");
				
				Iterator<String> it1 = uniqueValues.iterator();
				while(it1.hasNext()) {
					for(int i=0; i<nrCols; i++) {
						String valInT = String.valueOf(t.getAttribute(i));
						ArrayList<String> valsForCol = vals.get(i);
						valsForCol.add(valInT);
					}
					ArrayList<String> valsForCol = vals.get(nrCols);
					valsForCol.add(it1.next());
				}
			}
		}
		return vals;
	}
	
	/**
	 * One value per non-blank row: "" when nothing matches, else the first similar tuple's value,
	 * since String.valueOf turns null into "null" and the loop stops there.
	 */
	ArrayList<String> getResultForAttr(String attrName) {
		ArrayList<String> vals = new ArrayList<String>(); 
		System.out.println("Result is:" + result.toString());
		int maxRows = dataTable.getRowCount();
		for(int r=2; r<maxRows; r++) {
			QsTuple t = buildTupleForRow(r, theLeftRelation);
			if(t == null)
				continue;
										
			IResultSet partialR = result.getSimilarTuples(t);
			List<ITuple> tuples = partialR.getTuples();
			if(tuples.size() == 0) {
				vals.add("");
			}
			else {
				Iterator it = tuples.iterator();
				String val = null;
				ArrayList<IRelation> rels = availableAttributes.get(attrName);
				IRelation rel = rels.get(0);
				IAttribute selectedAttr = rel.getAttribute(attrName);

				while(it.hasNext()) {
					QsTuple firstT = (QsTuple)it.next();
					val = String.valueOf(firstT.getAttribute(selectedAttr));
					if(val != null)
						break;
				}
				vals.add(val);
			}
		}
		return vals;
	}
	
	/**
	 * Post-increment yields qtable0, qtable1, and so on; the prefix is what dropTemporaryTables
	 * removes.
	 */
	String generateTableName() {
		return "qtable" + tableId++;
	}
}
