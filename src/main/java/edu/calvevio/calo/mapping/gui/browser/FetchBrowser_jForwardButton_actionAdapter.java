/*
 * Hands each ActionEvent, unchanged, to jForwardButton_actionPerformed on the FetchBrowser stored
 * at construction, so all the handling lives in that object.
 */
package edu.calvevio.calo.mapping.gui.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FetchBrowser_jForwardButton_actionAdapter implements ActionListener {
    FetchBrowser adaptee;

    FetchBrowser_jForwardButton_actionAdapter(FetchBrowser adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jForwardButton_actionPerformed(e);
    }
}
