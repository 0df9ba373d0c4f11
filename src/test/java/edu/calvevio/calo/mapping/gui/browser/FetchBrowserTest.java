/*
 * Drives the browser panel from the Swing event thread as a user would, and checks what it shows
 * from the test thread. Each test builds a FetchBrowser on the event thread and listens for its
 * "page" property change. Every new URL goes into a queue that waitForPage drains, so each
 * navigation step is followed by a wait for one shown page. The first test walks two local files
 * through go, link, back, forward, refresh and copy. The second holds a local HTTP response open
 * to check that stop discards the pending load.
 */
package edu.calvevio.calo.mapping.gui.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W3: the browser panel, driven through its buttons as a user does. */
class FetchBrowserTest {

	FetchBrowser browser;
	/**
	 * Filled by the listener on the event thread and read on the test thread; each page event adds
	 * one entry, so an extra event would shift every later check.
	 */
	LinkedBlockingQueue<String> shown = new LinkedBlockingQueue<String>();

	String waitForPage() throws Exception {
		// Returns null after 20 seconds without a page, which becomes an assertion failure instead
		// of a hang.
		String url = shown.poll(20, TimeUnit.SECONDS);
		assertNotNull(url, "no page was shown");
		return url;
	}

	void onEdt(Runnable r) throws Exception {
		// Blocks until the runnable has finished, so the test thread sees the fields and
		// components it set up.
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void goLinkBackForwardRefreshAndCopy(@TempDir Path dir) throws Exception {
		Path first = dir.resolve("first.html");
		Path second = dir.resolve("second.html");
		Files.writeString(first, "<html><body><p>Shops</p><a href=\"second.html\">next</a>"
				+ "<table><tr><td>Blue Bottle</td><td>Oakland</td></tr></table></body></html>");
		Files.writeString(second, "<html><body><ul><li>Ritual</li></ul></body></html>");
		onEdt(() -> {
			browser = new FetchBrowser();
			browser.addPropertyChangeListener("page", e -> shown.add((String) e.getNewValue()));
			browser.jAddressTextField.setText(first.toString());
			browser.jGoButton.doClick();
		});
		// The shown URL is the file's URL form, not the plain path typed into the address field.
		assertEquals(first.toUri().toURL().toString(), waitForPage());
		// the page's document, marked for the click-expansion
		assertNotNull(browser.getCurrentDoc().selectSingleNode("//td[@uniqueid]"));

		// The href is relative, so the link is built from the current URL by swapping the file
		// name, as resolving it against the first page's folder would.
		URL link = new URL(browser.getCurrentURL().replace("first.html", "second.html"));
		// An ACTIVATED hyperlink event is what a click on the link produces.
		onEdt(() -> browser.jEditorPane.fireHyperlinkUpdate(
				new HyperlinkEvent(browser.jEditorPane, HyperlinkEvent.EventType.ACTIVATED, link)));
		assertTrue(waitForPage().endsWith("second.html"));
		onEdt(() -> browser.jBackButton.doClick());
		assertTrue(waitForPage().endsWith("first.html"));
		// Back leaves a page ahead in the history, so forward is enabled; stepping onto that last
		// page disables it again.
		assertTrue(browser.jForwardButton.isEnabled());
		onEdt(() -> browser.jForwardButton.doClick());
		assertTrue(waitForPage().endsWith("second.html"));
		assertFalse(browser.jForwardButton.isEnabled());
		// The second page changes on disk so refresh has to read it again rather than reuse the
		// earlier document.
		Files.writeString(second, "<html><body><ul><li>Stumptown</li></ul></body></html>");
		onEdt(() -> browser.jRefreshButton.doClick());
		assertTrue(waitForPage().endsWith("second.html"));
		assertNotNull(browser.getCurrentDoc().selectSingleNode("//li[text()='Stumptown']"));

		// a selection is copied as text/html, the flavour the table's transfer handler asks for
		onEdt(() -> {
			try {
				String text = browser.jEditorPane.getDocument().getText(0, browser.jEditorPane.getDocument().getLength());
				// The selection starts at the word's offset and ends 9 characters later, the
				// length of "Stumptown".
				browser.jEditorPane.select(text.indexOf("Stumptown"), text.indexOf("Stumptown") + 9);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			browser.jEditorPane.copy();
		});
		Transferable copied = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		// With class java.lang.String, getTransferData for this flavour returns a String.
		DataFlavor html = new DataFlavor("text/html;class=java.lang.String");
		assertEquals("text/html", html.getHumanPresentableName());
		assertTrue(((String) copied.getTransferData(html)).contains("Stumptown"));
		// The plain-text flavour holds only the selected word.
		assertEquals("Stumptown", copied.getTransferData(DataFlavor.stringFlavor));
	}

	@Test
	void stopDropsThePageBeingLoaded(@TempDir Path dir) throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, read back when the page URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow.html", exchange -> {
			try {
				// The response is held back until the latch is released or 20 seconds pass, so the
				// page is still loading when stop is clicked.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] page = "<html><body>slow</body></html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			String slow = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.html";
			onEdt(() -> {
				browser = new FetchBrowser();
				browser.addPropertyChangeListener("page", e -> shown.add((String) e.getNewValue()));
				browser.jAddressTextField.setText(slow);
				// Fires the address field's action listeners, as pressing Enter in it would.
				browser.jAddressTextField.postActionEvent();
			});
			assertTrue(browser.jStopButton.isEnabled());
			onEdt(() -> browser.jStopButton.doClick());
			// The response is let through only after stop, so the checks below see whether a late
			// page is dropped.
			release.countDown();
			assertEquals("Stopped", browser.jStatusLabel.getText());
			// Gives the released response time to arrive and be shown if it were not dropped.
			Thread.sleep(1000);
			assertTrue(shown.isEmpty());
			assertEquals(null, browser.getCurrentURL());
		} finally {
			server.stop(0);
		}
	}
}
