/*
 * Stand-in for the desktop host's titled box (com.lorsalix.iris.ui.widgets.GradientInternalFrame),
 * which cannot be had: a header with a gradient background over its content.
 */
package com.lorsalix.iris.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GradientInternalFrame extends JPanel {

	public GradientInternalFrame(JLabel header) {
		super(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout()) {
			protected void paintComponent(Graphics g) {
				((Graphics2D)g).setPaint(new GradientPaint(0, 0, new Color(0x9db4d6), getWidth(), 0, Color.WHITE));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		top.add(header, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
	}

	public void setContent(JComponent content) {
		add(content, BorderLayout.CENTER);
		revalidate();
	}
}
