/*
 * Runs one evaluation of the simple-type labeler with meta-labeling switched on. main must call
 * initialize before executeTest, because initialize fills the inherited _params that the test run
 * reads: the labeler, the model, the expected results, the output file and the log stream.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.MetaLabeler;
import edu.calvevio.semanticMapper.labeler.SimpleTypesSemanticLabeler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SimpleTypesWithMetaLearnerEvalutor extends SemanticLabelerEvaluator {

	@Override
	public void initialize() {
		_params._correctLabelsFilename = "data\\Testing\\correctResults-simpleTypes.tsv";
		_params._labeler = new SimpleTypesSemanticLabeler();
		// getResource resolves this relative name against the class's package and yields null when
		// nothing is found there.
		_params._modelFilename = SimpleTypesWithMetaLearnerEvalutor.class.getResource("../model/model-simple.txt");
		_params._outputFilename = "data\\testing\\results-simpletypes-meta.xls";
		try {
			_params._log = new PrintStream(new FileOutputStream("data\\testing\\results-simpletypes-meta.txt"));
		} catch (FileNotFoundException fe) {
			// If the log file cannot be opened, logging goes to standard output instead.
			_params._log = System.out;
		}
		// This static field reaches every labeler that reads
		// SimpleTypesSemanticLabeler._USE_META_LABELER; ComplexTypeSemanticLabeler declares its
		// own field of that name, which this line leaves unchanged.
		SimpleTypesSemanticLabeler._USE_META_LABELER = true;
		MetaLabeler._log = _params._log;
	}

	public static void main(String[] args) throws IOException, InvalidDataTypeException, Exception {
		SemanticLabelerEvaluator evaluator = new SimpleTypesWithMetaLearnerEvalutor();
		evaluator.initialize();
		evaluator.executeTest();
	}	
}
