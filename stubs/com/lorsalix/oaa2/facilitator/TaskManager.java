/*
 * Stand-in for the SPARK task manager agent behind the facilitator, which cannot be had. It
 * answers add_tm_tasks(Namespace, Procedures, OntologyUpdates) by reading the SPARK text
 * (importfrom lines, defprocedure names and cues, defaction properties), recording the procedures
 * and adding each action to the knowledge base as a class (its uri, parents, terse description,
 * doc); spark_procedure(Action, Text, Name, Namespace) and spark_symbol_property(Symbol, Property)
 * answer from what was added. Action and symbol names read module.action, e.g.
 * task_manager.action.getPersonDetails.
 */
package com.lorsalix.oaa2.facilitator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.Lock;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.oaa2.icl.IclTerm;

public class TaskManager {

	private static final String TERSE_TASK_DESCRIPTION = "http://iris.lorsalix.com/abstractTask#terseTaskDescriptionIs";
	private static final Pattern IMPORT = Pattern.compile("importfrom:\\s+(\\S+)\\s+(\\S+)");
	private static final Pattern PROCEDURE = Pattern.compile("\\{defprocedure\\s+(\\S+).*?cue:\\s*\\[do:\\s*\\((\\S+)", Pattern.DOTALL);
	private static final Pattern ACTION = Pattern.compile("\\{defaction\\s+\\((\\S+)");
	private static final Pattern PROPERTY = Pattern.compile("\\((parents?|uri|terse_task_description)\\s+\"?([^\")]*)\"?\\)|(doc):\\s+\"([^\"]*)\"");

	private final Model kb;
	/** action -> {procedure text, procedure name, namespace} */
	private final Map<String, String[]> procedures = new HashMap<String, String[]>();
	/** action -> property name -> value */
	private final Map<String, Map<String, String>> properties = new HashMap<String, Map<String, String>>();

	public TaskManager(Model kb) {
		this.kb = kb;
	}

	/** the solutions of goal: instances of it */
	public synchronized IclList solve(IclTerm goal) {
		IclList solutions = new IclList();
		if (!(goal instanceof IclStruct))
			return solutions;
		IclStruct g = (IclStruct)goal;
		String name = g.getFunctor();
		if (name.equals("add_tm_tasks") && g.size() == 3 && text(g, 0) != null && text(g, 1) != null && text(g, 2) != null) {
			if (addTasks(text(g, 0), text(g, 1), text(g, 2)))
				solutions.add(goal);
		}
		else if (name.equals("spark_procedure") && g.size() == 4 && procedures.containsKey(text(g, 0))) {
			String[] p = procedures.get(text(g, 0));
			solutions.add(new IclStruct(name, g.getTerm(0), new IclStr(p[0]), new IclStr(p[1]), new IclStr(p[2])));
		}
		else if (name.equals("spark_symbol_property") && g.size() == 2 && properties.containsKey(text(g, 0))) {
			for (Map.Entry<String, String> e : properties.get(text(g, 0)).entrySet())
				solutions.add(new IclStruct(name, g.getTerm(0), new IclStruct(e.getKey(), new IclStr(e.getValue()))));
		}
		return solutions;
	}

	private static String text(IclStruct g, int i) {
		return g.getTerm(i) instanceof IclStr ? ((IclStr)g.getTerm(i)).toUnquotedString() : null;
	}

	private boolean addTasks(String namespace, String procs, String ontology) {
		Map<String, String> modules = new HashMap<String, String>();
		for (Matcher m = IMPORT.matcher(procs); m.find();)
			modules.put(m.group(2), m.group(1));
		boolean added = false;
		for (Matcher m = PROCEDURE.matcher(procs); m.find();) {
			String module = modules.containsKey(m.group(2)) ? modules.get(m.group(2)) : namespace;
			procedures.put(module + "." + m.group(2), new String[] { procs, m.group(1), namespace });
			added = true;
		}
		String[] actions = ontology.split("(?=\\{defaction)");
		for (String action : actions) {
			Matcher a = ACTION.matcher(action);
			if (!a.find())
				continue;
			String act = a.group(1);
			Map<String, String> props = new LinkedHashMap<String, String>();
			for (Matcher m = PROPERTY.matcher(action); m.find();) {
				if (m.group(1) != null)
					props.put(m.group(1).equals("parent") ? "parents" : m.group(1), m.group(2).trim());
				else
					props.put(m.group(3), m.group(4));
			}
			if (!props.containsKey("uri"))
				props.put("uri", "task:" + act);
			properties.put((modules.containsKey(act) ? modules.get(act) : namespace) + "." + act, props);
			addClass(props);
			added = true;
		}
		return added;
	}

	private void addClass(Map<String, String> props) {
		kb.enterCriticalSection(Lock.WRITE);
		try {
			Resource c = kb.createResource(kb.expandPrefix(props.get("uri")));
			c.addProperty(RDF.type, RDFS.Class);
			String parent = props.get("parents");
			if (parent != null)
				c.addProperty(RDFS.subClassOf, kb.createResource(kb.expandPrefix(parent.contains(":") ? parent : "tasks:" + parent)));
			if (props.containsKey("terse_task_description"))
				c.addProperty(kb.createProperty(TERSE_TASK_DESCRIPTION), props.get("terse_task_description"));
			if (props.containsKey("doc"))
				c.addProperty(RDFS.comment, props.get("doc"));
		}
		finally {
			kb.leaveCriticalSection();
		}
	}
}
