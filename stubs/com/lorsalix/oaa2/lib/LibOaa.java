/*
 * Stand-in for the agent library (com.lorsalix.oaa2.lib.LibOaa), which cannot be had: registers
 * with the facilitator on the "parent" connection and sends it goals to solve. A goal with the
 * parameter blocking(false) is sent without taking its answers.
 */
package com.lorsalix.oaa2.lib;

import com.lorsalix.oaa2.com.LibCom;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.oaa2.icl.IclTerm;

public class LibOaa {

	private final LibCom com;

	public LibOaa(LibCom com) {
		this.com = com;
	}

	public LibCom getComLib() {
		return com;
	}

	public boolean oaaIsConnected(String connId) {
		return com.comConnected(connId);
	}

	public boolean oaaRegister(String connId, String agentName, IclTerm solvables, IclList params) {
		return com.request(connId, new IclStruct("oaa_register", new IclStr(agentName), solvables)) != null;
	}

	public void oaaReady(boolean ready) {
		com.request("parent", new IclStruct("oaa_ready", new IclStr(String.valueOf(ready))));
	}

	/** adds the facilitator's solutions (instances of goal) to answers; true if there are any */
	public boolean oaaSolve(IclTerm goal, IclList params, IclList answers) {
		IclTerm reply = com.request("parent", new IclStruct("oaa_solve", goal, params));
		if (!(reply instanceof IclList))
			return false;
		for (int i = 0; i < params.size(); i++)
			if (params.getTerm(i).toString().equals("blocking(false)"))
				return false;
		IclList solutions = (IclList)reply;
		for (int i = 0; i < solutions.size(); i++)
			answers.add(solutions.getTerm(i));
		return solutions.size() > 0;
	}
}
