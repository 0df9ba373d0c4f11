/*
 * Stand-in for the task-learning host's controller (com.lorsalix.tasklearning.ui.controller.
 * ITL_Controller), which cannot be had. registerProcedure checks the SPARK text the mapping editor
 * hands it and records the task as <task>.spark in the folder named by the system property
 * itl.taskDir (default: itl-tasks in the temporary folder), where it can be seen; bad input throws,
 * as the host would refuse it. Only the members the project calls.
 */
package com.lorsalix.tasklearning.ui.controller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ITL_Controller {

	private static final Pattern IMPORT = Pattern.compile("importfrom: task_manager\\.action (\\S+)");

	private static ITL_Controller instance;

	public static synchronized ITL_Controller getInstance() {
		if (instance == null)
			instance = new ITL_Controller();
		return instance;
	}

	/**
	 * The import names the task; the procedure must define _<task>_procedure and the action must
	 * declare the task, both with balanced brackets outside their string literals.
	 */
	public void registerProcedure(String importLine, String procedure, String action) throws Exception {
		Matcher m = IMPORT.matcher(importLine == null ? "" : importLine.trim());
		if (!m.matches())
			throw new IllegalArgumentException("not a task import: " + importLine);
		String task = m.group(1);
		if (procedure == null || !procedure.contains("{defprocedure _" + task + "_procedure"))
			throw new IllegalArgumentException("no procedure _" + task + "_procedure");
		if (action == null || !action.trim().startsWith("{defaction (" + task))
			throw new IllegalArgumentException("no action for " + task);
		checkBrackets(procedure);
		checkBrackets(action);

		File dir = new File(System.getProperty("itl.taskDir", new File(System.getProperty("java.io.tmpdir"), "itl-tasks").getPath()));
		dir.mkdirs();
		File file = new File(dir, task + ".spark");
		Files.write(file.toPath(), (importLine + "\n" + procedure + "\n" + action + "\n").getBytes(StandardCharsets.UTF_8));
		System.out.println("ITL_Controller: registered " + task + " in " + file);
	}

	private static void checkBrackets(String text) {
		Deque<Character> open = new ArrayDeque<Character>();
		boolean inString = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (inString) {
				if (ch == '\\')
					i++;
				else if (ch == '"')
					inString = false;
			} else if (ch == '"') {
				inString = true;
			} else if ("([{".indexOf(ch) >= 0) {
				open.push(ch);
			} else if (")]}".indexOf(ch) >= 0) {
				if (open.isEmpty() || "([{".indexOf(open.pop()) != ")]}".indexOf(ch))
					throw new IllegalArgumentException("unbalanced '" + ch + "' at " + i + " in:\n" + text);
			}
		}
		if (inString || !open.isEmpty())
			throw new IllegalArgumentException("unclosed " + (inString ? "string" : "'" + open.peek() + "'") + " in:\n" + text);
	}
}
