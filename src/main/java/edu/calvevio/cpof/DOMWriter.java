package edu.calvevio.cpof;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as XML text; markup characters in text are escaped.
 */
public class DOMWriter {

	/** Canonical output has no XML declaration. */
	boolean canonical;

	public DOMWriter(boolean canonical) {
		this.canonical = canonical;
	}

	/**
	 * The document as text, each level indented by indent spaces (0: all on one line).
	 */
	public String toString(Document d, int indent) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, canonical ? "yes" : "no");
		if (indent > 0) {
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
		}
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(out));
		return out.toString();
	}
}
