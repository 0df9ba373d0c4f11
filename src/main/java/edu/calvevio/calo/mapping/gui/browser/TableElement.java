package edu.calvevio.calo.mapping.gui.browser;

import edu.calvevio.calo.mapping.gui.browser.extraction.TransformationRule;

import org.dom4j.Document;

/**
 * row and column place the value in the table; xPath is where it was found in the page.
 */
public class TableElement {
    // This class represents an element in the extracted table
    
    public String xPath;
    public int column;
    public int row;
    public String value;
    public Navigation nav; // this points to the navigation object
    /**
     * Stays -1 until a caller sets it.
     */
    public int pivotingColumn = -1;
    public TransformationRule tRule = null; // the path transformation rule for this element
    public Document doc;
    
    public TableElement(int inRow, int inCol, String inVal, String path, Navigation inNav) {                
        row = inRow;
        column = inCol;
        value = inVal;
        xPath = path;
        nav = inNav;
    }
}
