/*
 * Runs two main methods. OntologyObject.main gets two URIs while System.out is captured, and its
 * lines are compared after carriage returns are stripped. TestLookAndFeel.main must install a
 * Synth look and feel and show exactly one frame whose main panel carries the style's background
 * colour. System.out and the earlier look and feel are restored in finally blocks, so later tests
 * are unaffected.
 */
package edu.calvevio.calo.mapping.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthLookAndFeel;

import org.junit.jupiter.api.Test;

/** E10: the two scratch mains run. */
class ScratchMainsTest {

	@Test
	void ontologyObjectAndLookAndFeelMainsRun() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The printed Name is the part after # in the first URI and the part after the prefix
			// colon in the second.
			OntologyObject.main(new String[] { "http://calo.lorsalix.com/ont#Person", "clib:PR-Phone" });
		} finally {
			System.setOut(out);
		}
		assertEquals("Name = Person    URI = http://calo.lorsalix.com/ont#Person\nName = PR-Phone    URI = clib:PR-Phone\n",
				printed.toString().replace("\r", ""));

		LookAndFeel before = UIManager.getLookAndFeel();
		try {
			TestLookAndFeel.main(new String[0]);
			// A one-element array, because the lambda cannot assign a local; it counts the
			// matching frames found.
			int[] shown = { 0 };
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(UIManager.getLookAndFeel() instanceof SynthLookAndFeel);
				for (Frame f : Frame.getFrames()) {
					if (f instanceof TestLookAndFeel && f.isVisible()) {
						// The main panel is the view of the scroll pane that is the frame's first
						// content component.
						JPanel main = (JPanel) ((JScrollPane) ((TestLookAndFeel) f).getContentPane().getComponent(0)).getViewport().getView();
						// the MainPanel style of ITL_UI_Laf.xml
						assertEquals(new Color(0xDCE4EE), main.getBackground());
						f.dispose();
						shown[0]++;
					}
				}
			});
			assertEquals(1, shown[0]);
		} finally {
			// Restored even when an assertion fails, since UIManager state is global to the JVM.
			UIManager.setLookAndFeel(before);
		}
	}
}
