/*
 * Passes every ActionEvent it receives, unchanged, to jAddressTextField_actionPerformed on the
 * FetchBrowser given to its constructor, which does all the handling.
 */
package edu.calvevio.calo.mapping.gui.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FetchBrowser_jAddressTextField_actionAdapter implements ActionListener {
    FetchBrowser adaptee;

    FetchBrowser_jAddressTextField_actionAdapter(FetchBrowser adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jAddressTextField_actionPerformed(e);
    }
}
