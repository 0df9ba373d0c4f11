/*
 * A mutable group of settings that a subclass's initialize fills and the base evaluator's test run
 * reads.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.ISemanticLabeler;

import java.io.PrintStream;
import java.net.URL;

public class EvaluatorParameters
{
	public String _correctLabelsFilename;
	public ISemanticLabeler _labeler;
	public URL _modelFilename;
	public String _outputFilename;
	public PrintStream _log;
}
