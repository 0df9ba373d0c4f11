/*
 * Downloads an XML document from a URL as text, builds an indented copy of it, and picks a
 * "repeated node" by counting opening tags line by line. On request, getNodes SAX-parses the
 * stored text with this object as the handler. For each element with the given name, it collects
 * the text of that element's descendants as one row and also builds an HTML table string.
 * startElement, characters and endElement share the _tagStarted, _currentTag, _tempVal, _resultRow
 * and _nodesTable fields while a parse runs. getInstance keeps one instance and rebuilds it only
 * when the URL changes.
 */
package edu.calvevio.semanticMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLTextExtracter extends DefaultHandler {

	public static void main(String[] args) throws MalformedURLException, IOException, SAXException, ParserConfigurationException {

		XMLTextExtracter extracter = new XMLTextExtracter("http://www.webservicex.net/uszip.asmx/GetInfoByState?USState=CA");
		System.out.println(extracter.getRepeatedNode());
		System.out.println(extracter.getFormattedDocument());
		System.out.println(extracter.getNodes(extracter.getRepeatedNode()));
		System.out.println(extracter.getNodesAsTable());
		
	}
	
	private static boolean _debug = false;

	/**
	 * The name of the element being read inside a matched element, or "" when none is being read.
	 */
	String _currentTag = "";

	String _document;

	String _formattedDocument = "";

	/**
	 * Stays null until the first parse inside getNodes, so getNodesAsTable must follow a getNodes
	 * call.
	 */
	StringBuilder _nodesTable = null;

	String _repeatedNode = "";
	ArrayList<ArrayList<String>> _result = new ArrayList<ArrayList<String>>();
	ArrayList<String> _resultRow;
	boolean _tagStarted = false;
	String _tagToSearch = null;

	String _tempVal = "";

	String _url = "";
	
	/**
	 * Cache key for getNodes. Asking again for the same name returns the stored rows without
	 * re-parsing. Because it starts as "", getNodes("") returns the initial empty list without
	 * parsing.
	 */
	String _lastGetNodes = "";
	
	private static XMLTextExtracter _instance = null; 
	

	private XMLTextExtracter(String url) throws MalformedURLException, IOException {
		_url = url; 
		URL u = new URL(url);
		URLConnection connection = u.openConnection();
		
		BufferedReader rdr = new BufferedReader(new InputStreamReader(connection.getInputStream()));

		String inputLine;
		StringBuffer sb = new StringBuffer("");
		while ((inputLine = rdr.readLine()) != null) {
			// Lines are rejoined with "\r\n", which the formatter then splits on.
			sb.append( inputLine ).append("\r\n");
		}
		rdr.close();
		_document = new String(sb.toString());
		
		if(_debug) System.out.println("Document Read:\n" + _document);
		generateFormattedDocumentAndRepeatedNode();
	}

	public static XMLTextExtracter getInstance(String url) throws MalformedURLException, IOException {
		// The URLs are compared ignoring case. A different URL fetches the document again and
		// replaces the shared instance.
		if(_instance==null || !_instance._url.equalsIgnoreCase(url))
			_instance = new XMLTextExtracter(url);
		return _instance;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// startElement clears _tempVal, so appending gathers every chunk of one element's text.
		// Once a child closes, _currentTag is "" and the next chunk replaces the leftover text.
		// Text outside a matched element is discarded.
		if (_tagStarted) {
			if (_currentTag.equals(""))
				_tempVal = new String(ch, start, length);
			else
				_tempVal = _tempVal + new String(ch, start, length);
		} else {
			_tempVal = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// For <Table><ZIP>90292</ZIP><CITY>X</CITY></Table> with "Table" searched, the row becomes
		// [90292, X] and the table text "<TR><TD>90292</TD><TD>X</TD></TR>". Every element closing
		// inside the match adds a cell, nested ones included.
		if (qName.equalsIgnoreCase(_tagToSearch)) {
			_result.add(_resultRow);
			_tagStarted = false;
			_currentTag = "";
			_nodesTable.append("</TR>");
		} else if (_tagStarted) {
			_resultRow.add(_tempVal);
			_currentTag = "";
			_nodesTable.append(_tempVal).append("</TD>");
		} else
			_currentTag = "";

	}

	/**
	 * @return the _document
	 */
	public String getDocument() {
		return _document;
	}

	/**
	 * @return the _formattedDocument
	 */
	public String getFormattedDocument() {
		return _formattedDocument;
	}

	public ArrayList<ArrayList<String>> getNodes(String node) throws SAXException, ParserConfigurationException, IOException {
		if (!_lastGetNodes.equals(node)) {
			_tagToSearch = node;
			_nodesTable = new StringBuilder("");
			_result = new ArrayList<ArrayList<String>>();
			// Parses the stored _document, not the URL again, so repeated calls do not refetch.
			parseDocument();

			if (_debug) {
				System.out.println("There were " + _result.size() + " rows");
				for (ArrayList<String> row : _result)
					System.out.println(row);
			}
			
			_lastGetNodes = node;
		}
		return _result;
	}

	public String getNodesAsTable() {
		return _nodesTable.toString();
	}

	/**
	 * @return the _repeatedNode
	 */
	public String getRepeatedNode() {
		return _repeatedNode;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		_tempVal = "";

		if (qName.equalsIgnoreCase(_tagToSearch)) {
			_tagStarted = true;
			_resultRow = new ArrayList<String>();
			_currentTag = qName;
			_nodesTable.append("<TR>");
		} else if (_tagStarted) {
			_currentTag = qName;
			_nodesTable.append("<TD>");
		} else
			_currentTag = "";
	}

	private void generateFormattedDocumentAndRepeatedNode() {
		StringBuilder builder = new StringBuilder("");
		int level = 0;
		StringTokenizer tokenizer = new StringTokenizer(_document, "\r\n");
		HashMap<String, Integer> tagCount = new HashMap<String, Integer>();
		ArrayList<String> tagsInOrder = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim();

			// The level drops before indenting, so a closing tag lines up with its opening tag.
			// Each level indents five spaces.
			if (line.startsWith("</"))
				level--;
			for (int i = 0; i < level * 5; i++)
				builder.append(" ");
			builder.append(line + "\r\n");

			// Counts only opening tags that begin a line. XML declarations, closing tags and
			// self-closing tags are skipped.
			if (line.startsWith("<") && !line.startsWith("<?xml")
					&& !line.startsWith("</") && !line.endsWith("/>")) {
				// The name ends at the first space or '>', whichever comes first: "<Table
				// id=\"1\">" gives "Table". With its '>' on a later line, the name ends at the
				// first space or the end of the line.
				int tagEnd = line.indexOf(" ");
				if (tagEnd == -1)
					tagEnd = line.indexOf(">");
				else if (line.indexOf(">") != -1)
					tagEnd = Math.min(tagEnd, line.indexOf(">"));
				if (tagEnd == -1)
					tagEnd = line.length();
				String tag = line.substring(1, tagEnd);

				// A line like "<ZIP>90292</ZIP>" opens and closes on one line, so the level stays
				// the same.
				if (line.indexOf("</" + tag + ">") == -1)
					level++;

				int count = 0;
				if (tagCount.get(tag) != null)
					count = tagCount.get(tag);
				else tagsInOrder.add(tag);
				count++;
				tagCount.put(tag, count);
			}
		}

		_repeatedNode = "";
		// Picks the first tag, in order of first appearance, that occurs more than once. With a
		// root holding several <Table> elements that contain <ZIP>, Table wins because it is first
		// seen before ZIP.
		for(int i=0; i<tagsInOrder.size(); i++) {
			String tag = tagsInOrder.get(i);
			if(tagCount.get(tag)>1) {
				_repeatedNode = tag;
				break;
			}
		}
		// If no tag repeats, the first tag found is used. With no tags at all, the result stays
		// "".
		if(_repeatedNode.equals("") && tagsInOrder.size()>0)
			_repeatedNode = tagsInOrder.get(0);
		
		_formattedDocument = builder.toString();

	}

	private void parseDocument() throws SAXException, ParserConfigurationException, IOException {

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs of the fetched document
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// SAXParserFactory.setFeature throws if the underlying parser does not recognise a feature
		// name.
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser sp = spf.newSAXParser();
		// Passing this as the handler routes the parse callbacks into this object's fields.
		sp.parse(new InputSource(new StringReader(_document)), this);

	}
}
