/*
 * Stand-in for the Fetch agent platform's service loader (com.fetch.bootstrap.classloader), which
 * cannot be had: it hands out the one service the project asks for, the wrapper learning and
 * extraction service "autowrap", and needs no installed platform folder. Only the members the
 * project calls.
 */
package com.fetch.bootstrap.classloader;

import com.fetch.wrapperapi.ExtractionService;

public class FetchServiceFactory {

	public static Object getService(String fetchHome, String serviceName, String className) throws Exception {
		if (!"autowrap".equals(serviceName))
			throw new Exception("no Fetch service " + serviceName);
		return new ExtractionService();
	}
}
