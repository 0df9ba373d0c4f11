/*
 * Panel for picking where mapped data comes from: a web row with a URL field and an Open button,
 * and, unless built with onlyweb set to true, an Excel row that opens a file chooser. All three
 * buttons route through actionPerformed. Web and Excel colour the chosen button, set
 * IntegrationPanel.firstRelation and have the editor expand with a table. The Excel path connects
 * through ODBCSourceInfo using the string from getSourceInfo, loads all data of the first table
 * found and passes the connection to the editor; conn keeps that connection so it can be closed
 * before the next file is connected.
 */
package edu.calvevio.calo.mapping.gui.karma;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.ODBCSourceInfo;
import edu.calvevio.calo.mapping.gui.PrimTLEditor;
import edu.calvevio.calo.mapping.gui.PrimTLSourceMappingEditor;
import edu.calvevio.diesel.DieselEditor;
import edu.calvevio.diesel.DieselUtil;
import edu.calvevio.diesel.IntegrationPanel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ExtractionPanel  extends JPanel implements ActionListener{

	WidgetFactory wf = new WidgetFactory();

	CaloTable dataTable;
	String patternFile;
	PrimTLSourceMappingEditor editor;
	
	JButton web = new JButton("Web");
	JButton excel = new JButton("Excel");
	JButton openBrowser = new JButton("Open");
	
	public JFileChooser odbcSourceChooser;
	
	public JTextField odbcSourceField = new JTextField();
	
	public JLabel odbcSourceLabel = new JLabel("");
	
	/**
	 * Open browses to whatever this field holds at the moment it is clicked.
	 */
	JTextField url = new JTextField("http://localhost/trinity/simulated_red3.html");
	JPanel webPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	JPanel excelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	/**
	 * File-type codes that ODBCFileFilter compares with FILE_TYPE.
	 */
	public static int EXCEL=1;
	public static int TEXT=2;
	public static int MSACCESS=3;
	public static int ALL=4;

	
	/**
	 * This class assigns it only here, so the filter offers every supported kind of file.
	 */
	int FILE_TYPE=ALL;
	
	/**
	 * When true, initPanel leaves the Excel row out of the panel.
	 */
	boolean onlyweb = false;
	
	/**
	 * Kept across Excel selections so the previous connection can be closed before a new one is
	 * opened.
	 */
	Connection conn;


	public ExtractionPanel(CaloTable dataTable, PrimTLSourceMappingEditor e) {
		this.dataTable = dataTable;
		this.editor = e;
		initPanel();
	}
	
	public ExtractionPanel(CaloTable dataTable, PrimTLSourceMappingEditor e, boolean ow) {
		this.dataTable = dataTable;
		this.editor = e;
		this.onlyweb = ow;
		initPanel();
	}

	
	public void setPatternFile(String pf)
	{
		this.patternFile = pf;
	}
	
	public void setDataTable(CaloTable dataTable)
	{
		this.dataTable = dataTable;
	}
	
	public String getUrl()
	{
		return url.getText();
	}
	
	public void initPanel()
	{
		setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel p = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 0, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		
		odbcSourceChooser = new JFileChooser();
        // The chooser starts in the examples directory and lists only what ODBCFileFilter accepts.
        odbcSourceChooser.setCurrentDirectory(new File(DieselUtil.EXAMPLES_DIR));
        odbcSourceChooser.setFileFilter(new ODBCFileFilter());
        
        web.setActionCommand("web");
        web.addActionListener(this);
        // Web starts highlighted as the default source.
        web.setBackground(new Color(255,193,37));
		webPanel.add(web);
		webPanel.add(url);
		webPanel.add(openBrowser);
		openBrowser.setActionCommand("open");
	    openBrowser.addActionListener(this);
	    
        c.gridx = 0;
		c.gridy = 0;
		p.add(webPanel, c);
		
		excel.setActionCommand("excel");
		excel.addActionListener(this);
    
		
        c.gridx = 0;
		c.gridy = 1;
		
		excelPanel.add(excel);
		excelPanel.add(odbcSourceLabel);
		
		// The Excel row is built in either case but added only when onlyweb is false.
		if(!onlyweb)
			p.add(excelPanel, c);
		add(p);
       
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		 if (command.equals("web"))
	     {
			//  set first relation to true
			 IntegrationPanel.firstRelation = true;
			 
			 web.setBackground(new Color(255,193,37));
			 excel.setBackground(new Color(238,232,170));
			 openBrowser.setEnabled(true);
			 
			 // Any editor that is not a DieselEditor is cast to PrimTLEditor; the web source
			 // passes no connection.
			 if(editor instanceof DieselEditor)
				 ((DieselEditor)editor).expandWithTable("WEB-SOURCE",null);
			 else
				 ((PrimTLEditor)editor).expandWithTable("WEB-SOURCE",null);
			 // Clears the path left by any file chosen earlier.
			 odbcSourceLabel.setText("");
	     }
		 else if(command.equals("excel"))
	     {
			//  set first relation to true
			 IntegrationPanel.firstRelation = true;
			 
			 excel.setBackground(new Color(255,193,37));
			 web.setBackground(new Color(238,232,170));
			 // Open applies only to the web source.
			 openBrowser.setEnabled(false);

			 int result = odbcSourceChooser.showOpenDialog(ExtractionPanel.this);
		        // Cancelling returns after firstRelation and the button colours have already
		        // changed, keeping the old source field and connection.
		        if (result != JFileChooser.APPROVE_OPTION) 
		            return;

		        File theFile = odbcSourceChooser.getSelectedFile();
		      
		        odbcSourceLabel.setText(theFile.getAbsolutePath());
		        
		        // The path goes into both the editor's field and this panel's, since getSourceInfo
		        // reads this panel's field.
		        editor.odbcSourceField.setText(theFile.getAbsolutePath());
		        odbcSourceField.setText(theFile.getAbsolutePath());
		        
		        revalidate();
		         
		        String odbcSourceValue = odbcSourceField.getText();
		        
		        try {
			        // Opens the file in its desktop application and closes any previous connection
			        // before connecting to the new file. Failures are only printed; a desktop that
			        // cannot open the file does not stop the connect.
			        Desktop.getDesktop().open(new File(odbcSourceValue));
		        }
		        catch(Exception e1){
		       	 e1.printStackTrace();
		        }
		        try {
			        if (conn != null)
			            conn.close();
		        }
		        catch(Exception e1){
		       	 e1.printStackTrace();
		        }
		        // a close that fails does not stop the connect either
		        conn = ODBCSourceInfo.connect(getSourceInfo());
		        
		        
		        // Each getSourceInfo call re-reads odbcSourceField, which stays the same for the
		        // rest of this handler.
		        Vector<String> tableNames = ODBCSourceInfo.getTableNames(getSourceInfo(), conn, false);
		        System.out.println("Set the valueeeeeeee"+tableNames);
		        
		        // Only the first table is used; when there is none, the editor is not expanded and
		        // the new connection stays in conn.
		        if(tableNames.size()>=1)
		        {
			        editor.tableName = tableNames.elementAt(0);
			        
		        	//get all data
					ODBCSourceInfo.getAndSaveAllData(getSourceInfo(), conn, editor.tableName);
			       
			        if(editor instanceof DieselEditor)
			        	((DieselEditor)editor).expandWithTable(getSourceInfo(),conn);
			        else
			        	((PrimTLEditor)editor).expandWithTable(getSourceInfo(),conn);
			    
		        }
	    
	     }
		 else if(command.equals("open"))
		 {
			 // the desktop's browser; a desktop without one only prints the failure
				try {
					 Desktop.getDesktop().browse(new URI(url.getText()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}	 
		 }
	      
	}

	
	
	protected String getSourceInfo() {
        // Access files carry the MSACCESS prefix and an empty user and password, as the editor's
        if (odbcSourceField.getText().endsWith(".mdb"))
            return "MSACCESS**" + odbcSourceField.getText() + " ** " + " ** ";
        return odbcSourceField.getText();
    }
	
	class ODBCFileFilter extends FileFilter {
    	
        // Accept directories and files matching the selected file type.
        public boolean accept(File f) {
        	
        	
            // Suffixes are compared case-sensitively and without a dot, so "report.xls" passes
            // while "report.xlsx" and "notes.TXT" do not; directories pass in every mode so the
            // user can navigate.
            String name = f.getName();
            if(FILE_TYPE==EXCEL)
            {
	            if (name.endsWith("xls")||f.isDirectory()) {
	                return true;
	            }
            }
            else if(FILE_TYPE==TEXT)
            {
            	if (name.endsWith("csv")||name.endsWith("txt")||f.isDirectory()) {
	                return true;
	            }
            }
            else if(FILE_TYPE==MSACCESS)
            {
            	if (name.endsWith("mdb")||f.isDirectory())
	                return true;
            }
            else
            {
            	 // This branch covers ALL and any other value of FILE_TYPE.
            	 if (name.endsWith("mdb")||name.endsWith("xls")||name.endsWith("csv")||name.endsWith("txt")||f.isDirectory()) {
 	                return true;
 	            }
            }
            
           
            return false;
    	
        }

        public String getDescription() {
            return "";
        }
        
    }


}
