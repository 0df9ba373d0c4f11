package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * This class represents the model generator functions. The input to the 
 * methods in this class is a set of files or database tables. These are the
 * training values for the model. 
 *
 */

public interface IModelLearner {
	
	/**
	 * Stores the training examples to be used for generating the model.
	 * @param example
	 * @param source
	 */
	void addDataToTrainingSet(List<String> example, String source) throws InvalidDataTypeException;

	/**
	 * Adds the file examples to the training set for the model learner.
	 * @param exampleFile
	 */
	void addFileToTrainingSet(File exampleFile, String delimiter, List<String> columnHeaders) throws IOException, InvalidDataTypeException;

	/**
	 * Adds the file examples to the training set for the model learner.
	 * @param exampleFile
	 */
	void addFileToTrainingSet(File exampleFile, String delimiter) throws IOException, InvalidDataTypeException;
	
	/**
	 * Adds the table examples to the training set with the given specified column labels.
	 * @param driverClass
	 * @param connectionURL
	 * @param username
	 * @param password
	 * @param tableName
	 * @param columnLabels
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws SQLException
	 * @throws InstantiationException
	 */
	void addTableToTrainingSet(String driverClass, String connectionURL, String username,
			String password, String tableName, List<String> columnLabels) 
				throws InstantiationException, SQLException, IllegalAccessException, ClassNotFoundException, InvalidDataTypeException;
		
	/**
	 * Generates a model from the training data. The model contains patterns, routines used for 
	 * computing numeric values and co-occurring probabilities for each column.  
	 */
	void generateModel(OutputStream out) throws IOException;
	
	/**
	 * Gets the learned patterns.
	 * @return the patterns
	 */
	String getPatterns();
	
}
