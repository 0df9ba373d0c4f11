/*
 * Stand-in for the desktop host's agent (com.lorsalix.calo.iris.oaaagent.IOaaAgent), which cannot
 * be had: the host's link to the agent system and a way to ask it.
 */
package com.lorsalix.calo.iris.oaaagent;

import com.lorsalix.oaa2.agentlib.AgentException;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclTerm;
import com.lorsalix.oaa2.lib.LibOaa;

public interface IOaaAgent {

	LibOaa getLibOaa();

	/** the solutions of goal (none when params hold blocking(false)) */
	IclList solve(IclTerm goal, IclList params) throws AgentException;
}
