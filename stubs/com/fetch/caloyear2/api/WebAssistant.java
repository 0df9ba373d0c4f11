/*
 * Stand-in for the Fetch agent platform's web assistant (com.fetch.caloyear2.api.WebAssistant),
 * which cannot be had. Its agent server and its EZ Builder are host programs, so this does the
 * plain minimum that lets the project go on: deployAgent checks that the agent was saved in the
 * repository (by ExtractionService.generateAgent), launchEZBuilder opens a window that says the
 * builder is not installed. Only the members the project calls.
 */
package com.fetch.caloyear2.api;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class WebAssistant {

	public static void launchEZBuilder() {
		JFrame frame = new JFrame("Fetch EZ Builder");
		JLabel label = new JLabel("The Fetch EZ Builder is not installed. Web agents are built in the web source editor.");
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		frame.getContentPane().add(label);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public static void deployAgent(String repository, String agentName) throws Exception {
		File agent = new File(repository, agentName);
		if (!new File(agent, "rules.properties").isFile())
			throw new Exception("no agent " + agentName + " in " + repository);
		System.out.println("Deployed agent " + agent.getPath());
	}
}
