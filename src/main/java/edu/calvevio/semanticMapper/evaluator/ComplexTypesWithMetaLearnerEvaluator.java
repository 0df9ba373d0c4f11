/*
 * Same setup as the complex-type evaluator, but with the meta labeler switched on and results
 * written to separate meta output and log files.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.MetaLabeler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ComplexTypesWithMetaLearnerEvaluator extends
		SemanticLabelerEvaluator
{

	@Override
	public void initialize()
	{
		// Initialize the Correct Labels file
		_params._correctLabelsFilename = "data\\Testing\\correctResults.tsv";
		_params._labeler = new ComplexTypeSemanticLabeler();

		_params._modelFilename = ComplexTypesWithMetaLearnerEvaluator.class.getResource("../model/model-complex.txt");
		_params._outputFilename = "data\\testing\\results-complextypes-meta.xls";

		// Open the log file, falling back to standard output
		try
		{
			// If this log file cannot be opened, output goes to standard output.
			_params._log = new PrintStream(new FileOutputStream("data\\testing\\results-complextypes-meta.txt"));
		}
		catch (FileNotFoundException fe)
		{
			_params._log = System.out;
		}

		// This static flag stays set after the run, so a later evaluator in the same JVM must set
		// it again, as the complex-types evaluator does.
		ComplexTypeSemanticLabeler._USE_META_LABELER = true;
		// Both labelers share this evaluator's log stream; it is assigned above first.
		ComplexTypeSemanticLabeler._log = _params._log;
		MetaLabeler._log = _params._log;
	}

	public static void main(String[] args)
			throws IOException, InvalidDataTypeException, Exception
	{
		SemanticLabelerEvaluator evaluator = new ComplexTypesWithMetaLearnerEvaluator();
		evaluator.initialize();
		evaluator.executeTest();
	}

}
