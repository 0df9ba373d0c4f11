/*
 * Stand-in for the agent library's exception (com.lorsalix.oaa2.agentlib.AgentException), which
 * cannot be had.
 */
package com.lorsalix.oaa2.agentlib;

public class AgentException extends Exception {

	public AgentException(String message) {
		super(message);
	}
}
