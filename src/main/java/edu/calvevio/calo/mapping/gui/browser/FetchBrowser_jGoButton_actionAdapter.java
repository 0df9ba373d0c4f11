/*
 * Delegates each ActionEvent, unchanged, to jGoButton_actionPerformed on the FetchBrowser passed
 * to its constructor, adding no behavior of its own.
 */
package edu.calvevio.calo.mapping.gui.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FetchBrowser_jGoButton_actionAdapter implements ActionListener {
    FetchBrowser adaptee;

    FetchBrowser_jGoButton_actionAdapter(FetchBrowser adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jGoButton_actionPerformed(e);
    }
}
