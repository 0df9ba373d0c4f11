/*
 * Stand-in for the TirDrop task service (server side), which cannot be had: an Axis 1.4
 * SimpleAxisServer holding the registered tasks in memory, serving registerTask, getTaskUris and
 * getTask at http://localhost:<port>/axis/services/TirDrop.
 *   java -cp ... com.lorsalix.iris.tirdrop.TirDropServer [port]     (port 8080 if not given)
 */
package com.lorsalix.iris.tirdrop;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class TirDropServer {

	private static final String WSDD =
		"<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
		+ "<handler type='java:org.apache.axis.handlers.http.URLMapper' name='URLMapper'/>"
		+ "<service name='TirDrop' provider='java:RPC'>"
		+ "<parameter name='className' value='" + TirDropServer.class.getName() + "'/>"
		+ "<parameter name='allowedMethods' value='registerTask getTaskUris getTask'/>"
		+ "<parameter name='scope' value='Application'/>"
		// named parameters: Axis cannot read them from Java 17 class files
		+ "<operation name='registerTask'><parameter name='uri' type='xsd:string' xmlns:xsd='http://www.w3.org/2001/XMLSchema'/>"
		+ "<parameter name='task' type='apachesoap:Map' xmlns:apachesoap='http://xml.apache.org/xml-soap'/></operation>"
		+ "<operation name='getTaskUris'/>"
		+ "<operation name='getTask'><parameter name='uri' type='xsd:string' xmlns:xsd='http://www.w3.org/2001/XMLSchema'/></operation>"
		+ "</service>"
		+ "<transport name='http'><requestFlow><handler type='URLMapper'/></requestFlow></transport>"
		+ "</deployment>";

	/** one store a server: Axis keeps one instance of this class an engine (scope Application) */
	private final Map<String, HashMap> tasks = new LinkedHashMap<String, HashMap>();

	public void registerTask(String uri, HashMap task) {
		synchronized(tasks) {
			tasks.put(uri, task);
		}
	}

	public String[] getTaskUris() {
		synchronized(tasks) {
			return tasks.keySet().toArray(new String[tasks.size()]);
		}
	}

	public HashMap getTask(String uri) {
		synchronized(tasks) {
			return tasks.get(uri);
		}
	}

	/** starts the server on port (0: any free port) and returns it; its port is server.getServerSocket().getLocalPort() */
	public static SimpleAxisServer start(int port) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(new ByteArrayInputStream(WSDD.getBytes(StandardCharsets.UTF_8))));
		server.setServerSocket(new ServerSocket(port));
		server.start(true);
		return server;
	}

	public static void main(String[] args) throws Exception {
		SimpleAxisServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("TirDrop service at http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/TirDrop");
		Thread.currentThread().join();
	}
}
