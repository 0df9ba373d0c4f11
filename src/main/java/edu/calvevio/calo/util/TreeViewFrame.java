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
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is the GUI for this package.  It is generic enough to support most
 * trees with very little effort.  It takes a TreeNode root; the nodes need
 * to have toString() methods that work for the use context.  This is really
 * just a JTree wrapper with a built in scroll bar.
 */
public class TreeViewFrame extends JFrame 
{
     // Some component references that are useful
    private JLabel subjectline;
    private JButton closeButton;
    private JLabel chosenCellHeader;
    private JTextField chosenCell;    
    private JTree theTree;
    private DefaultTreeModel treeModel;
    
    /**
     * Builds the GUI.
     * 
     * @param root
     *            the root of the tree (used to populate the JTree)
     */
    public TreeViewFrame(TreeNode root)
    {
        this(root, "", "Close");
    }

    /**
     * Intializes the frame with a specific subject line.
     * 
     * @param subject
     *            subject line that will appear above text complete
     */
    public TreeViewFrame(TreeNode root, String subject)
    {
        this(root, subject, "Close");
    }

    /**
     * Initialize the entire frame.
     * 
     * @param root
     *            the root of the tree
     * @param subject
     *            the subject to be displayed at the top of the frame
     * @param closeButtonText
     *            the text to be displayed on the close button
     */
    public TreeViewFrame(TreeNode root, String subject, String closeButtonText)
    {
        // Created first so it can be made the root pane's default button below.
        closeButton = new JButton(closeButtonText);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeTreeViewFrame(evt);
            }
        });        
        
        subjectline = new JLabel(subject);
        chosenCellHeader = new JLabel("Selected Node");
        chosenCell       = new JTextField();
        
        chosenCell.setEditable(false);
        chosenCell.setHorizontalAlignment(JTextField.LEADING);

        // Closing only hides the frame; the tree and its selection are kept for the next show.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Enter presses Close wherever a component in the frame does not consume the key itself.
        getRootPane().setDefaultButton(closeButton);

        //Layout
        FormLayout layout = new FormLayout(
                "fill:d:grow",
                "p, 4dlu, fill:d:grow, 4dlu, p, 2dlu, p, 4dlu, p");
        
        PanelBuilder builder = new PanelBuilder(layout);
        
        // Kept as a DefaultTreeModel so setRoot can swap the root and the JTree refreshes through
        // model events.
        treeModel = new DefaultTreeModel(root);
        theTree = new JTree(treeModel);
        
        // Single selection lets the last selected path component stand for the whole selection.
        theTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        theTree.setEditable(false);
        theTree.setShowsRootHandles(true);

        TreeSelectionListener chosenCellSetter = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                changeSelection(evt);
            }
        };
        
        theTree.getSelectionModel().addTreeSelectionListener(chosenCellSetter);
        
        JScrollPane scrollPane = new JScrollPane(theTree);
        JComponent buttonBar = ButtonBarFactory.buildCloseBar(closeButton);
        CellConstraints cc = new CellConstraints();
        
        builder.setDefaultDialogBorder();        
        builder.add(subjectline,      cc.xy(1, 1));
        builder.add(scrollPane,       cc.xy(1, 3));
        builder.add(chosenCellHeader, cc.xy(1, 5));
        builder.add(chosenCell,       cc.xy(1, 7));        
        builder.add(buttonBar,        cc.xy(1, 9));        
        
        getContentPane().add(builder.getPanel());

        pack();
    }
    
    /**
     * The close button's action.
     * @param evt the event that triggered the action
     */
    private void closeTreeViewFrame(ActionEvent evt)
    {
        this.setVisible(false);
    }
    
    /**
     * Called when the selection changes.
     * @param evt contains the event data
     */
    private void changeSelection(TreeSelectionEvent evt)
    {
        // Any TreeNode; null means the selection was cleared.
        Object node = theTree.getLastSelectedPathComponent();
            
        if (node != null)
        {
            Object nodeInfo = node.toString();
            // Only the node's own text is shown, not its path (a DefaultMutableTreeNode's is its
            // user object's). A null text shows as empty text.
            chosenCell.setText((nodeInfo != null) ? nodeInfo.toString() : "");
            // Shows the start of text longer than the field.
            chosenCell.setCaretPosition(0);
        }
        else
            chosenCell.setText("");        
    }

    /**
     * Get the current model of the tree (helper method).
     * @return the current model of the tree
     */
    public TreeModel getModel()
    {
        return theTree.getModel();
    }
    
    /**
     * Get the tree component itself (for more control over its display).
     * @return the tree component
     */
    public JTree getTree()
    {
        return theTree;
    }
    
    /**
     * Get the current root of the tree (helper method).
     * @return the current root
     */
    public TreeNode getRoot()
    {
        return (TreeNode) treeModel.getRoot();
    }

    /**
     * Update the root of the tree.
     * @param newRoot the new root to use
     */
    public void setRoot(TreeNode newRoot)
    {
        // DefaultTreeModel fires a structure change, so the tree redraws from the new root.
        treeModel.setRoot(newRoot);
    }

    void actionHidePerformed(ActionEvent e)
    {
        setVisible(false);
    }
}
