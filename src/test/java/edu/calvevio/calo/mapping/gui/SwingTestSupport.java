package edu.calvevio.calo.mapping.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextField;

/** What the Swing tests share: finding components in a window and filling a CaloTable's cells. */
public class SwingTestSupport {

	/** the components of a type below c (a menu's items too) that pass p, depth first */
	public static <T> List<T> findAll(Container c, Class<T> type, Predicate<T> p) {
		List<T> found = new ArrayList<T>();
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child)))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type, p));
		}
		return found;
	}

	/** the first component of a type below c, or null */
	public static <T> T find(Container c, Class<T> type) {
		List<T> found = findAll(c, type, t -> true);
		return found.isEmpty() ? null : found.get(0);
	}

	/** the first button of a type below c that shows the text, or null */
	public static <T> T find(Container c, Class<T> type, String text) {
		List<T> found = findAll(c, type, t -> text.equals(((AbstractButton) t).getText()));
		return found.isEmpty() ? null : found.get(0);
	}

	/** types a value into a data cell and presses Enter */
	public static void type(CaloTable t, int row, int column, String value) {
		t.editCellAt(row, column);
		JTextField field = t.getTextFieldForCell(row - 2, column);
		field.setText(value);
		field.postActionEvent();
	}

	/** names and types a column and fills it with the values */
	public static void column(CaloTable t, int c, String name, String type, String... values) {
		t.setColumnName(new Vector<String>(List.of(name)), c);
		t.setColumnType(new Vector<String>(List.of(type)), c);
		t.setValuesForColumn(new ArrayList<String>(List.of(values)), c);
	}
}
