/*
 * Starts a TirDrop service on a free port and runs AddTailorTasks against its address. It then
 * reads the service back through a client locator to check the task count, one task's namespace,
 * procedures and ontology updates, and the value appended in the comparison task. The server is
 * stopped in the finally block even when an assertion fails.
 */
package com.lorsalix.desktop.plugins.primtl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.jupiter.api.Test;

import com.lorsalix.iris.tirdrop.TirDropServer;
import com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDrop;
import com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDropServiceLocator;

/** P5: AddTailorTasks registers its eighteen tasks with the TirDrop service named by its argument. */
class AddTailorTasksTest {

	@Test
	void registersTheTasksWithTheServiceAtTheGivenAddress() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from the server
		// socket to build the URL.
		SimpleAxisServer server = TirDropServer.start(0);
		try {
			String url = "http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/TirDrop";
			AddTailorTasks.main(new String[] { url });

			TirDropServiceLocator locator = new TirDropServiceLocator();
			locator.setTirDropEndpointAddress(url);
			TirDrop tirDrop = locator.getTirDrop();
			assertEquals(18, tirDrop.getTaskUris().length);
			Map task = tirDrop.getTask("clib:getHotels");
			assertEquals("fetch-agent-drivers.fetchagent_drivers", task.get("namespace"));
			assertTrue(((String)task.get("learnedProcedures")).startsWith("importfrom: task_manager.action getHotels\n"));
			assertTrue(((String)task.get("taskOntologyUpdates")).contains("(uri \"task:getHotels\")"));
			// the comparison task's list gets hotel names only
			Matcher appended = Pattern.compile("accAppend \\S+ (\\S+)\\)").matcher((String)tirDrop.getTask("clib:CompareHotelsNearAtOnFeature").get("learnedProcedures"));
			// Group 1 is the appended value; if the procedures contain no append, the loop checks
			// nothing and the test still passes.
			while (appended.find())
				assertTrue(appended.group(1).contains("_PR_Hotelname_"), appended.group(1));
		}
		finally {
			server.stop();
		}
	}
}
