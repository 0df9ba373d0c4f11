/*
 * Exercises three viewer windows on the event thread. The table window's text field follows the
 * selected cell, and its model refuses edits. The tree navigator's search matches node names
 * regardless of case and shows the picked node's path. The tree viewer is given a Swing document's
 * root element, so it is shown working with a TreeNode that is not a DefaultMutableTreeNode.
 */
package edu.calvevio.calo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;

import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/** U2: the table window shows a chosen cell read-only; the tree navigator finds nodes. */
class WindowsTest {

	@Test
	void tableViewShowsChosenCellAndTreeNavigationFindsNodes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TableViewFrame table = new TableViewFrame("People");
			table.setDataVector(new Object[][] { { "Joe", "New York" }, { "Ann", "Los Angeles" } }, new Object[] { "Name", "City" });
			table.setVisible(true);
			// Selecting row 1, column 1 picks "Los Angeles", which the window's text field then
			// shows.
			table.getTable().changeSelection(1, 1, false, false);
			assertEquals("Los Angeles", find(table, JTextField.class).getText());
			assertFalse(table.getModel().isCellEditable(1, 1));
			table.dispose();

			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
			DefaultMutableTreeNode animals = new DefaultMutableTreeNode("Animals");
			root.add(animals);
			animals.add(new DefaultMutableTreeNode("Cat"));
			animals.add(new DefaultMutableTreeNode("Bobcat"));
			TreeNavigationFrame nav = new TreeNavigationFrame(root, "Find");
			nav.setVisible(true);
			// Upper-case "CAT" finds both "Cat" and "Bobcat", and the list shows Bobcat first even
			// though it was added second.
			nav.navigationPanel.searchInputField.setText("CAT");
			nav.navigationPanel.searchButton.doClick();
			JList hits = nav.navigationPanel.searchResultsList;
			assertEquals("[Bobcat, Cat]", List.of(hits.getModel().getElementAt(0), hits.getModel().getElementAt(1)).toString());
			// Index 1 is Cat, and its path is shown from the root, joined by " > ".
			hits.setSelectedIndex(1);
			assertEquals("Root > Animals > Cat", nav.navigationPanel.chosenCell.getText());
			assertEquals("Cat", nav.getSelectedNode().toString());
			// a node that is no search result
			nav.navigationPanel.getTree().setSelectionRow(0);
			assertEquals("Root", nav.navigationPanel.chosenCell.getText());
			assertEquals(root, nav.getSelectedNode());
			nav.dispose();
		});
	}

	@Test
	void treeViewShowsAnyChosenTreeNode() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// PlainDocument's root element is an AbstractDocument branch element, which implements
			// TreeNode.
			TreeNode root = (TreeNode) new PlainDocument().getDefaultRootElement();
			TreeViewFrame tree = new TreeViewFrame(root, "Document");
			tree.getTree().setSelectionRow(0);
			assertEquals(root.toString().trim(), find(tree, JTextField.class).getText().trim());
			tree.dispose();
		});
	}
}
