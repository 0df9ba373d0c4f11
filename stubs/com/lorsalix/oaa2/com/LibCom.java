/*
 * Stand-in for the agent library's communication layer (com.lorsalix.oaa2.com.LibCom), which
 * cannot be had: named TCP connections to a facilitator. In tcp(Host,Port) an unbound Host or
 * Port means the system property oaa.host (localhost) or oaa.port (3378).
 */
package com.lorsalix.oaa2.com;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.oaa2.icl.IclTerm;

public class LibCom {

	private final Map<String, Socket> connections = new HashMap<String, Socket>();

	public LibCom(LibComTcpProtocol protocol, String[] args) {
	}

	public synchronized boolean comConnected(String connId) {
		Socket s = connections.get(connId);
		return s != null && !s.isClosed();
	}

	public synchronized boolean comConnect(String connId, IclTerm address, IclList params) {
		if (!(address instanceof IclStruct) || !((IclStruct)address).getFunctor().equals("tcp")
				|| ((IclStruct)address).size() != 2)
			return false;
		IclStruct tcp = (IclStruct)address;
		String host = tcp.getTerm(0) instanceof IclStr ? ((IclStr)tcp.getTerm(0)).toUnquotedString()
				: System.getProperty("oaa.host", "localhost");
		int port = tcp.getTerm(1) instanceof IclStr ? Integer.parseInt(((IclStr)tcp.getTerm(1)).toUnquotedString())
				: Integer.getInteger("oaa.port", 3378);
		try {
			connections.put(connId, new Socket(host, port));
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean comDisconnect(String connId, IclList params) {
		Socket s = connections.remove(connId);
		if (s == null)
			return false;
		try {
			s.close();
		}
		catch (IOException e) {
		}
		return true;
	}

	/** sends one message on the connection and returns the facilitator's reply; null when not connected or lost */
	public synchronized IclTerm request(String connId, IclTerm message) {
		Socket s = connections.get(connId);
		if (s == null)
			return null;
		try {
			LibComTcpProtocol.write(new DataOutputStream(s.getOutputStream()), message);
			return LibComTcpProtocol.read(new DataInputStream(s.getInputStream()));
		}
		catch (IOException e) {
			comDisconnect(connId, new IclList());
			return null;
		}
	}
}
