/*
 * Sends each ActionEvent, unchanged, to jStopButton_actionPerformed on the FetchBrowser given at
 * construction; the listener keeps only that reference.
 */
package edu.calvevio.calo.mapping.gui.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FetchBrowser_jStopButton_actionAdapter implements ActionListener {
    FetchBrowser adaptee;

    FetchBrowser_jStopButton_actionAdapter(FetchBrowser adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jStopButton_actionPerformed(e);
    }
}
