/*
 * Test program that shows the Synth look and feel loaded from the same resource file. main builds
 * a set of static widgets, installs the look and feel, then shows a frame with a scroll pane
 * around a panel named "MainPanel" that holds one label. The widgets that initComponents creates
 * are kept in static fields and are not added to this frame.
 */
package edu.calvevio.calo.mapping.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.synth.SynthLookAndFeel;

public class TestLookAndFeel extends JFrame {
	    
	    /**
	     * GUI widgets: username and password.
	     */
	    private static JTextField user;
	    
	    /**
	     * Both fields get default text when initComponents runs.
	     */
	    private static JPasswordField password;
	    
	    /**
	     * File chooser widget for ODBC data source selection.
	     */
	    protected static JFileChooser odbcSourceChooser;
	    
	    /**
	     * Button widget for ODBC data source selection.
	     */
	    protected static JButton odbcSourceButton;

	    /**
	     * Text field for displaying selected ODBC data source.
	     */
	    protected static JTextField odbcSourceField;

	    /**
	     * JLabel for displaying help information for ODBC data source.
	     */
	    protected static JLabel odbcSourceLabel;
	    
	    /**
	     * Widget for selecting input pattern file.
	     */
	    protected static JFileChooser fileChooser;

	    /**
	     * Pattern file select button widget.
	     */
	    protected static JButton patternButton;
	    
	    /**
	     * Text field for displaying selected pattern file.
	     */
	    protected static JTextField patternField;
	    
	    /**
	     * Default column width for text fields.
	     */
	    protected static final int TEXTFIELD_SIZE = 15;
	    
	    public static void main (String args[]){
	    	
	    	// Runs before setSynthLookAndFeel, so these widgets take their UI delegates from
	    	// whichever look and feel is current at this point.
	    	initComponents();
	    	
	    	setSynthLookAndFeel();
	    	
	    	JPanel p = new JPanel();
	    	// Synth can bind styles to a component by name, so this name gives the loaded XML a
	    	// way to style this panel alone.
	    	p.setName("MainPanel");
	    	p.add(new JLabel("Test"));
	    	JScrollPane sp = new JScrollPane();
	    	sp.setViewportView(p);
	    	
	    	TestLookAndFeel f = new TestLookAndFeel();
	    	
	    	f.getContentPane().add(sp);
	    	// pack sizes the frame to the preferred size of the scroll pane.
	    	f.pack();
	    	f.setVisible(true);
	    	
	    	
	    }
	   
	    public static void setSynthLookAndFeel()
	    {	
	    	SynthLookAndFeel laf = new SynthLookAndFeel();
	    	  
	    	try
	    		{ 
	    		 InputStream stream = ResourceLoader.getResourceAsStream("resources/ITL_UI_Laf.xml");
	    		 // Prints the stream that was obtained before it is handed to load, as a check
	    		 // that the resource was found.
	    		 System.out.println("STR="+stream);
	    		   laf.load(stream, ResourceLoader.class);
	    		  
	    		} catch (Exception e1)
	    		{ e1.printStackTrace(); }
	    		
	    		try
	    		{ UIManager.setLookAndFeel(laf); }
	    		catch (UnsupportedLookAndFeelException e)
	    		{ e.printStackTrace(); }		   
	    }
	    
	    
	    
	    
	    protected static void initComponents() { 
	        // JComponents are created and initialized here.
	    	
	    	ResourceBundle resource = 
	        	ResourceBundle.getBundle("edu/calvevio/calo/mapping/gui/resources/strings");
	    	
			String userDir = System.getProperty("user.dir");
			// If user.dir is unset, startDirectory stays null and the pattern chooser keeps its
			// default directory.
			File startDirectory = userDir != null ? new File (userDir) : null;
			
			// initializing widgets
			odbcSourceChooser = new JFileChooser();
			// The ODBC chooser starts in a fixed directory no matter what user.dir is.
			odbcSourceChooser.setCurrentDirectory(new File("C:/devuser/calo-dbs"));
			
					       
		       // One listener instance is shared by both the ODBC source field and the pattern
		       // field.
		       DocumentListener editButtonEnableListener = new DocumentListener()
		        {
		            public void insertUpdate(DocumentEvent evt)
		            { 
		            }
		            public void removeUpdate(DocumentEvent evt)
		            { 
		            }
		            public void changedUpdate(DocumentEvent evt) { }
		        };
	    	
		        odbcSourceField = new JTextField( TEXTFIELD_SIZE );
	            odbcSourceField.getDocument().addDocumentListener(editButtonEnableListener);
		        
		        fileChooser = new JFileChooser();
		        if (startDirectory != null) fileChooser.setCurrentDirectory (startDirectory);

		        patternField = new JTextField (TEXTFIELD_SIZE);
		        patternField.getDocument().addDocumentListener(editButtonEnableListener);
		        // The label comes from the strings bundle; a missing key makes getString throw
		        // MissingResourceException.
		        patternButton = new JButton (resource.getString(
		        		"InputPatternSelectButtonText"));
		       
		        patternButton.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent evt) {
	
					}
		        	
		        });
		        
		        odbcSourceButton = new JButton("Select Source ...");
		        
		        // The user and password fields start out with default text already filled in.
		        user = new JTextField ( "default-user", TEXTFIELD_SIZE );
		        password = new JPasswordField ( "default-passwd", TEXTFIELD_SIZE );
		       
		    }

}
