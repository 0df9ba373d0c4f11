/*
 * Stand-in for the desktop host's plug-in abort (com.lorsalix.iris.kernel.serviceloader.AbortException),
 * which cannot be had: a plug-in throws it from startup() when it cannot start.
 */
package com.lorsalix.iris.kernel.serviceloader;

public class AbortException extends Exception {

	public AbortException(String message) {
		super(message);
	}
}
