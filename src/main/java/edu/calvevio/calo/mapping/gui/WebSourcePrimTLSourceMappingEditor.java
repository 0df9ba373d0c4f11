/*
 * Builds the Swing editor for mapping a web source: a fetch browser and a data panel sit side by
 * side inside the scrolled view. The data panel stacks the header, the registration form and the
 * web table above a tabbed pane with data cleaning and map tabs. buildPanel creates the table
 * first, then hands it the fetch browser and builds the cleaning panel that the table refreshes
 * when a column gains data. Switching to the Map tab resets the cleaning panel.
 */
package edu.calvevio.calo.mapping.gui;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;
import edu.calvevio.calo.mapping.gui.browser.map.MapPanel;
import edu.calvevio.calo.mapping.gui.karma.DataCleaningPanel;
import edu.calvevio.diesel.DieselEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WebSourcePrimTLSourceMappingEditor extends PrimTLSourceMappingEditor {
	JPanel browserPanel = new JPanel(new GridLayout());
	JPanel dataPanel = new JPanel();
	JTabbedPane tabbedPane;
	JPanel tablePanel = new JPanel();
	WidgetFactory wf = new WidgetFactory();


	public WebSourcePrimTLSourceMappingEditor(Map propertiesMap, JFrame topFrame) {
		this.topFrame = topFrame;
		this.propertiesMap = propertiesMap;
		// These widths size the header, the registration form, the data panel and the tabbed pane
		// built in buildPanel.
		EDITOR_WIDTH = 520;
		EDITOR_WIDTH_INTERNAL_PANELS = 510;
		// Set before initComponents so the components created afterwards pick up these colours;
		// the selected-tab gold matches the header background.
		UIManager.put("TabbedPane.selected", new Color(255,193,37));
        UIManager.put("ComboBox.selectionBackground",new Color(238,232,170));
		// settings.config names the folder the Map tab writes map.html into, as for the Diesel editor.
		DieselEditor.processSettingsFile();
		initComponents();
		// The argument is a Map, so this calls the inherited overload rather than the String
		// override below.
		startSemanticMappingFrame(propertiesMap);
	}

	protected void initComponents(){
		super.initComponents();
	}

	/**
	 * The table built in buildPanel reads the pattern field, so the field is filled first.
	 */
	public void startSemanticMappingFrame(String patternFilename) {
		patternField.setText(patternFilename);
		super.startSemanticMappingFrame(patternFilename);
	}

	public void buildPanel()
	{
		// Calo Mapping Editor panel
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		header.setBackground(new Color(255,193,37));
		JLabel title = new JLabel("Calo Semantic Mapping Editor");
		title.setForeground(Color.white);
		title.setFont(new Font("Tahoma", Font.BOLD, 13));
		header.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 25));
		header.add(title);
		c.gridx=0;
		c.gridy=0;
		topPanel.add(header,c);

		// Registration Form
		registrationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		registrationPanel.setBackground(new Color(201,201,201));
		registrationPanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 35));
		JLabel desc = wf.createLabel( "Task Description",true,true);
		registrationPanel.add(desc,0);
		registrationPanel.add(taskDescription,1);
		registrationPanel.add(editorShowRegistrationButton);
		registrationPanel.add(editorDoneButton);
		c.gridx=0;
		c.gridy=2;
		topPanel.add(registrationPanel, c);


		// add caloTable
		expandWithCaloTable("WEB-SOURCE");


		//browser panel
		BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);
		FetchBrowser myBrowser = new FetchBrowser();
		((WebCaloTable)dataTable).setFetchBrowser(myBrowser);
		// the page shown is the web source, which registration needs in the source field
		myBrowser.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				odbcSourceField.setText((String)e.getNewValue());
			}
		});
		myBrowser.setBorder(bevelBorder);
		browserPanel.add(myBrowser);


		// panel containing two tabs: 1) data cleaning 2) map
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// WebCaloTable.setValuesForColumn calls cleanPanel.updatePanel when a column first gets
		// data, so this panel must exist before values are extracted.
		cleanPanel = new DataCleaningPanel(dataTable,tablePanel,topPanel);
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Data Cleaning", cleanPanel);

		mapPanel = new MapPanel(dataTable, myBrowser);
		tabbedPane.addTab("Map", mapPanel);

		tabbedPane.setBorder(new EmptyBorder( 1, 1, 1, 1 ));

		tabbedPane.addChangeListener(new TabbedPaneChangeListener());

		// Indexes 0 and 1 follow the order the tabs were added: Data Cleaning, then Map.
		tabbedPane.setBackgroundAt(0,new Color(238,232,170));
		tabbedPane.setBackgroundAt(1,new Color(238,232,170));


		// Both panels take 80% of the screen height, e.g. 864 pixels on a 1080-pixel screen; the
		// whole editor below takes 90% of the width, e.g. 1728 of 1920.
		dataPanel.setPreferredSize(new Dimension(EDITOR_WIDTH ,screenSize.height*8/10));
		tabbedPane.setPreferredSize(new Dimension(EDITOR_WIDTH, screenSize.height*8/10));

		tablePanel.add(topPanel);
		dataPanel.add(tablePanel,BorderLayout.CENTER);
		dataPanel.add(tabbedPane,BorderLayout.SOUTH);
		browserPanel.add(dataPanel);
		browserPanel.setBorder(bevelBorder);
		this.setViewportView(browserPanel);
		this.setPreferredSize(new Dimension(screenSize.width*9/10, screenSize.height*8/10));

		CURRENT_HEIGHT = EDITOR_INITIAL_HEIGHT;
	}

	/**
	 * Index 0 is the Data Cleaning tab and index 1 the Map tab, as added in buildPanel.
	 */
	class TabbedPaneChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e){
			JTabbedPane pane = (JTabbedPane)e.getSource();

			int index = pane.getSelectedIndex();
			if (index==0){
				//do nothing;
			}
			else if (index==1){
				System.out.println("Reset......");
				// Each switch to the Map tab resets the cleaning panel.
				cleanPanel.reset();
			}
		}
	}
}
