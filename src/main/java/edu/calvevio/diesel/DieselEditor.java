/*
 * Builds the Swing editor window and its shared configuration. `main` first loads key=value
 * settings into the static fields of DieselUtil, then builds the editor inside a JFrame. The
 * constructor sets UI colours, fills the pattern field from a classpath resource, and lays out a
 * data table above three tabs (Import, Integrate, Publish). Every tab panel is given the same data
 * table. When expandWithTable later replaces that table, it passes the new one to each panel, to
 * the table menu and to the browser links, so they keep working on the same table.
 */
package edu.calvevio.diesel;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.PrimTLSourceMappingEditor;
import edu.calvevio.calo.mapping.gui.WebCaloTable;
import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;
import edu.calvevio.calo.mapping.gui.browser.map.MapPanel;
import edu.calvevio.calo.mapping.gui.karma.DataCleaningPanel;
import edu.calvevio.calo.mapping.gui.karma.ExtractionPanel;
import edu.calvevio.calo.mapping.gui.karma.TableMenu;
import edu.calvevio.cpof.PublishPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DieselEditor extends PrimTLSourceMappingEditor {
	WidgetFactory wf = new WidgetFactory();

	JPanel browserPanel = new JPanel(new GridBagLayout()), 
		dataPanel = new JPanel();
	JTabbedPane tabbedPane;
	JPanel selectionPanel;
	JPanel tablePanel = new JPanel();
	PublishPanel publishPanel;
	IntegrationPanel integrationPanel;
	ExtractionPanel extractionPanel;

	TableMenu tableMenu;

	/**
	 * Shared by reference; defaultFontBold is the font of the tab titles set in buildPanel.
	 */
	public static Font defaultButtonFontPlain = new Font("Tahoma", Font.PLAIN, 11), defaultFontBold = new Font("Tahoma", Font.BOLD, 11);
	/**
	 * Settings must be read before the constructor runs, because buildPanel builds the TableMenu
	 * from DieselUtil.getDbDieselLocation().
	 */
	public static void main(String[] args) {
		processSettingsFile();
		JFrame topFrame = new JFrame();
		DieselEditor app = new DieselEditor(topFrame);
		topFrame.getContentPane().add(app);
		topFrame.pack();
		topFrame.setVisible(true);
	}
	
	FetchBrowser myBrowser;
	
	/**
	 * Preferred size of the whole editor, set in buildPanel; inner panels use the narrower
	 * EDITOR_WIDTH_INTERNAL_PANELS set in the constructor.
	 */
	protected int EDITOR_WIDTH = 600;
	protected int EDITOR_HEIGHT = 630;
	
	public DieselEditor(JFrame topFrame) {
		this.topFrame = topFrame;

		// Assigned before buildPanel, which reads it for the title bar, table scroll, data panel
		// and tab widths.
		EDITOR_WIDTH_INTERNAL_PANELS = 580;
		
		// UIManager defaults are read when a component installs its UI, so these colours reach
		// only components built after this point, which is why they come before initComponents and
		// buildPanel.
		UIManager.put( "TabbedPane.selected", new Color(255,193,37));
		UIManager.put( "ComboBox.background", new Color(238, 232, 170) );
		UIManager.put( "TableHeader.background", new Color(238, 232, 170));
		UIManager.put( "TableHeader.font", new Font("Dialog", Font.BOLD, 12));
		UIManager.put( "ComboBox.selectionBackground", new Color(255,193,37));
		UIManager.put("Button.background", new Color(238, 232, 170));
		UIManager.put("Button.border", new CompoundBorder(new LineBorder(Color.gray, 1), new BevelBorder(BevelBorder.RAISED)));
		
		// startSemanticMappingFrame fills patternField, and buildPanel passes its text to the new
		// table through expandWithTable, so the order of these calls matters.
		initComponents();
		startSemanticMappingFrame();
		buildPanel();
		setVisible(true);
	}
	
	protected void initComponents() {		
		super.initComponents();
	}

	

/**
 * Creates the first table, wraps each feature panel around it, and puts the table and tabs into
 * dataPanel, which becomes the scrolled view. It also installs the table menu and title on
 * topFrame, which must already be set.
 */
public void buildPanel() {	
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setBackground(new Color(255,193,37));
		JLabel title = new JLabel("Smart Copy and Paste");
		title.setForeground(Color.white);
		title.setFont(new Font("Tahoma", Font.BOLD, 13));
		p.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 25));
		p.add(title);
		
		// On this first call integrationPanel is still null, so expandWithTable skips its
		// re-wiring step; the WebCaloTable it creates makes the casts to WebCaloTable below valid.
		expandWithTable("WEB-SOURCE", null);
		
		BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);
		((WebCaloTable)dataTable).setFetchBrowser(myBrowser);
		GridBagConstraints ccc = new GridBagConstraints();
		ccc.anchor = GridBagConstraints.NORTH;
		ccc.gridx = 0; ccc.gridy = 0;

		// These panels all receive the same dataTable instance; a later expandWithTable call
		// replaces it in each of them.
		publishPanel = new PublishPanel(dataTable);
		integrationPanel = new IntegrationPanel(dataTable);
		
		cleanPanel = new DataCleaningPanel(dataTable, tablePanel, topPanel);
		
		mapPanel = new MapPanel(dataTable, myBrowser);
		
		extractionPanel = new ExtractionPanel(dataTable, this);
		((WebCaloTable)dataTable).setExtractionPanel(extractionPanel);
		
		tabbedPane = new JTabbedPane();
	    tabbedPane.setFont(defaultFontBold);
		tabbedPane.addTab("Import", extractionPanel);
		tabbedPane.addTab("Integrate", integrationPanel);
		
		JPanel publishPBig = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel publishP = new JPanel(new GridBagLayout());
		GridBagConstraints publishC = new GridBagConstraints();
		publishC.anchor = GridBagConstraints.WEST;
		publishC.gridx = 0; publishC.gridy = 0;
		publishP.add(mapPanel, publishC);
		publishC.gridx = 0; publishC.gridy = 1;
		publishP.add(publishPanel, publishC);
		publishPBig.add(publishP);
		tabbedPane.addTab("Publish", publishPBig);
		
		
		tabbedPane.setBorder(new EmptyBorder(1,1,1,1));
		tabbedPane.addChangeListener(new TabbedPaneChangeListener());
		// Indices 0 to 2 match the three addTab calls above; adding or removing a tab means
		// changing these.
		tabbedPane.setBackgroundAt( 0, new Color(238, 232, 170) );
		tabbedPane.setBackgroundAt( 1, new Color(238, 232, 170) );
		tabbedPane.setBackgroundAt( 2, new Color(238, 232, 170) );
	
		
		// The 500 height of dataPanel holds the table area plus the 270-high tab pane below it.
		dataPanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 500));
		tabbedPane.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 270));
		
		tablePanel.add(topPanel);
		dataPanel.add(tablePanel, BorderLayout.CENTER);
		dataPanel.add(tabbedPane, BorderLayout.SOUTH);
		
		ccc.gridx = 1; ccc.gridy = 0;
		browserPanel.add(dataPanel, ccc);
		browserPanel.setBorder(bevelBorder);
		setPreferredSize(new Dimension(EDITOR_WIDTH, EDITOR_HEIGHT));
		setViewportView(dataPanel); // needed for scrollbar
		CURRENT_HEIGHT = EDITOR_INITIAL_HEIGHT;
			
		JMenuBar menuBar = new JMenuBar();
		// The location string includes the database settings, including the password, as loaded by
		// processSettingsFile.
		tableMenu = new TableMenu(this.dataTable, DieselUtil.getDbDieselLocation());
		menuBar.add(tableMenu);
		
		topFrame.setJMenuBar(menuBar);
		topFrame.setTitle("Smart Copy and Paste");
		
		//Figure out preferred size 
		topFrame.pack();
		
	}
	
	
	/**
	 * Replaces dataTable with a new table. The name "WEB-SOURCE" gives a WebCaloTable, and any
	 * other name gives a CaloTable. The table goes into the scroll pane at row 2 of topPanel. file
	 * must not be null, since equals is called on it.
	 */
	public void expandWithTable(String file, Connection localConn) {
		System.out.println("Set Table " + file);
			if(file.equals("WEB-SOURCE"))
				dataTable = new WebCaloTable(file, patternField.getText(), inOutPanel, this, tableName);
			else
				dataTable = new CaloTable(file, patternField.getText(), inOutPanel, this, tableName);
			// buildPanel passes null here, so the first table starts without a connection.
			dataTable.setConnection(localConn);
			
			tableScroll.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, CALO_TABLE_HEIGHT));
			tableScroll.setViewportView(dataTable);
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0; c.gridy = 2;
			
			topPanel.add(tableScroll, c);
			
			
			// integrationPanel is only non-null after buildPanel has run, so this branch runs only
			// on later calls. It points each panel that holds the old table at the new one.
			if(integrationPanel != null) {
				integrationPanel.setDataTable(dataTable);
				publishPanel.setDataTable(dataTable);
				mapPanel.setDataTable(dataTable);
				tableMenu.setDataTable(dataTable);
				if(dataTable instanceof WebCaloTable){
					((WebCaloTable)dataTable).setFetchBrowser(myBrowser);
					((WebCaloTable)dataTable).setExtractionPanel(extractionPanel);
				}
			}
	}
	
	
		
	/**
	 * Looks up the pattern model as an absolute classpath resource (leading slash) through the
	 * editor superclass. It then puts its location into patternField. A missing superclass exits
	 * the program. A missing resource leaves the name empty.
	 */
	public void startSemanticMappingFrame() {
	    String patternFilename = "";
	    try {
	      Class self = Class.forName("edu.calvevio.calo.mapping.gui.PrimTLSourceMappingEditor");
	      URL res = self.getResource("/edu/calvevio/semanticMapper/model/model-diesel.txt");
	      if(res != null)		  
	      patternFilename = res.toString();
	    }
	    catch (ClassNotFoundException cnf) {
	      System.out.println("Can't find pattern file!!");
	      System.exit(0);
	    }
	
	    // First see if this is a URL.
	    try {
	      // A resource found on the classpath comes back as a URL string with a protocol, so it
	      // normally takes this branch.
	      URL patternURL = new URL(patternFilename);
	      patternField.setText(patternURL.toString());
	    }
	    catch (MalformedURLException mfu) {	
	      // Try it as a file name
	      File patternFile = new File(patternFilename);
	      // Only reached when the name is not a valid URL; the file's folder also becomes the file
	      // chooser's starting directory.
	      if(patternFile.exists()) {
	        patternField.setText(patternFile.getPath());
	        fileChooser.setCurrentDirectory(patternFile.getParentFile());
	      }
	      else {
	        System.err.println("Couldn't find mapping URL or file "+patternFilename);
	      }
	    }
	
	  }
	
	/**
	 * Reads the newly selected tab index; no other state is changed.
	 */
	class TabbedPaneChangeListener implements ChangeListener {   
	    public void stateChanged(ChangeEvent e) {
	   
	        JTabbedPane pane = (JTabbedPane)e.getSource();
	        int sel = pane.getSelectedIndex();
	        
	    }
	}


	
	 /**
	  * Reads settings.config from the working directory and overwrites the matching static fields
	  * of DieselUtil, then prints the resulting values. Lines starting with # are skipped. Unknown
	  * names are ignored. A repeated name keeps its last value.
	  */
	 public static void processSettingsFile() {
	        BufferedReader buff = null;
	        File f = null;
	        try {            
	            f = new File("settings.config");
	            buff = new BufferedReader(new FileReader(f));
	        } catch (FileNotFoundException e) {
	            System.out.println(e);
	            System.out.println("Settings file was not found:" + f.toString());
	        }
	        // Without a settings file the defaults are kept
	        if (buff != null) {
	        try {
	            String line = null;
	            String name = null;
	            String val = null;
	            while ((line = buff.readLine()) != null) {
	                if (line.startsWith("#")) {
	                    continue;
	                }
	                // Runs of "=" count as one delimiter, so "DB_PORT = 3307" gives two tokens,
	                // while "A=b=c" gives three and is skipped, as are blank lines; a value cannot
	                // contain "=".
	                StringTokenizer st = new StringTokenizer(line, "=");
	                if (st.countTokens() != 2) {
	                    continue;
	                }
	                name = st.nextToken().trim();
	                val = st.nextToken().trim();
	                if (name.equals("DB_HOST")) {
	                	DieselUtil.DB_HOST = val;
	                } else if (name.equals("DB_PORT")) {
	                	DieselUtil.DB_PORT = val;
	                } else if (name.equals("DB_USER")) {
	                	DieselUtil.DB_USER = val;
	                } else if (name.equals("DB_PASSWD")) {
	                	DieselUtil.DB_PASSWD = val;
	                } else if (name.equals("DB_NAME")) {
	                	DieselUtil.DB_NAME = val;
	                } else if (name.equals("TOMCAT_HOST_PORT")) {
	                	DieselUtil.TOMCAT_HOST_PORT = val;
	                } else if (name.equals("TOMCAT_APP_NAME")) {
	                	DieselUtil.TOMCAT_APP_NAME = val;
	                } else if (name.equals("TOMCAT_APP_LOCATION")) {
	                	DieselUtil.TOMCAT_APP_LOCATION = val;
	                } else if (name.equals("CPOF_HOST")) {
	                	DieselUtil.CPOF_HOST = val;
	                } else if (name.equals("EXAMPLES_DIR")) {
	                	DieselUtil.EXAMPLES_DIR = val;
	                }
	
	            }
	        } catch (IOException e) {
	            System.out.println(e);
	        }
	        }
	        // Printed whether or not a file was read, so the log shows the values actually in use.
	        System.out.println("SETTINGS ..."); 
	        System.out.println("DB_HOST=" + DieselUtil.DB_HOST); 
	        System.out.println("DB_PORT=" + DieselUtil.DB_PORT); 
	        System.out.println("DB_USER=" + DieselUtil.DB_USER); 
	        System.out.println("DB_NAME=" + DieselUtil.DB_NAME); 
	        // The password value is never printed.
	        System.out.println("DB_PASSWD=********"); 
	        System.out.println("TOMCAT_HOST_PORT=" + DieselUtil.TOMCAT_HOST_PORT); 
	        System.out.println("TOMCAT_APP_LOCATION=" + DieselUtil.TOMCAT_APP_LOCATION); 
	        System.out.println("TOMCAT_APP_NAME=" + DieselUtil.TOMCAT_APP_NAME); 
	        System.out.println("CPOF_HOST=" + DieselUtil.CPOF_HOST); 
	        System.out.println("EXAMPLES_DIR=" + DieselUtil.EXAMPLES_DIR); 
	    } 
}
