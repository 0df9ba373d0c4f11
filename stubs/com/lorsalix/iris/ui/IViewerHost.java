/*
 * Stand-in for the desktop host's viewer host (com.lorsalix.iris.ui.IViewerHost), which cannot be
 * had: where a plug-in puts its viewer, toolbar and task panel, and how it is offered in the
 * host's application list.
 */
package com.lorsalix.iris.ui;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public interface IViewerHost {

	void installNamedViewer(String appUri, JComponent viewer, JToolBar toolBar, JComponent taskPanel, boolean unused);

	void addToApplicationTree(String appUri);
}
