package edu.calvevio.calo.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * An HTML help frame
 *
 */
public class HTMLHelpFrame extends JFrame {
    
    /** my editor pane */
    private JEditorPane helpEditorPane = new JEditorPane();

    /**
     * Creates a help frame with an empty help document
     */
    public HTMLHelpFrame() {
        this("Help", null, "Close");
    }
    
    /**
     * Creates a help frame at a specific link in the html help URL
     * @param   helpURL   the name of the url to visit. If the helpURL is null
     *                    an empty window is opened.
     */
    public HTMLHelpFrame(URL helpURL) {
        this("Help", helpURL, "Close");
   }
    
    /**
     * Creates a help frame using the provided url, title and button text for the close button
     * @param   title   the title of the window
     * @param   helpURL   the name of the url to visit. If the helpURL is null
     *                    an empty window is opened.
     * @param   closeButtonText the display text of the close button
     */
    public HTMLHelpFrame(String title, URL helpURL, String closeButtonText) {   
        // Build layout
        JScrollPane scrollPane = new JScrollPane();
        JButton closeHelpButton = new JButton(closeButtonText);
        closeHelpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
                
        // There is one column. The rows are the scroll pane (which takes the spare height), a 4dlu
        // gap, then the button bar at its preferred height, so the parts go in rows 1 and 3.
        FormLayout layout = new FormLayout( "fill:d:grow", "fill:d:grow, 4dlu, p");        
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        JComponent buttonBar = ButtonBarFactory.buildCloseBar(closeHelpButton);
        
        setTitle(title);
        
        // Closing only hides the frame, so the same instance and its loaded page can be shown
        // again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        
        helpEditorPane.setEditable(false);
        helpEditorPane.setContentType("text/html");
        helpEditorPane.setMinimumSize(new Dimension(300, 200));
        helpEditorPane.setPreferredSize(new Dimension(600, 300));
        // Enter while the pane has focus closes the frame, the same as the close button.
        helpEditorPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "closeHelp");
        helpEditorPane.getActionMap().put("closeHelp", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed(e);
            }
            
        });
        
        helpEditorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                hyperlinkUpdateHandler(evt);
            }
        });
        
        // With a null URL nothing is loaded and the pane stays empty.
        if (helpURL != null) {
            System.out.println("Semantic Mapping HelpURL = " + helpURL);
            setHelpContent(helpURL);
        }       
        
        scrollPane.setViewportView(helpEditorPane);
                
        builder.setDefaultDialogBorder();       
        builder.add(scrollPane, cc.xy(1,1));
        builder.add(buttonBar, cc.xy(1,3));
        
        getContentPane().add(builder.getPanel());
        // The frame size comes from the pane's 600x300 preferred size plus the border and the
        // button bar.
        pack();

    }
    
    /**
     * Sets the help frame to display the help definitions at the provided URL,
     * allowing for user interaction
     * @param   helpURL   the URL containing the definitions to be displayed
     */
    public void setHelpContent(URL helpURL) {
        // A page that fails to load is reported inside the pane instead of being thrown to the
        // caller.
        try {
            helpEditorPane.setPage(helpURL);
        } catch (IOException ioe) {
            helpEditorPane.setText("Error reading help URL \""+helpURL+"\" " + ioe);
        }
        
    }
    
    /**
     * Method to get this frame's editor pane and it's contents
     * @return  the editor pane associated with this frame
     */
    public JEditorPane getEditorPane() {
        return helpEditorPane;
    }
    
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }
    
    private void hyperlinkUpdateHandler(HyperlinkEvent evt) {
        // Only clicks follow a link. Entered and exited events are ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane)evt.getSource();
            // Links aimed at a frame are handed to the document, so only the target frame changes.
            // Other links replace the whole page.
            if (evt instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent fevt = (HTMLFrameHyperlinkEvent)evt;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(fevt);
            } else {
                try {             
                    pane.setPage(evt.getURL());
                } catch (IOException ioe) {
                    // A broken link leaves the error text in the pane, so the user has to reopen
                    // help to get back.
                    pane.setText("Error: page not found " + ioe + "\n" + ioe.getMessage());
                }
            }
        }
    }       
        
}
