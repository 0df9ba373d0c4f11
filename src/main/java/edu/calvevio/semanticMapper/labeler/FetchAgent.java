/*
 * Wraps the AgentInfo of one named agent in a repository and presents its inputs and outputs as
 * one numbered list of columns, inputs first. The constructor reads the input and output counts
 * once, and every other method uses those cached counts. getInputOutputExamples turns the
 * per-column example lists into rows of equal length.
 */
package edu.calvevio.semanticMapper.labeler;

import com.fetch.caloyear3.api.AgentInfo;

import java.util.ArrayList;

public class FetchAgent 
{
    private AgentInfo _agentInfo = null;
    private int _nInputColumns;
    private int _nOutputColumns;
    
    
    public FetchAgent(String repository, String agentName)
        throws Exception
    {
        _agentInfo = new AgentInfo(repository, agentName);
        if (_agentInfo == null) {
            throw new Exception ("Error: AgentInfo returned null\n");
        }
        _nInputColumns = _agentInfo.getNumInputs();
        _nOutputColumns = _agentInfo.getNumOutputs();
    }
    
    /**
     * An index past the inputs maps into the outputs. With 3 inputs, column 3 is output 0 and
     * column 4 is output 1. No upper bound is checked here.
     */
    public String getColumnName(int column) 
    {
        if (column < _nInputColumns) {
            return getInputColumnName(column);
        }
        else {
            return getOutputColumnName(column - _nInputColumns);
        }
    }
    
    public String getInputColumnName(int column) 
    {
        return _agentInfo.getInputName(column);
    }
    
    /**
     * List positions match input column indexes.
     */
    public ArrayList<String> getInputColumnNames() 
    {
        ArrayList<String> inputs = new ArrayList<String>(_nInputColumns);
        for (int i = 0; i < _nInputColumns; i++) {
            inputs.add(_agentInfo.getInputName(i));
        }
        return inputs;
    }

    /**
     * Builds one row per index up to the largest example count of any column, each row holding all
     * input cells and then all output cells. A column with fewer examples, or a null example, gets
     * nullValue. Inputs holding 3 and 1 examples and one output holding 2 give 3 rows of 3 cells,
     * and row 2 is the first input's third example followed by two nullValue cells.
     */
    public ArrayList<ArrayList<String> > getInputOutputExamples(String nullValue) 
    {
        ArrayList<ArrayList<String>> examples = 
            new ArrayList<ArrayList<String>>();
        int maxExamples = 0;
        int [] inputExampleCount = new int[_nInputColumns];
        int [] outputExampleCount = new int[_nOutputColumns];
        for (int i = 0; i < _nInputColumns; i++) {
            int nExamples = _agentInfo.getNumInputExamples(i);
            inputExampleCount[i] = nExamples;
            if (nExamples > maxExamples) {
                maxExamples = nExamples;
            }
        }
        for (int i = 0; i < _nOutputColumns; i++) {
            int nExamples = _agentInfo.getNumOutputExamples(i);
            outputExampleCount[i] = nExamples;
            if (nExamples > maxExamples) {
                maxExamples = nExamples;
            }
        }
        // With no columns, or no examples anywhere, maxExamples stays 0 and the list is empty.
        for (int row = 0; row < maxExamples; row++) {
            ArrayList<String> rowData = 
                new ArrayList<String>(_nInputColumns + _nOutputColumns);
            for (int i = 0; i < _nInputColumns; i++) {
                if (row < inputExampleCount[i]) {
                    String example = _agentInfo.getInputExample(i, row);
                    if (example == null) {
                        rowData.add(nullValue);
                    }
                    else {
                        rowData.add(example);
                    }
                }
                else {
                    rowData.add(nullValue);
                }
            }
            for (int i = 0; i < _nOutputColumns; i++) {
                if (row < outputExampleCount[i]) {
                    String example = _agentInfo.getOutputExample(i, row);
                    if (example == null) {
                        rowData.add(nullValue);
                    }
                    else {
                        rowData.add(example);
                    }
                }
                else {
                    rowData.add(nullValue);
                }            
            }
            examples.add(rowData);
        }
        return examples;
    }
    
    public int getNumberOfInputs() 
    { 
        return _nInputColumns;
    }
    
    public int getNumberOfOutputs() 
    { 
        return _nOutputColumns;
    }
    
    public String getOutputColumnName(int column) 
    {
        return _agentInfo.getOutputName(column);
    }
    
    public ArrayList<String> getOutputColumnNames() 
    {
        ArrayList<String> outputs = new ArrayList<String>(_nOutputColumns);
        for (int i = 0; i < _nOutputColumns; i++) {
            outputs.add(_agentInfo.getOutputName(i));
        }
        return outputs;
    }
}
