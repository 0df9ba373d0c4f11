/*
 * Relays each ActionEvent, unchanged, to jBackButton_actionPerformed on the FetchBrowser stored at
 * construction; the listener holds no other state.
 */
package edu.calvevio.calo.mapping.gui.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FetchBrowser_jBackButton_actionAdapter implements ActionListener {
    FetchBrowser adaptee;

    FetchBrowser_jBackButton_actionAdapter(FetchBrowser adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBackButton_actionPerformed(e);
    }
}
