/*
 * Sets up the base evaluator for SimpleTypesSemanticLabeler with the meta labeler switched off,
 * using the simple-type expected labels and model, and main runs it.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.SimpleTypesSemanticLabeler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SimpleTypesSemanticLabelerEvalutor extends
		SemanticLabelerEvaluator
{

	@Override
	public void initialize()
	{
		// Initialize the Correct Labels file
		_params._correctLabelsFilename = "data\\Testing\\correctResults-simpleTypes.tsv";
		_params._labeler = new SimpleTypesSemanticLabeler();

		_params._modelFilename = SimpleTypesSemanticLabelerEvalutor.class.getResource("../model/model-simple.txt");
		_params._outputFilename = "data\\testing\\results-simpletypes.xls";
		// If the log file cannot be created, logging falls back to standard output.
		try
		{
			_params._log = new PrintStream(new FileOutputStream("data\\testing\\results-simpletypes.txt"));
		}
		catch (FileNotFoundException fe)
		{
			_params._log = System.out;
		}

		// No static labeler logger is assigned here; only the evaluator's own messages use
		// _params._log.
		SimpleTypesSemanticLabeler._USE_META_LABELER = false;

	}

	public static void main(String[] args)
			throws IOException, InvalidDataTypeException, Exception
	{
		SemanticLabelerEvaluator evaluator = new SimpleTypesSemanticLabelerEvalutor();
		evaluator.initialize();
		evaluator.executeTest();
	}

}
