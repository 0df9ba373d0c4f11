/*
 * Shows a list of items in a scrolling window with a close button below it. setListData replaces
 * what the list shows, and closing only hides the frame, so the same frame can be filled and shown
 * again.
 */
package edu.calvevio.calo.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 *
 * A frame for displaying a list of strings.
 *
 */

public class ListFrame extends JFrame {
    
    JList list = new JList();
    
    public ListFrame() {
        this("List", "Close");
    }
    
    public ListFrame(String title, String closeButtonText)
    {
        setTitle(title);
                        
        // Hiding instead of disposing keeps the frame and its list usable for a later
        // setVisible(true).
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);        
        
        JButton closeButton = new JButton(closeButtonText);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        // Enter presses the close button whenever focus is on a component that does not use Enter
        // itself.
        getRootPane().setDefaultButton(closeButton);
        
        FormLayout layout = new FormLayout( "fill:d:grow", "fill:d:grow, 4dlu, p");        
        PanelBuilder builder = new PanelBuilder(layout);
        JComponent buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
        CellConstraints cc = new CellConstraints();

        JScrollPane scrollPane = new JScrollPane(list);
                
        builder.setDefaultDialogBorder();
        builder.add(scrollPane, cc.xy(1,1));
        builder.add(buttonBar, cc.xy(1,3));
        
        getContentPane().add(builder.getPanel());
        pack();
    }
    
    /**
     * JList installs a new model built over this vector, so any items shown before are replaced
     * rather than added to.
     */
    public void setListData(Vector newData)
    {
        list.setListData(newData);
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }
    
}
