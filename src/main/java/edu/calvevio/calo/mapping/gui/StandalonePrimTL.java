/*
 * Opens a small Swing launcher window. main installs a Synth look and feel from a resource on the
 * event thread, then shows a fixed-size, non-resizable frame with four buttons placed by
 * SpringLayout offsets. Each button queues a task with invokeLater. That task builds a properties
 * map holding the pattern file name, plus an agent runner URL for the file and web editors, and
 * shows the chosen editor in a new frame of its own.
 */
package edu.calvevio.calo.mapping.gui;

import com.fetch.caloyear2.api.WebAssistant;

import edu.calvevio.calo.util.OAAConnection;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Small launcher window whose buttons open EZ Builder and the semantic mapper editors (file, database
 * and web sources), each in its own frame.
 */
public class StandalonePrimTL extends JFrame  
{
	private SpringLayout _layout = null;
	
	private JButton _btnEzBuilder = null;
		
	private JButton _btnSemanticMapper = null;
	private JButton _btnSemanticMapperDB = null;
	
	private JButton _btnSemanticMapperWeb = null;
	
	/**
	 * The frame is 300 + 30 = 330 pixels wide and 300 high, and the content pane is set to 330 by
	 * 200.
	 */
	private static int MAX_COMPONENT_WIDTH = 300;
	
	private static final long serialVersionUID = 111222333;
	
	public StandalonePrimTL( String title ) {
		super( title );
		
		//  Ask for window decorations provided by the look and feel.
        JFrame.setDefaultLookAndFeelDecorated(true);
       
		// Closing the launcher ends the JVM, which also closes any editor frames it opened.
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		setSize( new Dimension( MAX_COMPONENT_WIDTH + 30, 300 ) );
		getContentPane().setSize( new Dimension( MAX_COMPONENT_WIDTH + 30, 200 ) );
		_layout = new SpringLayout();
		getContentPane().setLayout( _layout );
		
		 //Launch semantic mapper.
		_btnSemanticMapper = new JButton( "Launch Semantic Mapper" );
		getContentPane().add( _btnSemanticMapper );
		// The buttons share a left offset of 20 and sit at heights 30, 80, 130 and 180: EZ Builder
		// first, then the file, database and web editors, which differs from the order they are
		// created in.
		setComponentPosition( _btnSemanticMapper, 20, 80 );
		_btnSemanticMapper.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				launchSemanticMapper();
			}
		});
		
		_btnEzBuilder = new JButton( "Launch EZ Builder" );
		getContentPane().add( _btnEzBuilder );
		setComponentPosition( _btnEzBuilder, 20, 30 );
		_btnEzBuilder.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				launchEzBuilder();
			}
		});
		
		_btnSemanticMapperDB = new JButton( "Launch Semantic Mapper (Database)" );
		getContentPane().add( _btnSemanticMapperDB );
		setComponentPosition( _btnSemanticMapperDB, 20, 130 );
		_btnSemanticMapperDB.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				launchSemanticMapperDB();
			}
		});
		
		_btnSemanticMapperWeb = new JButton( "Launch Semantic Mapper (Web)" );
		getContentPane().add( _btnSemanticMapperWeb );
		setComponentPosition( _btnSemanticMapperWeb, 20, 180 );
		_btnSemanticMapperWeb.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				launchSemanticMapperWeb();
			}
		});
		
	}
	
	private void setComponentPosition( JComponent component, int xOffset, int yOffset )
	{
		// Offsets are measured from the frame's own edges, not from the content pane.
		_layout.putConstraint( SpringLayout.WEST, component, xOffset, SpringLayout.WEST, this );
		_layout.putConstraint( SpringLayout.NORTH, component, yOffset, SpringLayout.NORTH, this );
	}	
	public void launchEzBuilder() 
	{
		// invokeLater runs the launch on the event thread after the current button event has
		// finished.
		SwingUtilities.invokeLater( new Runnable() {
            public void run() 
            {
            	WebAssistant.launchEZBuilder();
            }             
        } );
	}
	public void launchSemanticMapper() 
	{		
		SwingUtilities.invokeLater( new Runnable() {
            public void run() 
            {            
            	 HashMap<String,String> propertiesMap = new HashMap<String,String>();
             	// The database editor gets no agentRunnerURL; only the file and web editors
             	// receive one.
             	propertiesMap.put("agentRunnerURL", "http://agent-host.example:8080/agent/runner");
             	
             	propertiesMap.put("patternFilename", "C:\\CALO\\CALODesktop\\apps\\desktop\\plugins-src\\primtl\\src\\java\\edu\\isi\\calo\\mapping\\datapro\\all-pattern.txt");
                
             	JFrame topFrame = new JFrame();
        		
                 // The editor is given the new frame, added to its content pane, and pack then
                 // sizes the frame to the editor's preferred size.
                 PrimTLEditor app = new PrimTLEditor(PrimTLSourceMappingEditor.ALL, propertiesMap,topFrame);
                 topFrame.getContentPane().add(app);
                 topFrame.pack();
                 topFrame.setVisible(true);   
            }             
        } );
	}
	
	public void launchSemanticMapperDB() 
	{		
		SwingUtilities.invokeLater( new Runnable() {
            public void run() 
            {            
            	 HashMap<String,String> propertiesMap = new HashMap<String,String>();
             	
             	propertiesMap.put("patternFilename", "C:\\CALO\\CALODesktop\\apps\\desktop\\plugins-src\\primtl\\src\\java\\edu\\isi\\calo\\mapping\\datapro\\all-pattern.txt");
                
             	JFrame topFrame = new JFrame();
        		
                 DBServerPrimTLSourceMappingEditor app = new DBServerPrimTLSourceMappingEditor(propertiesMap,topFrame);
                 // The OAAConnection is created and getLibOaa is called after the editor is built;
                 // the result is not kept.
                 OAAConnection oaaC = new OAAConnection();
                 oaaC.getLibOaa();
                 topFrame.getContentPane().add(app);
                 topFrame.pack();
                 topFrame.setVisible(true);   
            }             
        } );
	}
	
	public void launchSemanticMapperWeb()
	{		
		SwingUtilities.invokeLater( new Runnable() {
            public void run() 
            {            
            	 HashMap<String,String> propertiesMap = new HashMap<String,String>();
             	propertiesMap.put("agentRunnerURL", "http://agent-host.example:8080/agent/runner");
             	
             	propertiesMap.put("patternFilename", "C:\\CALO\\CALODesktop\\apps\\desktop\\plugins-src\\primtl\\src\\java\\edu\\isi\\calo\\mapping\\datapro\\all-pattern.txt");
                
             	JFrame topFrame = new JFrame();
        		
             	WebSourcePrimTLSourceMappingEditor app = new WebSourcePrimTLSourceMappingEditor(propertiesMap,topFrame);
                 topFrame.getContentPane().add(app);
                 topFrame.pack();
                 topFrame.setVisible(true);   
            }             
        } );
	}

public static void setSynthLookAndFeel()
{
	SynthLookAndFeel laf = new SynthLookAndFeel();
	  
	try
		{
		 // If loading the styles fails, the error is only printed and the Synth look and feel is
		 // installed anyway.
		 InputStream stream = ResourceLoader.getResourceAsStream("resources/ITL_UI_Laf.xml");
		   // ResourceLoader.class is the base against which SynthLookAndFeel resolves resource
		   // paths named in the XML.
		   laf.load(stream, ResourceLoader.class);
		  
		} catch (Exception e1)
		{ e1.printStackTrace(); }
		
		try
		{ UIManager.setLookAndFeel(laf); }
		catch (UnsupportedLookAndFeelException e)
		{ e.printStackTrace(); }		   
}
	public static void main( String[] args ) 
	{
		SwingUtilities.invokeLater( new Runnable() {
            public void run() 
            { 
            	// The look and feel is installed before the frame is built, so its buttons are
            	// created with the Synth styles.
            	setSynthLookAndFeel();
                
            	StandalonePrimTL mainFrame = new StandalonePrimTL( "PrimTL Standalone Application" );
            	mainFrame.setVisible(true);
            	// The frame is made non-resizable only after it becomes visible.
            	mainFrame.setResizable(false);
            }             
        } );
	}

}
