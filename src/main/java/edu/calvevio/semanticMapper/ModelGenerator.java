/*
 * Command-line tool that collects training files from a path and has a learner write a model to an
 * output file. args[0] picks the learner: SIMPLE needs three arguments, and COMPLEX needs four,
 * with the fourth passed to ComplexTypesModelLearner. Any other value, or too few arguments,
 * prints usage and exits with status 1. args[1] is the file or directory to read and args[2] the
 * output file.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.semanticMapper.learner.ComplexTypesModelLearner;
import edu.calvevio.semanticMapper.learner.IModelLearner;
import edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ModelGenerator {

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) 
			printUsageAndExit();
		
		String model = args[0];
		
		IModelLearner modelLearner = null;
		if (model.equalsIgnoreCase("SIMPLE")) {
			if (args.length < 3)
				printUsageAndExit();
			modelLearner = new SimpleTypesModelLearner();
		}
		else if (model.equalsIgnoreCase("COMPLEX")) {
			if (args.length < 4)
				printUsageAndExit();
			modelLearner = new ComplexTypesModelLearner(args[3]);
		}
		else
			printUsageAndExit();
		
		generateModel(modelLearner, args[1], args[2]);
	}

	protected static void generateModel(IModelLearner modelLearner, String directory, String outputFilename) throws Exception {
		File dir = new File(directory);
		ArrayList<File> files = new ArrayList<File>();
		getAllFilesInDirectory(dir, files);
		for (File file : files) {
			modelLearner.addFileToTrainingSet(file, "\t");
		}
		// The output stream is opened only after every file has been added to the training set.
		modelLearner.generateModel(new FileOutputStream(outputFilename));
	}

	/**
	 * Walks directories recursively, keeping only files ending in .txt or .tsv. A path that is not
	 * a directory is added as it is, whatever its suffix.
	 */
	protected static void getAllFilesInDirectory(File directory, ArrayList<File> files) throws FileNotFoundException {
		if (directory.isDirectory()) {
			File[] listFiles = directory.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File entry = listFiles[i];
				if (!entry.isDirectory()) {
					if (entry.getName().endsWith(".txt") || entry.getName().endsWith(".tsv")) {
						files.add(entry);
						System.out.println("Added file " + entry.getAbsolutePath());
					}
				} else getAllFilesInDirectory(entry, files);
			}
		}
		else {
			files.add(directory);
			System.out.println("Added file " + directory.getAbsolutePath());
		}

	}

	protected static void printUsageAndExit() {
		System.err.println("Usage: ComplexTypePatternLearner <Model = Simple|Complex><filename or directory> <outputFilename>" +
				"[<ontologyFilename for Complex Model>]");
		System.exit(1);
	}
}
