/*
 * Stand-in for the Fetch agent platform's wrapper learning and extraction service
 * (com.fetch.wrapperapi.ExtractionService, run by its AutoWrap engine), which cannot be had and has
 * no served counterpart. It learns a flat wrapper from the examples marked up on a page: it finds
 * each example's element on the page (parsed by the project's ParserExample), takes the path steps
 * where the examples of one column differ as the record steps, maps every other column onto each
 * record with the project's own TransformationRule, and extracts one "Data" row per record with an
 * item for every column. Only the members the project calls.
 */
package com.fetch.wrapperapi;

import edu.calvevio.calo.mapping.gui.browser.ParserExample;
import edu.calvevio.calo.mapping.gui.browser.extraction.TransformationRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class ExtractionService {

	public Markup markup() {
		return new Markup();
	}

	/**
	 * Fetches the page at an http or file URL, in the charset its server names (UTF-8 if none).
	 */
	public WebPage getPage(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		String charset = "UTF-8";
		String type = connection.getContentType();
		if (type != null && type.toLowerCase().indexOf("charset=") != -1)
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
		InputStream in = connection.getInputStream();
		String html;
		try {
			html = new String(in.readAllBytes(), charset);
		} finally {
			in.close();
		}
		return new WebPage(url, new ParserExample().getDocument(html));
	}

	/**
	 * Learns from the first page of the markup. Items of its root row are values of the page.
	 * Items of its list are values of records, the list's row being the record's place among the
	 * records: the first column with two examples or more gives the record path, and every other
	 * column is found from its example in the same record.
	 */
	public Rules learn(Markup markup) {
		Rules rules = new Rules();
		MarkupPage[] pages = markup.getMarkupPages();
		if (pages.length == 0)
			return fail(rules, "nothing is marked up");
		WebPage page = pages[0].getSource();
		rules.url = page.getUrl();
		if (page.document == null)
			return fail(rules, "the page " + page.getUrl() + " could not be read");
		Document doc = page.document;
		Row root = pages[0].getRoot();
		for (Item item : root.getItems()) {
			ArrayList<Element> found = find(doc, item.getValue());
			if (found.isEmpty())
				return fail(rules, "\"" + item.getValue() + "\" is not on the page");
			rules.pagePaths.put(item.getName(), found.get(0).getUniquePath());
		}

		RowList list = null;
		for (RowList l : root.getLists())
			if (list == null && l.rows() > 0)
				list = l;
		if (list == null)
			return rules;
		// the rows holding an example, per column
		LinkedHashMap<String, ArrayList<Integer>> exampleRows = new LinkedHashMap<String, ArrayList<Integer>>();
		for (int row = 0; row < list.rows(); row++)
			for (Item item : list.getRow(row).getItems()) {
				if (!exampleRows.containsKey(item.getName()))
					exampleRows.put(item.getName(), new ArrayList<Integer>());
				exampleRows.get(item.getName()).add(row);
			}
		String recordColumn = null;
		for (String name : exampleRows.keySet())
			if (recordColumn == null && exampleRows.get(name).size() > 1)
				recordColumn = name;
		if (recordColumn == null) {
			// one record: its values are read like those of the page
			for (int row = 0; row < list.rows(); row++)
				for (Item item : list.getRow(row).getItems()) {
					ArrayList<Element> found = find(doc, item.getValue());
					if (found.isEmpty())
						return fail(rules, "\"" + item.getValue() + "\" is not on the page");
					rules.pagePaths.put(item.getName(), found.get(0).getUniquePath());
				}
			return rules;
		}

		// one element for each example of the record column, all with the same tags on their paths
		ArrayList<Integer> rows = exampleRows.get(recordColumn);
		ArrayList<ArrayList<Element>> candidates = new ArrayList<ArrayList<Element>>();
		for (int row : rows) {
			String value = list.getRow(row).getItem(recordColumn).getValue();
			ArrayList<Element> found = find(doc, value);
			if (found.isEmpty())
				return fail(rules, "\"" + value + "\" is not on the page");
			candidates.add(found);
		}
		String[] chosen = chooseSameShape(candidates);
		if (chosen == null)
			return fail(rules, "the examples of " + recordColumn + " are not in records of one form");
		// the steps where the examples differ lose their index: tr[2] and tr[5] give tr
		String[] steps = chosen[0].split("/");
		StringBuffer recordPath = new StringBuffer();
		int recordStep = -1;
		for (int s = 1; s < steps.length; s++) {
			boolean differs = false;
			for (int i = 1; i < chosen.length; i++)
				if (!chosen[i].split("/")[s].equals(steps[s]))
					differs = true;
			if (differs)
				recordStep = s;
			recordPath.append("/").append(differs ? bare(steps[s]) : steps[s]);
		}
		if (recordStep == -1)
			return fail(rules, "the examples of " + recordColumn + " are one element of the page");
		rules.recordPath = recordPath.toString();
		ArrayList<String> records = paths(doc.selectNodes(rules.recordPath));
		// the first example is on the table's row rows.get(0), so the records start that many before it
		rules.firstRecord = Math.max(0, records.indexOf(chosen[0]) - rows.get(0));
		rules.recordPaths.put(recordColumn, new String[] { chosen[0], chosen[0] });

		for (String name : exampleRows.keySet()) {
			if (name.equals(recordColumn))
				continue;
			int row = exampleRows.get(name).get(0);
			String value = list.getRow(row).getItem(name).getValue();
			ArrayList<Element> found = find(doc, value);
			if (found.isEmpty())
				return fail(rules, "\"" + value + "\" is not on the page");
			// the element inside the record of that row, else inside any record, else the first
			int record = rules.firstRecord + row;
			String anchor = record < records.size() ? records.get(record) : chosen[0];
			String path = inRecord(found, anchor, recordStep);
			for (int r = 0; path == null && r < records.size(); r++) {
				path = inRecord(found, records.get(r), recordStep);
				if (path != null)
					anchor = records.get(r);
			}
			if (path == null)
				path = found.get(0).getUniquePath();
			rules.recordPaths.put(name, new String[] { anchor, path });
		}
		return rules;
	}

	/**
	 * Applies the rules to a page: the result's list "Data" gets a row per record, each with an item
	 * for every column the rules know (a value of the page is repeated in every row).
	 */
	public ExtractionResult extractFlat(Rules rules, WebPage page) {
		Markup result = new Markup();
		RowList data = result.getMarkupPage(page).getRoot().getList("Data");
		if (rules.failure != null)
			return new ExtractionResult(new String[] { rules.failure }, false, result);
		if (page == null || page.document == null)
			return new ExtractionResult(new String[] { "the page could not be read" }, false, result);
		Document doc = page.document;
		HashMap<String, String> pageValues = new HashMap<String, String>();
		for (String name : rules.pagePaths.keySet())
			pageValues.put(name, value(doc, rules.pagePaths.get(name)));
		ArrayList<String> names = rules.names();
		if (rules.recordPath == null) {
			Row row = data.getRow(0);
			for (String name : names)
				row.setItem(name, pageValues.get(name));
		} else {
			HashMap<String, TransformationRule> transformations = new HashMap<String, TransformationRule>();
			for (String name : rules.recordPaths.keySet()) {
				TransformationRule rule = new TransformationRule();
				rule.createRule(rules.recordPaths.get(name)[0], rules.recordPaths.get(name)[1]);
				transformations.put(name, rule);
			}
			ArrayList<String> records = paths(doc.selectNodes(rules.recordPath));
			for (int record = rules.firstRecord; record < records.size(); record++) {
				Row row = data.getRow(data.rows());
				for (String name : names) {
					if (pageValues.containsKey(name))
						row.setItem(name, pageValues.get(name));
					else
						row.setItem(name, value(doc, transformations.get(name).applyRule(records.get(record))));
				}
			}
		}
		String[] messages = new String[] { "record path: " + rules.recordPath + " from record " + rules.firstRecord,
				data.rows() + " rows extracted from " + page.getUrl() };
		return new ExtractionResult(messages, data.rows() > 0, result);
	}

	public ExtractionResult learnAndExtractFlat(Markup markup) {
		Rules rules = learn(markup);
		MarkupPage[] pages = markup.getMarkupPages();
		return extractFlat(rules, pages.length > 0 ? pages[0].getSource() : null);
	}

	/**
	 * Saves the agent as the folder dir/name: its rules and address (rules.properties), and what it
	 * extracts from the page at url now, as the examples of its outputs (outputs.tsv: a line of
	 * column names, then a line per row, tab-separated); a web agent has no inputs, so inputs.tsv
	 * holds an empty line of names.
	 */
	public void generateAgent(Rules rules, File dir, String name, String url) throws Exception {
		if (rules.failure != null)
			throw new Exception("no agent generated: " + rules.failure);
		ExtractionResult result = extractFlat(rules, getPage(url));
		File agent = new File(dir, name);
		agent.mkdirs();
		if (!agent.isDirectory())
			throw new IOException("cannot make the folder " + agent);

		Properties saved = new Properties();
		saved.setProperty("url", url);
		if (rules.recordPath != null)
			saved.setProperty("recordPath", rules.recordPath);
		saved.setProperty("firstRecord", String.valueOf(rules.firstRecord));
		for (String item : rules.pagePaths.keySet())
			saved.setProperty("page." + item, rules.pagePaths.get(item));
		for (String item : rules.recordPaths.keySet()) {
			saved.setProperty("record." + item + ".from", rules.recordPaths.get(item)[0]);
			saved.setProperty("record." + item + ".to", rules.recordPaths.get(item)[1]);
		}
		OutputStream out = new FileOutputStream(new File(agent, "rules.properties"));
		try {
			saved.store(out, "agent " + name);
		} finally {
			out.close();
		}

		PrintWriter inputs = new PrintWriter(new File(agent, "inputs.tsv"), "UTF-8");
		inputs.print("\n");
		inputs.close();
		PrintWriter outputs = new PrintWriter(new File(agent, "outputs.tsv"), "UTF-8");
		ArrayList<String> names = rules.names();
		outputs.print(String.join("\t", names) + "\n");
		RowList data = result.getExtractedData().getMarkupPages()[0].getRoot().getList("Data");
		for (int row = 0; row < data.rows(); row++) {
			ArrayList<String> values = new ArrayList<String>();
			for (String item : names)
				values.add(data.getRow(row).getItem(item).getValue());
			outputs.print(String.join("\t", values) + "\n");
		}
		outputs.close();
	}

	static Rules fail(Rules rules, String why) {
		rules.failure = why;
		return rules;
	}

	/** text with its white space (no-break spaces too) made single spaces, trimmed */
	static String normalize(String text) {
		return text.replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
	}

	/** the text of the node at the path, "" when there is none */
	static String value(Document doc, String path) {
		try {
			Node node = doc.selectSingleNode(path);
			return node == null ? "" : normalize(node.getStringValue());
		} catch (Exception e) {
			return "";
		}
	}

	/** the innermost elements whose text is the value */
	static ArrayList<Element> find(Document doc, String value) {
		ArrayList<Element> found = new ArrayList<Element>();
		String target = normalize(value);
		if (target.length() > 0 && doc.getRootElement() != null)
			find(doc.getRootElement(), target, found);
		return found;
	}

	static boolean find(Element element, String target, ArrayList<Element> found) {
		String text = normalize(element.getStringValue());
		if (text.indexOf(target) == -1)
			return false;
		boolean inChild = false;
		for (Iterator i = element.elementIterator(); i.hasNext();)
			inChild |= find((Element) i.next(), target, found);
		if (!inChild && text.equals(target)) {
			found.add(element);
			return true;
		}
		return inChild;
	}

	/**
	 * Paths, one for each example, of different elements with the same tags along their paths, or
	 * null when the examples have no such elements.
	 */
	static String[] chooseSameShape(ArrayList<ArrayList<Element>> candidates) {
		for (Element first : candidates.get(0)) {
			String[] chosen = new String[candidates.size()];
			chosen[0] = first.getUniquePath();
			String shape = bare(chosen[0]);
			for (int i = 1; i < chosen.length; i++)
				for (Element e : candidates.get(i))
					if (chosen[i] == null && bare(e.getUniquePath()).equals(shape)
							&& !Arrays.asList(chosen).contains(e.getUniquePath()))
						chosen[i] = e.getUniquePath();
			boolean all = true;
			for (String path : chosen)
				all &= path != null;
			if (all)
				return chosen;
		}
		return null;
	}

	/** the path of the element of found that lies in the record of the anchor, or null */
	static String inRecord(ArrayList<Element> found, String anchor, int recordStep) {
		String[] steps = anchor.split("/");
		String record = String.join("/", Arrays.copyOfRange(steps, 0, recordStep + 1)) + "/";
		for (Element e : found)
			if (e.getUniquePath().startsWith(record))
				return e.getUniquePath();
		return null;
	}

	/** a path or step without its indexes: "tr[2]/td[1]" gives "tr/td" */
	static String bare(String path) {
		return path.replaceAll("\\[[^\\]]*\\]", "");
	}

	static ArrayList<String> paths(List nodes) {
		ArrayList<String> paths = new ArrayList<String>();
		for (Object node : nodes)
			paths.add(((Node) node).getUniquePath());
		return paths;
	}
}
