package edu.calvevio.calo.mapping.gui.browser;

import org.dom4j.Document;

/**
 * A browser whose current page the click-expansion (WebSourceInfo) reads: its address, and its
 * document with every element marked by a "uniqueid" attribute (TrinityUtil.treeWalk).
 */
public interface Browser {

	public ParserExample getParser();

	public String getCurrentURL();

	public Document getCurrentDoc();
}
