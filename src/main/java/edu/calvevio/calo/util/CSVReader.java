package edu.calvevio.calo.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

/*
 * Routines for reading comma-separated-value files.
 */
public class CSVReader {
    
    /** Read comma-separated values from a file.
     *
     * @param  inputFile       file to read from
     * @param  parseNumbers  not used; numbers are always parsed
     * @return Vector of Vectors of data values (Strings or Doubles)
     * @exception IOException  if an I/O error occurred
     */
    public static Vector readFile (File inputFile, boolean parseNumbers)
	throws IOException
    {
	// Each element is one input line, held as a Vector of Doubles and Strings.
	Vector lines = new Vector();
	StreamTokenizer st;
	Reader r = null;

	try {
	    // Set up the file as a stream tokenizer
	    r = new FileReader(inputFile);
	    st = setupTokenizer(r, parseNumbers);
	
	    // Read the data lines from it
	    for (Vector line = readDataLine(st);
		 line != null;
		 line = readDataLine(st)) {
		lines.add(line);
	    }
	    return lines;
	}
	finally {
	    // The reader is closed even when tokenizing throws. A failure while closing is dropped so
	    // that it cannot replace the result or the original exception.
	    if (r != null) {
		try {
		    r.close();
		}
		catch (IOException ioe) {
		}
	    }
	}
    }

    private static StreamTokenizer setupTokenizer (Reader r,
						   boolean parseNumbers)
    {
	StreamTokenizer st =
	    new StreamTokenizer(r);
	// Every printable character, spaces, '/' and '@' included, belongs to a value; control
	// characters separate values and '"' quotes one. readDataLine turns numbers into Doubles.
	st.resetSyntax();
	st.wordChars(' ', 255);
	st.whitespaceChars(0, ' ' - 1);
	st.quoteChar('"');
	// Line ends must come back as tokens so that readDataLine can split rows. Without this, the
	// whole file would read as one row.
	st.eolIsSignificant(true);
	// Commas come back as tokens, so that readDataLine can give ",," an empty value.
	st.ordinaryChar(',');
	return st;
    }


    // Returns null at the end of input; lines that hold no values are skipped
    private static Vector readDataLine (StreamTokenizer st)
	throws IOException
    {
	Vector result = new Vector();
	// the commas seen on this line
	int fields = 0;
	for (;;) {
	    int tag = st.nextToken();
	    switch (tag) {
	    case ',':
		// A comma with no value since the last one (or the line's start) ends an empty field.
		if (result.size() == fields)
		    result.add("");
		fields++;
		break;
	    case StreamTokenizer.TT_NUMBER:
		result.add(new Double(st.nval));
		break;
	    case StreamTokenizer.TT_EOL:
	    case StreamTokenizer.TT_EOF:
		if (result.size() > 0) {
		    // a comma at the end of the line leaves an empty last field
		    if (result.size() == fields)
			result.add("");
		    return result;
		}
		// The end of input returns null, which ends the loop in readFile; a blank line is skipped.
		if (tag == StreamTokenizer.TT_EOF)
		    return null;
		break;
	    case StreamTokenizer.TT_WORD:
		// A plain decimal number becomes a Double; other words keep their text, trimmed.
		String word = st.sval.trim();
		result.add(word.matches("-?(\\d+\\.?\\d*|\\.\\d+)") ? (Object) new Double(word) : word);
		break;
	    default:
		// Quoted strings arrive here, with their text in sval.
		result.add(st.sval);
		break;
	    }
	}
    }


    // Test method
    public static void main (String[] args) {
	try {
	    Vector data = readFile(new File(args[0]), true);
	    System.out.println("Read data from " + args[0]);
	    System.out.println();
	    for (int i = 0; i < data.size(); i++) {
		System.out.println("Line " + i);
		Vector line = (Vector) data.elementAt(i);
		for (int j = 0; j < line.size(); j++) {
		    System.out.println("   >" + line.elementAt(j));
		}
	    }
	}
	catch (IOException ioe) {
	    System.err.println("Error: " + ioe);
	}
    }

}
