/*
 * Sets up the base evaluator to score ComplexTypeSemanticLabeler with its meta labeler switched
 * off, and main runs it. initialize must run before executeTest, because it fills every parameter
 * that executeTest reads.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.MetaLabeler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ComplexTypesSemanticLabelerEvaluator extends
		SemanticLabelerEvaluator
{
	@Override
	public void initialize()
	{
		// Open the log file, falling back to standard output
		try
		{
			// If the log file cannot be created, logging falls back to standard output instead of
			// failing.
			_params._log = new PrintStream(new FileOutputStream("data\\testing\\results-complextypes.txt"));
		}
		catch (FileNotFoundException fe)
		{
			_params._log = System.out;
		}

		_params._correctLabelsFilename = "data\\Testing\\correctResults.tsv";
		_params._labeler = new ComplexTypeSemanticLabeler();

		_params._modelFilename = ComplexTypesSemanticLabelerEvaluator.class.getResource("../model/model-complex.txt");
		_params._outputFilename = "data\\testing\\results-complextypes.xls";

		// These static settings are shared by all labeler instances, so they are set here just
		// before the run.
		ComplexTypeSemanticLabeler._USE_META_LABELER = false;
		MetaLabeler._log = _params._log;
		// The labelers log to the same stream as the evaluator, which therefore has to be assigned
		// first.
		ComplexTypeSemanticLabeler._log = _params._log;
	}
	
	public static void main(String[] args)
			throws IOException, InvalidDataTypeException, Exception
	{
		SemanticLabelerEvaluator evaluator = new ComplexTypesSemanticLabelerEvaluator();
		evaluator.initialize();
		evaluator.executeTest();
	}

}
