/*
 * Labels the input and output columns of a FetchAgent's examples with a complex-type labeler, then
 * groups columns by their best labels. The examples hold the inputs first, at indexes 0 to
 * numInputs-1, and the outputs after them. Each pass takes every column's top label, or null when
 * it has none, and passes that list to the GroupingsGenerator. It then prints each grouping's
 * column names with their labels, followed by the grouping's data type. The labeler must have
 * labelled the examples before getColumnLabels is called.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.FetchAgent;
import edu.calvevio.semanticMapper.labeler.Grouping;
import edu.calvevio.semanticMapper.labeler.GroupingsGenerator;
import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.ISemanticLabeler;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestGroupings {
    public static void main(String[] args) throws
            InvalidDataTypeException, IOException, Exception {

        ISemanticLabeler labeler = new ComplexTypeSemanticLabeler();
        GroupingsGenerator groupingsGenerator = new GroupingsGenerator();

        //initialize
        labeler.initialize(new FileInputStream("edu/calvevio/semanticMapper/model/model-complex.txt"), 4);
        // The second argument names the root complex type that groupings are assigned under.
        groupingsGenerator.initialize(new FileInputStream("edu/calvevio/semanticMapper/model/datatypes.txt"), "clib:CT-ComplexType");
        FetchAgent agent = new FetchAgent("C:\\Program Files\\Fetch Technologies\\Agents", "CEEDirectoryAgent"); 
              
        ArrayList<ArrayList<String>> examples = agent.getInputOutputExamples("");        
        //label columns
        labeler.labelExamples(examples);
        
        //get labels for input
        ArrayList<String> topInputLabels = new ArrayList<String>();
        int numInputs = agent.getNumberOfInputs();
        for (int i = 0; i < numInputs; i++) {            
            ILabelScore[] columnLabels = labeler.getColumnLabels(i);
            
            if (columnLabels != null && columnLabels.length > 0) {
                topInputLabels.add(columnLabels[0].getLabelName());
            }
            else {
                // A null keeps positions in topInputLabels equal to column indexes, which the
                // grouping indexes below rely on.
                topInputLabels.add(null);
            }

            printLabels(i+1, columnLabels);
        }
        
        //get groupings
        List<Grouping> groupings  = groupingsGenerator.generateGroupings(topInputLabels);
       
        //for each group print the grouped columns and the assigned data type
        for (int i = 0; i < groupings.size(); i++) {
            System.out.print("Columns ");
            Grouping grouping = groupings.get(i);
            // Grouped indexes point into topInputLabels, so they also serve directly as input
            // column indexes.
            for (int index : grouping.getGroupedIndexes()) {
                System.out.print(agent.getInputColumnName(index));
                System.out.print("(" + topInputLabels.get(index) + "), ");
            }
            System.out.println(" as " + grouping.getDataType());
        }
         
        
        //redo labeling, grouping for output now
        ArrayList<String> topOutputLabels = new ArrayList<String>();
        int numOutputs = agent.getNumberOfOutputs();
        // Outputs follow the inputs in the labeled examples, so their label indexes are offset by
        // numInputs.
        for (int i = numInputs; i < numInputs + numOutputs; i++) {            
            ILabelScore[] columnLabels = labeler.getColumnLabels(i);
            
            if (columnLabels != null && columnLabels.length > 0) {
                topOutputLabels.add(columnLabels[0].getLabelName());
            }
            else {
                // The list itself starts at 0, so grouping indexes here are output positions and
                // not example column numbers.
                topOutputLabels.add(null);
            }

            // Printed column numbers are 1-based and count inputs and outputs together.
            printLabels(i+1, columnLabels);
        }
        groupings = groupingsGenerator.generateGroupings(topOutputLabels);
        
        for (int i = 0; i < groupings.size(); i++) {
            System.out.print("Columns ");
            Grouping grouping = groupings.get(i);
            for (int index : grouping.getGroupedIndexes()) {
                System.out.print(agent.getOutputColumnName(index));
                System.out.print("(" + topOutputLabels.get(index) + "), ");
            }
            System.out.println(" as " + grouping.getDataType());
        }
     }
 

    /**
     * Prints each label with its score on one line, or "null" when the labeler gave none.
     */
    public static void printLabels(int column, ILabelScore[] labels) {
        System.out.print("Column " + column + ": ");
        if (labels != null && labels.length > 0) {
            for (int i = 0; i < labels.length; i++)
                System.out.print(labels[i].getLabelName() + " " + labels[i].getScore() + ", ");
        }
        else {
            System.out.print("null");
        }
        System.out.println();
    }

}
