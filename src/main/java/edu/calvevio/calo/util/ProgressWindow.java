/*
 * Shows an undecorated window with a label, holding an optional description and icon, above a
 * progress bar. The constructor, centerWindow, setProgress, setScreenVisible and setIndeterminate
 * each queue their Swing work with EventQueue.invokeLater. These calls can come from a worker
 * thread; their work runs later on the event dispatch thread, in the order the calls were made.
 * Building and packing the window is the first such task. setProgressMin and setProgressMax set
 * the bar directly instead.
 */
package edu.calvevio.calo.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 *
 * Implements a simple modeless progress indicator window
 */

public class ProgressWindow extends JWindow {
    BorderLayout borderLayout1 = new BorderLayout();
    JLabel descriptionLabel = new JLabel();
    JPanel southPanel = new JPanel();
    FlowLayout southPanelFlowLayout = new FlowLayout();
    JProgressBar progressBar = new JProgressBar();
    ImageIcon imageIcon;
    
    public ProgressWindow(String theDescription) {
        this(theDescription, null, null, null);
    }

    public ProgressWindow(ImageIcon theIcon) {
        this(null, theIcon, null, null);
    }

    public ProgressWindow(String theDescription, ImageIcon theIcon) {
        this(theDescription, theIcon, null, null);
    }

    public ProgressWindow(ImageIcon theIcon, Color background) {
        this(null, theIcon, null, background);
    }

    /**
     * A null argument leaves that setting at its default: no text, no icon, or the default colors.
     */
    public ProgressWindow(final String theDescription, 
        final ImageIcon theIcon, 
        final Color foreground, 
        final Color background)
    {
        // Captured so the queued task can refer to the window itself.
        final ProgressWindow pw = this;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                imageIcon = theIcon;
                try {
                    descriptionLabel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
                    if( theDescription != null )
                        descriptionLabel.setText(theDescription);
                    
                    if( theIcon != null )
                        descriptionLabel.setIcon(theIcon);
                    
                    if (foreground != null) {
                        pw.setForeground(foreground);
                        descriptionLabel.setForeground(foreground);
                        southPanel.setForeground(foreground);
                    }
                    
                    if (background != null) {
                        pw.setBackground(background);
                        descriptionLabel.setBackground(background);
                        // A JLabel is not opaque by default, so without this its background color
                        // would not be painted.
                        descriptionLabel.setOpaque(true);
                        southPanel.setBackground(background);
                    }
                
                    pw.getContentPane().setLayout(borderLayout1);
                    southPanel.setLayout(southPanelFlowLayout);
                    pw.getContentPane().add(descriptionLabel, BorderLayout.CENTER);
                    pw.getContentPane().add(southPanel, BorderLayout.SOUTH);
                    southPanel.add(progressBar, null);
                    progressBar.setPreferredSize(new Dimension(200,20));
                    // Packing sizes the window to the label and the 200 by 20 bar. centerWindow
                    // reads these bounds, and it gets the packed size because its own task is
                    // queued after this one.
                    pw.pack();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    public void centerWindow() {
        final ProgressWindow pw = this;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Dimension dim = pw.getToolkit().getScreenSize();
                Rectangle bounds = pw.getBounds();
                // Example: a 1280 by 1024 screen and a 240 by 80 window give a top-left corner of
                // (520, 472). Integer division rounds an odd leftover down.
                pw.setLocation((dim.width - bounds.width) / 2,
                    (dim.height - bounds.height) / 2);
            }
        });
    }
    
    public void setProgressMin(int minProgress) {
        progressBar.setMinimum(minProgress);
    }
    
    public void setProgressMax(int maxProgress) {
        progressBar.setMaximum(maxProgress);
    }
    
    public void setProgress(final int progress) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(progress);
            }
        });
    }
    
    /**
     * The value and the message change in one queued task, so they appear together.
     */
    public void setProgress(final int progress, final String message) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(progress);
                setMessage(message);
            }
        });
    }
    
    public void setScreenVisible(final boolean b) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                setVisible(b);
            }
        });
    }
    
    public void setIndeterminate(final boolean b) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                progressBar.setIndeterminate(b);
            }
        });
    }
    
    /**
     * Only called from inside a queued task, so it runs on the event thread. A null message hides
     * the text on the bar; any other message, even an empty one, turns string painting on and
     * shows it.
     */
    private void setMessage(String message) {
        if (message == null) {
            message = "";
            progressBar.setStringPainted(false);
        } else
            progressBar.setStringPainted(true);
        progressBar.setString(message);
    }
}
