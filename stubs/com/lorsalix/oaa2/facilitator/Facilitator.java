/*
 * Stand-in for the agent system's facilitator, which cannot be had: accepts agents on a TCP port
 * (messages as in LibComTcpProtocol: oaa_register, oaa_ready, oaa_solve(Goal, Params)) and
 * answers their goals through its task manager (TaskManager), which writes the tasks it is given
 * into the knowledge base it was handed.
 *   java -cp ... com.lorsalix.oaa2.facilitator.Facilitator [port]   (-Doaa.port, else 3378)
 */
package com.lorsalix.oaa2.facilitator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.lorsalix.oaa2.com.LibComTcpProtocol;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.oaa2.icl.IclTerm;

public class Facilitator {

	private final ServerSocket server;
	private final TaskManager taskManager;

	/** listens on port (0: any free port) on a daemon thread */
	public Facilitator(int port, Model kb) throws IOException {
		server = new ServerSocket(port);
		taskManager = new TaskManager(kb);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						Thread agent = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						agent.setDaemon(true);
						agent.start();
					}
				}
				catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void serve(Socket s) {
		String agent = "an agent";
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				IclTerm message = LibComTcpProtocol.read(in);
				IclTerm reply = new IclList();
				if (message instanceof IclStruct) {
					IclStruct m = (IclStruct)message;
					if (m.getFunctor().equals("oaa_register")) {
						agent = m.getTerm(0) instanceof IclStr ? ((IclStr)m.getTerm(0)).toUnquotedString() : agent;
						System.out.println("Facilitator: " + agent + " registered");
						reply = new IclStr("yes");
					}
					else if (m.getFunctor().equals("oaa_solve")) {
						reply = taskManager.solve(m.getTerm(0));
					}
				}
				LibComTcpProtocol.write(out, reply);
			}
		}
		catch (EOFException e) {
			System.out.println("Facilitator: " + agent + " disconnected");
		}
		catch (Exception e) {
			System.out.println("Facilitator: lost " + agent + ": " + e);
		}
		finally {
			try {
				s.close();
			}
			catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Facilitator f = new Facilitator(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("oaa.port", 3378),
				ModelFactory.createDefaultModel());
		System.out.println("Facilitator listening on port " + f.getPort());
		Thread.currentThread().join();
	}
}
