/*
 * Swing panel whose single button turns the CaloTable into a Data document and publishes it to
 * CPOF through SuperCopyPastePublisher, reporting the outcome in a text area. tableToXML checks
 * column names first and returns null when any are undefined, so actionPerformed publishes only a
 * complete document. Row 1 of the table supplies element names and rows from 2 on supply values,
 * limited to the columns listed by getColumnHasData.
 */
package edu.calvevio.cpof;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.diesel.DieselEditor;
import edu.calvevio.diesel.DieselUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PublishPanel 
extends JPanel
implements ActionListener {
  
	WidgetFactory wf = new WidgetFactory();
	CaloTable dataTable;
	JTextArea info = new JTextArea();
	
	public  PublishPanel(CaloTable dataTable) {
		this.dataTable = dataTable;
		initPanel();
	}
	
	public void initPanel() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton publishB = wf.createButton("CPOF");
		publishB.addActionListener(this);
		add(publishB);
		info.setFont(DieselEditor.defaultFontBold);
		// FlowLayout ignores the SOUTH constraint, so the text area just follows the button.
		add(info, BorderLayout.SOUTH);
	} 
	public void setDataTable(CaloTable dataTable) {
		this.dataTable = dataTable;
	}
	/*
	 * Remove info message
	 */
	public void reset() {
		info.setText("");
	}

	public void actionPerformed(ActionEvent e) {
		System.out.println("Publish...........");
		Document d = tableToXML();
		// A null document means tableToXML has already shown the column-name message.
		if (d != null) {
			try {
				String doc = docToString(d);
		// A null topic keeps the publisher's default topic; the host overrides its shared static
		// host.
		SuperCopyPastePublisher client = new SuperCopyPastePublisher(DieselUtil.CPOF_HOST, null);
		client.publish(doc);	
		// Sleeping here holds the Swing event thread for three seconds before the success text
		// appears.
		Thread.sleep(3000);
		System.out.println("XML=" + doc);
		info.setText("Event data published to CPOF.");
			}catch(Exception ex) {
				ex.printStackTrace();
				info.setText("Publishing to CPOF failed: " + ex);
			}
		}
	}
	/*
	 * Since more than 1 cell may belong to the same column we
	 * might end up with empty cells. We do not include empty rows in the output
	 */
	public Document tableToXML() {
		boolean goodToGo = true;
		ArrayList<String> colNames = dataTable.getColumnNames();
		System.out.println("columnNames " + colNames);
		// These are placeholder headers of unnamed columns; any one of them blocks publishing.
		if (colNames.contains("Column Name") || colNames.contains("Select Column Name")) {
			info.setText("Please define all column names.");
			revalidate();
			goodToGo = false;
		}else {
			info.setText("");
			revalidate();
		}
		
		Document ret = null;
		if (goodToGo) {
			ret = new DocumentImpl();
			Element result = ret.createElement("Data");
			ret.appendChild(result);
			int rows = dataTable.getRowCount();
			ArrayList<String> cols =  dataTable.getColumnHasData();
			
			// Rows 0 and 1 are headers, and row 1 holds the names used as tags.
			for (int r = 2; r < rows; r++) {
				Element rowEl = ret.createElement("Row");
				boolean rowHasData = false;
				for (int c = 0; c < cols.size();c++) {
					// Column indices arrive as strings; a non-numeric entry throws
					// NumberFormatException.
					int colNumber = Integer.parseInt(cols.get(c));
					String value = (String)dataTable.getValueAt(r, colNumber);
					if (value != null && !value.trim().equals(""))
							rowHasData = true;
					String colNameAsTag = prepareNameForXmlTag((String)dataTable.getValueAt(1, colNumber));
					System.out.println("Tag=" + colNameAsTag);
					Element input = ret.createElement(colNameAsTag);
					// Blank cells still get an element, so every kept row has the same tags.
					input.appendChild(ret.createTextNode(value));
					rowEl.appendChild(input);
				}
				// A row whose listed cells are all null or whitespace is left out.
				if (rowHasData)
					result.appendChild(rowEl);	
			}
		}	
		return ret;
	}
	
	
	public String prepareNameForXmlTag(String name) {
		// For example "Event-Type name" becomes "Event_Type_name".
		String s = name.replace('-', '_');
		s = s.replace(' ', '_');
		return s;
	}
	/*
	 * Output document as text.
	 */

	public String docToString(Document d) {
		String str = "";
        try {
        	DOMWriter w =  new DOMWriter(false);
	        str = w.toString(d,0);
        }catch(Exception e) {}
        // Any serialization failure yields an empty string.
        return str;
	}
}
