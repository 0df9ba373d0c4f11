/*
 * Stand-in for the desktop host's widget factory (com.lorsalix.util.WidgetFactory), which cannot
 * be had: plain Swing buttons and labels in the editors' Tahoma 11 font. Only the members the
 * project calls.
 */
package com.lorsalix.util;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;

public class WidgetFactory {

	private static final Font PLAIN = new Font("Tahoma", Font.PLAIN, 11);
	private static final Font BOLD = new Font("Tahoma", Font.BOLD, 11);

	public JButton createButton(String text) {
		JButton b = new JButton(text);
		b.setFont(PLAIN);
		b.setActionCommand(text);
		return b;
	}

	/** a label in bold or plain type; a transparent one lets its panel's background show */
	public JLabel createLabel(String text, boolean bold, boolean transparent) {
		JLabel l = new JLabel(text);
		l.setFont(bold ? BOLD : PLAIN);
		l.setOpaque(!transparent);
		return l;
	}
}
