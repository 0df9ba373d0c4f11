/*
 * Shows read-only text in a scrolling area above a close button, in a frame that is hidden rather
 * than disposed when closed. Pressing the button or Enter in the text area hides it, and setText
 * and append change the text afterwards.
 */
package edu.calvevio.calo.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class TextFrame extends JFrame
{
    /**
     * The one text area, set here and changed only through setText and append.
     */
    JTextArea data;
    
    public TextFrame()
    {
        this("Text", "Close", null);
    }
    
    public TextFrame(String title, String closeButtonText)
    {
        this(title, closeButtonText, null);
    }
    
    public TextFrame(String title, String closeButtonText, String initialText)
    {
        setTitle(title);
        // A null initial text gives an empty area.
        if (initialText != null)
            data = new JTextArea(initialText);
        else
            data = new JTextArea();
        
        // Closing only hides the frame, so it can be shown again with its text kept.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

        JButton closeButton = new JButton(closeButtonText);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        getRootPane().setDefaultButton(closeButton);
        
        // This maps Enter to the close action, so Enter hides the frame even while the text area
        // has focus.
        data.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "closeHelp");
        data.getActionMap().put("closeHelp", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                closeButtonActionPerformed(e);
            }
        });

        //Layout
        FormLayout layout = new FormLayout(
                "4dlu, fill:d:grow, 4dlu",
                "2dlu, fill:d:grow, 4dlu, p, 2dlu");
        // Row 2 holds the text and takes all extra height, and row 4 holds the button bar. The
        // 4dlu columns pad both sides.
        PanelBuilder builder = new PanelBuilder(layout);
        
        JComponent buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
        
        CellConstraints cc = new CellConstraints();
        data.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(data);
        
        builder.setDefaultDialogBorder();
        builder.add(scrollPane, cc.xy(2,  2));
        builder.add(buttonBar,  cc.xy(2,  4));

        getContentPane().add(builder.getPanel());
        // The frame is sized once, from the initial text; later text changes do not resize it.
        pack();                
    }
    
    public void setText(String newData)
    {
        data.setText(newData);
    }
    
    public void append(String newData)
    {
        // Text is added at the end with no separator or newline.
        data.append(newData);
    }
    
    private void closeButtonActionPerformed(ActionEvent evt)
    {
        // The frame and its text are kept for reuse.
        setVisible(false);
    }
}
