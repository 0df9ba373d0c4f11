package edu.calvevio.calo.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * This class is simply a frame that wraps a TreeNavigationPanel and so it
 * provides most of the same functionality.
 */
public class TreeNavigationFrame extends JFrame
{
    // Some component references that are useful
    TreeNavigationPanel navigationPanel;
    /**
     * Kept only for the close bar; the panel holds all tree, search and selection state.
     */
    JButton closeButton;

    /**
     * Builds the GUI.
     * 
     * @param root the root of the tree
     */
    public TreeNavigationFrame(TreeNode root)
    {
        this(root, "", "Search", "Close");
    }

    /**
     * Builds the GUI.
     * 
     * @param root the root of the tree
     * @param subject subject line that will appear above text complete
     */
    public TreeNavigationFrame(TreeNode root, String subject)
    {
        this(root, subject, "Search", "Close");
    }

    /**
     * Builds the GUI.
     * @param root root of the tree
     * @param subject subject line that will appear above text complete
     * @param searchButtonText text of button to perform a search
     * @param closeButtonText text of button to close the dialog
     */
    public TreeNavigationFrame(TreeNode root, String subject, String searchButtonText, String closeButtonText)
    {
        closeButton = new JButton(closeButtonText);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeTreeNavigationFrame(evt);
            }
        });        

        // Closing hides the frame, so the tree, search results and selection survive until it is
        // shown again.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        
        navigationPanel = new TreeNavigationPanel(root, subject, searchButtonText);
        
        // With the panel's search button as default, Enter in the search field runs a search
        // rather than closing the frame.
        getRootPane().setDefaultButton(navigationPanel.searchButton);
        
        JComponent buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout(
                "fill:d:grow",
                "fill:d:grow, 4dlu, p");

        PanelBuilder builder = new PanelBuilder(layout);
        
        builder.setDefaultDialogBorder();
        // The panel sits in the only growing row, so extra height goes to the tree and result list
        // while the close bar keeps its preferred height.
        builder.add(navigationPanel, cc.xy(1, 1));
        builder.add(buttonBar,       cc.xy(1, 3));

        getContentPane().add(builder.getPanel());

        pack();
    }
    
    private void closeTreeNavigationFrame(ActionEvent evt)
    {
        setVisible(false);
    }
    
    /**
     * Get the current model of the tree (helper method).
     * @return the current model of the tree
     */
    public TreeModel getModel()
    {
        // This and the accessors below forward to the panel, so their null and cast behaviour is
        // the panel's.
        return navigationPanel.getModel();
    }
    
    /**
     * Get the tree component itself (for more control over its display).
     * @return the tree component
     */
    public JTree getTree()
    {
        return navigationPanel.getTree();
    }

    /**
     * Get the current root of the tree (helper method).
     * @return the current root
     */
    public TreeNode getRoot()
    {
        return navigationPanel.getRoot();
    }

    /**
     * Update the root of the tree.
     * @param newRoot the root to use
     */
    public void setRoot(TreeNode newRoot)
    {
        navigationPanel.setRoot(newRoot);
    }

    /**
     * Get the tree node that is currently selected in the tree.
     * @return the selected node
     */
    public TreeNode getSelectedNode()
    {
        return navigationPanel.getSelectedNode();
    }
}
