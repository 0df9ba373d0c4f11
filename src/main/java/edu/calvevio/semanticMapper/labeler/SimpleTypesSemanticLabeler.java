/*
 * Assigns data-type labels to columns of text values using patterns read from a model. initialize
 * must run first: it fills _patterns from the "Section: SimpleTypes" block of a model stream.
 * labelColumn, labelExamples and labelTable then unquote and tokenize each cell and drop markup
 * tokens. Each pattern is scored against every non-null example using weighted prefix matches
 * times a length score. Scores are normalized, sorted in LabelScore's order, cut at a threshold
 * and trimmed to _numTopPredictions. labelExamples and labelTable keep the per-column results in
 * _columnLabels, which getColumnLabels reads back.
 */
package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.learner.PatternNode;
import edu.calvevio.semanticMapper.learner.PatternObject;
import edu.calvevio.semanticMapper.tokenizer.IStalkerTokenTypes;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerTokenFactory;
import edu.calvevio.semanticMapper.tokenizer.Tokenizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SimpleTypesSemanticLabeler implements ISemanticLabeler {

    private final static boolean _debug = false;
    
    /**
     * Caps how many labels are returned per column; stays 4 until initialize sets it.
     */
    protected int _numTopPredictions = 4;

    /**
     * Static, so setting it changes every instance; when true, labelExamples hands all columns'
     * labels to the MetaLabeler before storing them.
     */
    public static boolean _USE_META_LABELER = false; 

    /**
     * One array per column index, replaced as a whole by storeColumnLabels on each labelExamples
     * call; null until then.
     */
    protected ArrayList<LabelScore[]> _columnLabels;

    /**
     * Filled in model-file order by readPatterns; index i here lines up with index i of
     * patternScores in labelTokenizedColumn.
     */
    protected ArrayList<PatternObject> _patterns;

    protected MetaLabeler _metaLabeler = new MetaLabeler();

    public ILabelScore[] getColumnLabels(int columnIndex) {
        // Before any labeling, or for an index at or past the column count, an empty array is
        // returned instead of throwing.
        if( _columnLabels != null && columnIndex < _columnLabels.size() ) {
            return _columnLabels.get(columnIndex);
        }
        return new LabelScore[0]; 
    }

    public void initialize(InputStream modelInput, int numTopPredictions) 
        throws IOException, InvalidDataTypeException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(modelInput));
        // InputStreamReader without a charset decodes the model with the platform default
        // encoding.
        initialize(reader, numTopPredictions);
    }

    public void initialize(BufferedReader reader, int numTopPredictions)
        throws IOException {
        _numTopPredictions = numTopPredictions;
        // A fresh list each time, so calling initialize again replaces the model rather than
        // adding to it.
        _patterns = new ArrayList<PatternObject>();
        readPatterns( reader );
    }

    public ILabelScore[] labelColumn(List<String> column) {

        // Stripping off the quotes.
        ArrayList<ArrayList<StalkerToken>> tokenizedColumn = new ArrayList();

        // Only a matching pair of outer quotes is removed, double quotes before single; e.g. "'5'"
        // wrapped in double quotes is trimmed to '5' and then to 5.
        for( String example : column ) {
            example = example.trim();
            if( example.startsWith("\"") && 
                example.endsWith("\"") ) {
                example = example.substring(1, example.length()-1).trim();
            }
            if( example.startsWith("'") &&  
                example.endsWith("'")) {
                example = example.substring(1, example.length()-1).trim();
            }
            ArrayList<StalkerToken> tokens = stripHTMLTokens
                ( Tokenizer.tokenize(example,StalkerTokenFactory.getInstance()) );
            tokenizedColumn.add(tokens);
        }

        // The result is returned only and is not stored in _columnLabels, unlike labelExamples.
        List<LabelScore> scores = labelTokenizedColumn(tokenizedColumn);

        int num = Math.min(_numTopPredictions, scores.size());
        ILabelScore[] topScores = new ILabelScore[num];
        for( int i = 0; i < num; i++) {
            topScores[i] = scores.get(i);
        }
        return topScores;
    }

    public int labelExamples(List<? extends List<String>> examples) {
        // The column count comes from the first row; an empty list throws, and a longer later row
        // fails in getTokenizedColumns, while a shorter one just adds fewer examples.
        int numColumns = examples.get(0).size();

		ArrayList<LabelScore[]> columnLabels = new ArrayList<LabelScore[]>(numColumns);

        List< ? extends List < ? extends List<StalkerToken> > >columns = 
            getTokenizedColumns( examples, numColumns );
        
        for( List< ? extends List<StalkerToken> > column : columns ) {
            List<LabelScore> topPatterns = labelTokenizedColumn(column);

            Collections.sort(topPatterns, new LabelScore());

            int num = Math.min(_numTopPredictions, topPatterns.size());
            LabelScore[] arrScores = new LabelScore[num];
            for( int x = 0; x < num; x++) arrScores[x] = topPatterns.get(x);
            columnLabels.add(arrScores);
        }

        // storeColumnLabels re-sorts and re-trims each array after this step.
        if( _USE_META_LABELER ) {
            _metaLabeler.applyMetaLabeling(columnLabels);
        }

        storeColumnLabels( numColumns, columnLabels );

        return numColumns;
    }

    public int labelTable( 
                          String driverClassName,
                          String connectionURL,
                          String username,
                          String password,
                          String tableName)
        throws InstantiationException, SQLException, 
               IllegalAccessException, ClassNotFoundException {
           

        // Loading the driver class by name lets it register with DriverManager before the
        // connection is requested.
        Class.forName(driverClassName).newInstance();
        Connection con=DriverManager.getConnection
            (connectionURL,username,password);
        Statement stmt=con.createStatement();
        ResultSet rs=stmt.executeQuery
            ("select * from " + tableName);

        // JDBC columns are numbered from 1, which is why the loop below runs from 1 to numColumns
        // inclusive.
        int numColumns = rs.getMetaData().getColumnCount();
		ArrayList< ArrayList<String> > tableData = new ArrayList< ArrayList<String> >();


        // Every row is held in memory as strings before any labeling starts.
        while(rs.next()) {
            ArrayList<String> row = new ArrayList<String>();
            for( int col = 1; col <= numColumns; col++ ) {
                // a NULL cell is an empty example, which the labeler skips
                String value = rs.getString(col);
                row.add( value == null ? "" : value );
            }
            tableData.add(row);
        }
        labelExamples( tableData );
        con.close();

        return numColumns;
    }

    /**
     * Returns -1 on a mismatch, 0 when the pattern covers the whole example, and otherwise the
     * node count for a prefix match; e.g. a 2-node pattern matching the first two of 3 tokens
     * returns 2.
     */
    protected int checkIfPatternNodeMatches(List<StalkerToken> example, 
                                            LinkedList<PatternNode> patternNodes) {
        if( example.size() < patternNodes.size() ) {
            return -1;
        }
        for( int i = 0; i < patternNodes.size(); i++ ) {
            PatternNode pNode = patternNodes.get(i);
            StalkerToken exampleToken = example.get(i);

            if( exampleToken == null || 
                exampleToken.getText() == "null" ) {
                return -1;
            }
            // A node without literal text must carry a token type that the example token
            // satisfies; a node with neither rejects the example.
            if( pNode._token == null ) {
                if( pNode._tokenType == null ||
                    !pNode._tokenType.satisfiesTokenType(exampleToken) ) {
                    return -1;
                }
            } 
            else {
                // A node with literal text matches only a token whose text is exactly equal.
                if( ! pNode._token.getText().equals(exampleToken.getText()) ) {
                    return -1;
                }
            }
        }
        // full match is 0
        if( example.size() == patternNodes.size() ) {
            return 0;
        } 
        
        // partial match returns the number of matched tokens
        return patternNodes.size();
    }

    protected List< ? extends List < ? extends List < StalkerToken >>> 
            getTokenizedColumns(List< ? extends List<String>> input, int numColumns) {

        // One list per column; each entry is one row's token list for that column.
        ArrayList< ArrayList < ArrayList<StalkerToken> >> columns = new ArrayList (numColumns);
                                          
        for( int i = 0; i < numColumns; i++ ) {
			ArrayList< ArrayList<StalkerToken> > column = 
                new ArrayList< ArrayList<StalkerToken> >();
            columns.add(column);
        }

        for( List<String> inputRow : input ) {
            // Walks the row's own length, not numColumns, so rows may differ in length as long as
            // none exceeds numColumns.
            for( int col = 0; col < inputRow.size() ; col++ ) {

                String strColumn = inputRow.get(col).trim();

                // Stripping off the quotes.
                if( strColumn.startsWith("\"") && 
                    strColumn.endsWith("\"") ) {
                    strColumn = strColumn.substring(1, strColumn.length()-1).trim();
                }
                if( strColumn.startsWith("'") &&  
                    strColumn.endsWith("'")) {
                    strColumn = strColumn.substring(1, strColumn.length()-1).trim();
                }

                ArrayList<StalkerToken> tokens = stripHTMLTokens
                    ( Tokenizer.tokenize(strColumn,StalkerTokenFactory.getInstance()) );

                ArrayList< ArrayList<StalkerToken> > column = columns.get(col);
                column.add(tokens);
            }
        }

        return columns;
    }

    /**
     * Adds PatternObject.weigh for every starting pattern that matches; full and prefix matches
     * count the same.
     */
    protected int getWeightedNumberOfPatternsMatched(List<StalkerToken> example, PatternObject patternObj ) {
        int weightedNumMatches = 0;

        for( LinkedList<PatternNode> patterns : patternObj.getStartingPatterns() ) {
            int ret = checkIfPatternNodeMatches(example, patterns);
            if( ret != -1 ) {
                weightedNumMatches += PatternObject.weigh(patterns);
            }
        }
        return weightedNumMatches;
    }

    /* There are three conditions that can cause a Null example: the example 
       has no tokens, it is the single token "null", or it is exactly "n/a".
     */
    protected boolean isNullExample(List<StalkerToken> example) {
        if( example.size() == 0 ) {
            return true; 
        }

        //true if example matches "null"
        for( int j = 0; j < example.size() && example.size() < 2; j++ ) {
            StalkerToken token = example.get(j);

            // match a single token null
            if( token.toString().equalsIgnoreCase("null") ) {
                return true;
            }
        }

        //true if example is exactly "n/a"
        if( example.size() < 4  && example.size() > 2 && 
            example.get(0).toString().equalsIgnoreCase("n") && 
            example.get(1).toString().equalsIgnoreCase("/") &&
            example.get(2).toString().equalsIgnoreCase("a") ) {
            return true; 
        }

        return false;
    }

    protected List<LabelScore> labelTokenizedColumn( List< ? extends List<StalkerToken>> column ) {
        // One score per pattern, at the same index as in _patterns, so the loops below can pair
        // them by position.
        ArrayList<LabelScore> patternScores = new ArrayList<LabelScore>(_patterns.size());

        // Initializing a score for each of the types
        for( int i = 0; i < _patterns.size(); i++ ) {
            patternScores.add(new LabelScore(_patterns.get(i).getDataType(), 0));
        }

        // Null examples are left out of this count, so normalization divides by non-null examples
        // only.
        int numNotNullExamples = 0;
        for( List<StalkerToken> example : column ) {

            //test for null before looking at regex matches
            if(isNullExample(example)) {
                continue;
            }
            numNotNullExamples++;

            for( int i = 0; i < _patterns.size(); i++ ) {
                PatternObject pattern = _patterns.get(i);
                LabelScore patternScore = patternScores.get(i);

                int weightedNumMatches = getWeightedNumberOfPatternsMatched(example,pattern);

                // if one of the patterns matched.
                if( weightedNumMatches > 0 ) {
                    // E.g. a weighted match count of 2 and a length score of 3.5 give 7.0, added
                    // below as 7 after the int cast.
                    double score = weightedNumMatches * scoreMatch(example,pattern);

                    // Normalizing when we are done counting.
                    patternScore.incrementMatches();
                    patternScore.addToScore((int) score); 
                }
            }
        }

        normalizePatternScores(patternScores, numNotNullExamples);

        Collections.sort(patternScores, new LabelScore());
        ArrayList<LabelScore> topMatches = new ArrayList<LabelScore>();
        for( int i = 0; i < patternScores.size(); i++) {
            LabelScore patternScore = patternScores.get(i);
            float score = patternScore.getScore();

            // Stop at the first label whose score times its number of matches
            // falls below the threshold.
            if( score * patternScore.getNumberOfMatches() < 3 ) {
                // E.g. a score of 0.5 with 5 matches gives 2.5 and ends the list here; with 6
                // matches it gives 3.0 and the label is kept.
                break;
            }
            
            topMatches.add(patternScore);
        }

        // subList returns a view backed by topMatches, not a copy.
        return topMatches.subList( 0, Math.min(_numTopPredictions, topMatches.size()) );
    }

    protected void normalizePatternScores(ArrayList<LabelScore> patternScores, int numExamples) {
        for( int i = 0; i < patternScores.size(); i++) {
            LabelScore patternScore = patternScores.get(i);
            patternScore.normalize(numExamples);
        }
    }

    /**
     * Reads only lines between "Section: SimpleTypes" and the next "End Section", skipping ";"
     * lines. Inside the section, "<source" lines add sources, other "<" lines numeric features,
     * "[" lines starting patterns and "{" lines co-occurrence types. "::" lines are skipped, and
     * any other line starts a new pattern named by that line.
     */
    protected void readPatterns(BufferedReader input ) throws IOException {
        // Section lines that come before the first name line attach to this unnamed pattern.
        PatternObject currentPattern = new PatternObject(null);
        String aLine = null;
        boolean sectionStarted = false; 

        while ((aLine = input.readLine()) != null) {
            // Tested first, so a ";" line can never open or close the section.
            if( aLine.startsWith(";")) continue;

            if ( aLine.startsWith("Section: SimpleTypes") ) {
                sectionStarted = true;
                continue;
            }
            if ( aLine.startsWith("End Section") ) {
                if (sectionStarted) {
                    // Reached the end of the Section, we are done reading the file.
                    break;
                } 
                else {
                    // End Section comment is ignored if before the section begins.
                    continue;
                }
            }

            // Must stay before the general "<" test, since "<source" lines also start with "<".
            if ( sectionStarted && aLine.startsWith("<source")) {
                currentPattern.addSource(aLine);
                continue;                    
            }
                
            if ( sectionStarted && aLine.startsWith("<")) {
                currentPattern.addNumericFeature(aLine);
                continue;                    
            }
            if ( sectionStarted && aLine.startsWith("[")) {
                currentPattern.addStartingPattern(aLine);
                continue;
            }
            if ( sectionStarted && aLine.startsWith("::")) {
                continue;
            }
            if ( sectionStarted && aLine.startsWith("{")) {
                currentPattern.addCoocurranceTypes(aLine);
                continue;
            }
                
            // New Pattern.
            if ( sectionStarted) {
                // Bank the last Pattern!
                if (currentPattern.size() > 0) {
                    // A copy is banked and currentPattern is replaced next, so later lines never
                    // change a stored pattern.
                    _patterns.add(currentPattern.copy());
                }
                    
                currentPattern = new PatternObject(aLine);
                continue; 
            }           
        }
            
        // Bank the last Pattern!
        if (currentPattern.size() > 0) {
            // Banks the pattern still open when the loop ends at "End Section" or at end of
            // stream.
            _patterns.add(currentPattern.copy());
        }
    }

    /**
     * Compares the example's token count with numeric features 0 (mean) and 1 (sigma). With mean
     * 5: length 5 scores 5, length 3 scores 3, and length 12 scores max(0.1, -2) = 0.1. A negative
     * feature scores 0, so a matched pattern then adds nothing.
     */
    protected double scoreMatch(List<StalkerToken> example, PatternObject pattern) {

        double length = example.size();
        double mean = pattern.getNumericFeature(0);
        double sigma = pattern.getNumericFeature(1);

        // Don't know anything about the string length.
        if ( mean < 0 || sigma < 0 ) {
            return 0; 
        }

        double score = mean;

        // Perfect match of the mean length
        if ( length == mean ) {
            return score; 
        }

        if ( sigma == 0 ) {
            sigma = 0.1; 
        }

        // Right now the score is abs distance away from mean.
        score = score - 
            Math.abs(length - mean); 

        // The only general scheme for getting some score, even at the tails of
        // the distribution.
        score = Math.max(0.1,score); 

        return score;
    }

    /**
     * Tokenizer.tokenize yields a raw list, so each element is cast to StalkerToken here.
     */
    protected ArrayList<StalkerToken> stripHTMLTokens(ArrayList tokens) {
        ArrayList<StalkerToken> newTokens = new ArrayList<StalkerToken>();
        for( int i = 0; i < tokens.size() ; i++ ) {
            StalkerToken token = (StalkerToken) tokens.get(i);
            // Drops tokens flagged or typed as HTML
            if ( !token.hasFlag(IStalkerTokenTypes.FLAG_MARKUP)  && 
                 !token.isType(IStalkerTokenTypes.TYPE_HTMLTAG) ) {
                newTokens.add(token);
            }
        }
        return newTokens;
    }

    /**
     * newColLabels needs at least numColumns entries; each array is copied into a new sorted,
     * trimmed array, so _columnLabels shares no arrays with the input list.
     */
    protected void storeColumnLabels(int numColumns, List<LabelScore[]> newColLabels) {

        _columnLabels = new ArrayList<LabelScore[]>(numColumns);
        for (int i = 0; i < numColumns; i++) {
            LabelScore[] arrScores = newColLabels.get(i);

            ArrayList<LabelScore> scores = new ArrayList<LabelScore>();
            for( LabelScore sc : arrScores ) { scores.add(sc); } 

            Collections.sort(scores, new LabelScore());
            int num = Math.min(_numTopPredictions, scores.size());
            LabelScore[] finalArrScores = new LabelScore[num];
            for( int x = 0; x < num; x++) finalArrScores[x] = scores.get(x);
            _columnLabels.add(finalArrScores);
        }
    }

    /**
     * Returns new arrays in LabelScore's order; with trim false, every entry of each column is
     * kept.
     */
    protected ArrayList<LabelScore[]> sortColumnLabels(List<LabelScore[]> columnLabels, boolean trim) {
        int numColumns = columnLabels.size();
        ArrayList<LabelScore[]> newColLabels = new ArrayList<LabelScore[]>(numColumns);
		for(int j = 0; j < numColumns ; j++ ) {
			LabelScore[] columnScore = columnLabels.get(j);

            ArrayList<LabelScore> topPatterns = new ArrayList<LabelScore>();
            for( LabelScore s : columnScore ) topPatterns.add(s);
			Collections.sort(topPatterns, new LabelScore());

            int numElems = 0;
            if( trim ) numElems = Math.min(_numTopPredictions, topPatterns.size());
            else       numElems = topPatterns.size(); 

            LabelScore[] arrPatterns = new LabelScore[numElems];
            for( int k = 0; k < numElems; k++) arrPatterns[k] = topPatterns.get(k);
            newColLabels.add(arrPatterns);
        }
        return newColLabels;
    }

}
