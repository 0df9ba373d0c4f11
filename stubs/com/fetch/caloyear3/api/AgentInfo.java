/*
 * Stand-in for the Fetch agent platform's AgentInfo (com.fetch.caloyear3.api.AgentInfo), which
 * cannot be had: it reads a saved agent's column names and example values from its folder in the
 * repository, <repository>/<agent>/inputs.tsv and outputs.tsv. Each file is tab separated; its
 * first line holds the column names, each later line one row of examples. Only the members the
 * project calls.
 */
package com.fetch.caloyear3.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentInfo {

	private List<String> _inputNames = new ArrayList<String>();
	private List<String[]> _inputRows = new ArrayList<String[]>();
	private List<String> _outputNames = new ArrayList<String>();
	private List<String[]> _outputRows = new ArrayList<String[]>();

	/**
	 * @throws FileNotFoundException when the repository holds no folder for the agent
	 */
	public AgentInfo(String repository, String agent) throws IOException {
		File dir = new File(repository, agent);
		if (!dir.isDirectory()) {
			throw new FileNotFoundException("No agent " + agent + " in " + repository);
		}
		read(new File(dir, "inputs.tsv"), _inputNames, _inputRows);
		read(new File(dir, "outputs.tsv"), _outputNames, _outputRows);
	}

	/**
	 * A missing file, an empty file or an empty first line means no columns.
	 */
	private static void read(File file, List<String> names, List<String[]> rows) throws IOException {
		if (!file.exists()) return;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line = reader.readLine();
			if (line == null || line.length() == 0) return;
			names.addAll(Arrays.asList(line.split("\t", -1)));
			while ((line = reader.readLine()) != null) {
				rows.add(line.split("\t", -1));
			}
		} finally {
			reader.close();
		}
	}

	public int getNumInputs() { return _inputNames.size(); }
	public int getNumOutputs() { return _outputNames.size(); }
	public String getInputName(int column) { return _inputNames.get(column); }
	public String getOutputName(int column) { return _outputNames.get(column); }
	public int getNumInputExamples(int column) { return _inputRows.size(); }
	public int getNumOutputExamples(int column) { return _outputRows.size(); }
	public String getInputExample(int column, int row) { return cell(_inputRows, column, row); }
	public String getOutputExample(int column, int row) { return cell(_outputRows, column, row); }

	/**
	 * A row shorter than the header gives null for the missing cells.
	 */
	private static String cell(List<String[]> rows, int column, int row) {
		String[] cells = rows.get(row);
		return column < cells.length ? cells[column] : null;
	}
}
