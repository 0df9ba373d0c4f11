package edu.calvevio.calo.mapping.gui.browser;

import edu.calvevio.calo.mapping.gui.browser.extraction.TrinityUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.dom4j.Document;

/**
 * Browser panel of the web source editor: an address field with Go, Back, Forward, Refresh and
 * Stop, and the page below it. Pages are fetched in the background; a selection of the page is
 * copied or dragged as text/html, which the table's transfer handler takes. The document of the
 * page, marked with uniqueid attributes, is kept for the click-expansion.
 */
public class FetchBrowser extends JPanel implements Browser {

	JTextField jAddressTextField = new JTextField(30);
	JButton jGoButton = new JButton("Go");
	JButton jBackButton = new JButton("Back");
	JButton jForwardButton = new JButton("Forward");
	JButton jRefreshButton = new JButton("Refresh");
	JButton jStopButton = new JButton("Stop");
	JEditorPane jEditorPane = new JEditorPane();
	JLabel jStatusLabel = new JLabel(" ");

	ParserExample parser = new ParserExample();
	// visited addresses; historyIndex points at the one shown
	ArrayList<String> history = new ArrayList<String>();
	int historyIndex = -1;
	String currentURL = null;
	Document currentDoc = null;
	SwingWorker<Object[], Object> loader = null;

	public FetchBrowser() {
		jbInit();
	}

	void jbInit() {
		setLayout(new BorderLayout());
		JPanel addressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addressPanel.add(jBackButton);
		addressPanel.add(jForwardButton);
		addressPanel.add(jRefreshButton);
		addressPanel.add(jStopButton);
		addressPanel.add(jAddressTextField);
		addressPanel.add(jGoButton);
		jAddressTextField.addActionListener(new FetchBrowser_jAddressTextField_actionAdapter(this));
		jGoButton.addActionListener(new FetchBrowser_jGoButton_actionAdapter(this));
		jBackButton.addActionListener(new FetchBrowser_jBackButton_actionAdapter(this));
		jForwardButton.addActionListener(new FetchBrowser_jForwardButton_actionAdapter(this));
		jRefreshButton.addActionListener(new FetchBrowser_jRefreshButton_actionAdapter(this));
		jStopButton.addActionListener(new FetchBrowser_jStopButton_actionAdapter(this));

		jEditorPane.setContentType("text/html");
		jEditorPane.setEditable(false);
		jEditorPane.setDragEnabled(true);
		jEditorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED
						&& !(e instanceof HTMLFrameHyperlinkEvent) && e.getURL() != null)
					openURL(e.getURL().toString());
			}
		});
		JScrollPane scroll = new JScrollPane(jEditorPane);
		scroll.setPreferredSize(new Dimension(500, 600));

		add(addressPanel, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(jStatusLabel, BorderLayout.SOUTH);
		updateButtons();
	}

	void jAddressTextField_actionPerformed(ActionEvent e) {
		openURL(jAddressTextField.getText());
	}

	void jGoButton_actionPerformed(ActionEvent e) {
		openURL(jAddressTextField.getText());
	}

	void jBackButton_actionPerformed(ActionEvent e) {
		if (historyIndex > 0) {
			historyIndex--;
			load(history.get(historyIndex));
		}
	}

	void jForwardButton_actionPerformed(ActionEvent e) {
		if (historyIndex < history.size() - 1) {
			historyIndex++;
			load(history.get(historyIndex));
		}
	}

	void jRefreshButton_actionPerformed(ActionEvent e) {
		if (historyIndex >= 0)
			load(history.get(historyIndex));
	}

	void jStopButton_actionPerformed(ActionEvent e) {
		if (loader != null && !loader.isDone()) {
			loader.cancel(true);
			jStatusLabel.setText("Stopped");
			updateButtons();
		}
	}

	/**
	 * Shows the page at the address and puts it in the history after the page shown now (the
	 * pages ahead of it are dropped). An address that is no URL is taken as a local file if one
	 * exists or the path is absolute, else as a web address: "www.a.com" becomes
	 * "http://www.a.com".
	 */
	public void openURL(String address) {
		address = address.trim();
		try {
			new URL(address);
		} catch (MalformedURLException e) {
			File file = new File(address);
			if (file.exists() || file.isAbsolute())
				address = file.toURI().toString();
			else
				address = "http://" + address;
		}
		while (history.size() > historyIndex + 1)
			history.remove(history.size() - 1);
		history.add(address);
		historyIndex++;
		load(address);
	}

	/**
	 * Fetches and parses the page in the background; a load started before is dropped.
	 */
	void load(final String address) {
		if (loader != null)
			loader.cancel(true);
		jAddressTextField.setText(address);
		jStatusLabel.setText("Loading " + address + " ...");
		loader = new SwingWorker<Object[], Object>() {
			protected Object[] doInBackground() throws Exception {
				URL url = new URL(address);
				String html = getContent(url);
				Document doc = parser.getDocument(html);
				// the same marks WebSourceInfo finds on pages it fetches itself
				TrinityUtil trinity = new TrinityUtil();
				ArrayList formList = new ArrayList();
				trinity.treeWalk(doc, address, formList);
				trinity.fixFormTag(doc, formList);
				return new Object[] { url, html, doc };
			}

			protected void done() {
				if (isCancelled())
					return;
				try {
					Object[] page = get();
					show((URL) page[0], (String) page[1], (Document) page[2]);
					jStatusLabel.setText("Done");
				} catch (Exception e) {
					jStatusLabel.setText("Cannot open " + address + ": " + e.getCause());
				}
				updateButtons();
			}
		};
		loader.execute();
		updateButtons();
	}

	void show(URL url, String html, Document doc) throws Exception {
		HTMLDocument htmlDoc = (HTMLDocument) jEditorPane.getEditorKit().createDefaultDocument();
		// relative links and images are resolved against the page
		htmlDoc.setBase(url);
		htmlDoc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		jEditorPane.getEditorKit().read(new StringReader(html), htmlDoc, 0);
		jEditorPane.setDocument(htmlDoc);
		currentURL = url.toString();
		currentDoc = doc;
		// told on every page shown, a reload of the same page too
		firePropertyChange("page", null, currentURL);
	}

	/**
	 * The page text in the charset its server names, UTF-8 if it names none.
	 */
	static String getContent(URL url) throws Exception {
		URLConnection connection = url.openConnection();
		String charset = "UTF-8";
		String type = connection.getContentType();
		if (type != null && type.toLowerCase().indexOf("charset=") != -1)
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
		InputStream in = connection.getInputStream();
		try {
			return new String(in.readAllBytes(), charset);
		} finally {
			in.close();
		}
	}

	void updateButtons() {
		jBackButton.setEnabled(historyIndex > 0);
		jForwardButton.setEnabled(historyIndex < history.size() - 1);
		jRefreshButton.setEnabled(historyIndex >= 0);
		jStopButton.setEnabled(loader != null && !loader.isDone());
	}

	public ParserExample getParser() {
		return parser;
	}

	public String getCurrentURL() {
		return currentURL;
	}

	public Document getCurrentDoc() {
		return currentDoc;
	}
}
