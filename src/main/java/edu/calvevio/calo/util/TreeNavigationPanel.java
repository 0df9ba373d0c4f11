package edu.calvevio.calo.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class solves a common need, which is to allow a user to pick from 
 * among a large list of objects that have string representations.  This 
 * panel presents a searchable list and a tree view and updates them 
 * appropriately to ensure easy navigation of large structures.
 */
public class TreeNavigationPanel extends JPanel
{
    /**
     * Used for sorting - by name in lexicographical order.
     */
    private final static Comparator treeNodeComparator = new Comparator() {

        // Both nodes must be DefaultMutableTreeNode with a non-null user object. String.compareTo
        // is case-sensitive, so "Zebra" sorts before "apple".
        public int compare(Object o1, Object o2)
        {
           String s1 = ((DefaultMutableTreeNode) o1).getUserObject().toString();
           String s2 = ((DefaultMutableTreeNode) o2).getUserObject().toString();
           
           return s1.compareTo(s2);
        }        
    };
    
    // Some component references that are useful
    JLabel subjectline;
    JButton closeButton;
    JLabel chosenCellHeader;
    JTextField chosenCell;    
    JTree theTree;
    JLabel searchLabel;
    JTextField searchInputField;
    JButton searchButton;
    JList searchResultsList;
    DefaultTreeModel treeModel;
    
    /**
     * Builds the GUI.
     * 
     * @param root the root of the tree
     */
    public TreeNavigationPanel(TreeNode root)
    {
        this(root, "", "Search");
    }

    /**
     * Builds the GUI.
     * 
     * @param root the root of the tree
     * @param subject subject line that will appear above text complete
     */
    public TreeNavigationPanel(TreeNode root, String subject)
    {
        this(root, subject, "Search");
    }

    /**
     * Builds the GUI.
     * @param root root of the tree
     * @param subject subject line that will appear above text complete
     * @param searchButtonText text of button to perform a search
     */
    public TreeNavigationPanel(TreeNode root, String subject, String searchButtonText)
    {
        subjectline = new JLabel(subject);

        searchInputField = new JTextField(25);
        searchButton = new JButton(searchButtonText);
        
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                actionDoSearch(evt);
            }
        });
        
        // The list holds the tree nodes themselves, so the selection syncing can compare list and
        // tree entries by identity.
        searchResultsList = new JList(new DefaultListModel());
        
        ListSelectionListener chosenSearchSetter = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                changeSelection(evt);
            }
        };
        searchResultsList.getSelectionModel().addListSelectionListener(chosenSearchSetter);
        
        chosenCellHeader = new JLabel("Selected Node Path");
        chosenCell       = new JTextField();
        
        chosenCell.setEditable(false);
        chosenCell.setHorizontalAlignment(JTextField.LEADING);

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
        
        //Layout
        JScrollPane listScrollPane = new JScrollPane(searchResultsList);
        JScrollPane treeScrollPane = new JScrollPane(theTree);
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout(
                "fill:d:grow, 2dlu, d",
                "p, 4dlu, p, 2dlu, fill:d:grow, 4dlu, fill:d:grow, 4dlu, p, 2dlu, p");
        // Passing this makes the builder lay out this panel directly rather than a new one.
        PanelBuilder builder = new PanelBuilder(layout, this);
        
        builder.add(subjectline,      cc.xyw(1, 1, 3));
        builder.add(searchInputField, cc.xy(1, 3));
        builder.add(searchButton,     cc.xy(3, 3));
        builder.add(listScrollPane,   cc.xyw(1, 5, 3));        
        builder.add(treeScrollPane,   cc.xyw(1, 7, 3));
        builder.add(chosenCellHeader, cc.xyw(1, 9, 3));
        builder.add(chosenCell,       cc.xyw(1, 11, 3));                
    }
    
    /**
     * Action that is used to set the label on the bottom of the panel.
     * It displays all of the path components separated with > 
     * @param node a valid node or null
     */
    private void changeSelectionHelper(DefaultMutableTreeNode node)
    {
        if (node != null)
        {
            Object nodeInfo = node.getUserObject();
            if (nodeInfo != null) 
            {
                // Each user object on the path is turned into text, so ancestors need non-null
                // user objects too; only the node's own is checked. Example: Root, Animals, Cat
                // gives "Root > Animals > Cat".
                Object[] path = node.getUserObjectPath();
                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < path.length; i++) {
                    if (i != 0) {
                        buffer.append(" > ");
                    }
                    buffer.append(path[i].toString());
                }

                chosenCell.setText(buffer.toString());
                // Shows the start of a long path, the root end, rather than its tail.
                chosenCell.setCaretPosition(0);                
            } else {
                chosenCell.setText("");        
            }
        } else {
            chosenCell.setText("");            
        }
    }
    
    /**
     * Action that is invoked when an entry of the tree is selected.
     * @param evt event to be handled
     */
    private void changeSelection(TreeSelectionEvent evt)
    {
        DefaultMutableTreeNode changedNode = 
            (DefaultMutableTreeNode) theTree.getLastSelectedPathComponent();
            
        DefaultMutableTreeNode otherNode = 
            (DefaultMutableTreeNode) searchResultsList.getSelectedValue();
            
        changeSelectionHelper(changedNode);
        
        // The identity check stops the tree and list listeners from updating each other forever:
        // once both hold the same node, the next event changes nothing.
        if (changedNode != otherNode)
        {
            searchResultsList.clearSelection();
            if (changedNode != null)
                searchResultsList.setSelectedValue(changedNode, true);            
        }
    }
    
    /**
     * Action that is invoked when an entry of the search result is selected.
     * @param evt event to be handled
     */
    private void changeSelection(ListSelectionEvent evt)
    {
        DefaultMutableTreeNode changedNode = 
            (DefaultMutableTreeNode) searchResultsList.getSelectedValue();
            
        DefaultMutableTreeNode otherNode = 
            (DefaultMutableTreeNode) theTree.getLastSelectedPathComponent();        
            
        // A cleared list (the tree's listener clears it when a node outside the results is
        // chosen) leaves the tree's selection and path alone.
        if (changedNode == null)
            return;
        changeSelectionHelper(changedNode);
        
        if (changedNode != otherNode)
        {
            theTree.clearSelection();        
            if (changedNode != null)
            {
                // The node must belong to the tree under the current model root for this path to
                // be expanded and selected.
                TreePath path = new TreePath(changedNode.getPath());
                theTree.expandPath(path);
                theTree.setSelectionPath(path);
                theTree.scrollPathToVisible(path);                        
            }        
        }
    }
    
    /**
     * Helper method to pick out the model from the tree.
     * @return the tree model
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
     * Helper to get the root of the tree.
     * @return the root
     */
    public TreeNode getRoot()
    {
        return (TreeNode) treeModel.getRoot();
    }

    /**
     * Update the root of the tree.
     * @param newRoot the root to use
     */
    public void setRoot(TreeNode newRoot)
    {
        // DefaultTreeModel notifies its listeners, so the JTree redraws from the new root.
        treeModel.setRoot(newRoot);
    }

    /**
     * Get the node selected in the tree (not in the search result list).
     * @return the selected node
     */
    public TreeNode getSelectedNode()
    {
        return (TreeNode) theTree.getLastSelectedPathComponent();
    }

    /**
     * This method performs a case insensitive match of all tree entries 
     * provided in the text field to all tree entries.  If the tree entry 
     * contains the query substring anywhere inside it, it matches.
     * @param evt the event that triggered the action
     */
    void actionDoSearch(ActionEvent evt)
    {
        String searchString = searchInputField.getText();
        DefaultListModel model = (DefaultListModel) searchResultsList.getModel();

        int row = 0;
        theTree.getRowCount();
        int count = 0;
        
        model.clear();
        chosenCell.setText("");
        
        // Empty query: beep and return focus to the field. The result list and selected path were
        // already cleared above.
        if (searchString == null || searchString.equals(""))
        {
            // Beep if nothing is entered.
            Toolkit.getDefaultToolkit().beep();
            searchInputField.requestFocusInWindow();
        }
        else
        {
            // The query is a regular expression, not a literal: "a.c" also matches "abc", and an
            // invalid pattern throws PatternSyntaxException out of this handler. Case is ignored.
            Pattern searchPattern = Pattern.compile(searchString, 
                Pattern.CASE_INSENSITIVE);

            model.clear();
            DefaultMutableTreeNode root =
                (DefaultMutableTreeNode) theTree.getModel().getRoot();
            // The root must be a DefaultMutableTreeNode and every node needs a non-null user
            // object. The breadth-first order is not kept, since results are sorted below.
            Enumeration e = root.breadthFirstEnumeration();
            List results = new ArrayList();
            
            while (e.hasMoreElements())
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                String name = node.getUserObject().toString();
                
                // find(0) accepts a match anywhere in the name, so "cat" matches "Bobcat".
                if (searchPattern.matcher(name).find(0))
                {                    
                    results.add(node);
                    // Every match is expanded in the tree, so its children become visible.
                    theTree.expandPath(new TreePath(node.getPath()));
                    ++count;
                }
            }
        
            // Now sort the nodes and display them.    
            if (count > 0)
            {
                // White background means hits were found, gray means none.
                searchResultsList.setBackground(Color.WHITE);
                Collections.sort(results, treeNodeComparator);
                for (Iterator it = results.iterator(); it.hasNext();)
                    model.addElement(it.next());
            }
            else
                searchResultsList.setBackground(Color.GRAY);
        }
    }
}
