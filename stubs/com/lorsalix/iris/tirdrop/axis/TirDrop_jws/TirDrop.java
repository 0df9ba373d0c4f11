/*
 * Stand-in for the TirDrop task service's client interface
 * (com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDrop), which cannot be had. The server is
 * com.lorsalix.iris.tirdrop.TirDropServer.
 */
package com.lorsalix.iris.tirdrop.axis.TirDrop_jws;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface TirDrop extends Remote {

	/** stores the task (namespace, learnedProcedures, taskOntologyUpdates) under uri, replacing an earlier one */
	void registerTask(String uri, HashMap task) throws RemoteException;

	/** the uris of the stored tasks, as Strings */
	Object[] getTaskUris() throws RemoteException;

	/** the task stored under uri, or null */
	HashMap getTask(String uri) throws RemoteException;
}
