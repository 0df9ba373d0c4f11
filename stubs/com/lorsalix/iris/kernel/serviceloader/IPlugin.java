/*
 * Stand-in for the desktop host's plug-in interface (com.lorsalix.iris.kernel.serviceloader.IPlugin),
 * which cannot be had. The host calls the plug-in's bean setters, then startup(); shutdown() on exit.
 */
package com.lorsalix.iris.kernel.serviceloader;

public interface IPlugin {

	void startup() throws Exception;

	void shutdown();
}
