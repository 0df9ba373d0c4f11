/*
 * Stand-in for Radar Networks' object form (com.radarnetworks.gui.SemanticObjectForm), which cannot
 * be had: shows an item's URI and, for each property in the form definition's list
 * irisAuxiliary#fields, the property's label and the item's value, in a read-only table.
 */
package com.radarnetworks.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.radarnetworks.kb.KnowledgeBase;
import com.radarnetworks.som.SemanticObject;

public class SemanticObjectForm {

	private static final String FIELDS = "http://iris.lorsalix.com/irisAuxiliary#fields";

	private final Model model;
	private final RDFNode[] fields;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final DefaultTableModel rows = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public SemanticObjectForm(SemanticObject formDef, KnowledgeBase kb) {
		if (formDef == null)
			throw new IllegalArgumentException("no form definition");
		model = kb.getModel();
		Statement list = formDef.getResource().getProperty(model.createProperty(FIELDS));
		if (list == null)
			throw new IllegalArgumentException("form " + formDef.getURI() + " lists no fields");
		fields = list.getObject().as(RDFList.class).asJavaList().toArray(new RDFNode[0]);
		Statement title = formDef.getResource().getProperty(RDFS.label);
		panel.add(new JLabel(title != null ? title.getString() : formDef.getLocalName()), BorderLayout.NORTH);
		panel.add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
	}

	public Component getComponent() {
		return panel;
	}

	/** shows item; null clears the form */
	public void setItem(SemanticObject item) {
		rows.setRowCount(0);
		if (item == null)
			return;
		rows.addRow(new Object[] { "URI", item.getURI() });
		for (RDFNode field : fields) {
			Resource p = field.asResource();
			Object value = item.getSingleValue(p.getURI());
			if (value != null) {
				Statement label = p.inModel(model).getProperty(RDFS.label);
				rows.addRow(new Object[] { label != null ? label.getString() : p.getLocalName(), value });
			}
		}
	}
}
