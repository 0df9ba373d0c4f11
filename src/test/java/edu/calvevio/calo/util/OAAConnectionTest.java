/*
 * Starts an in-process OAA facilitator, then runs OAAConnection.main in a child JVM that uses the
 * same java binary and class path. The child is pointed at the facilitator's port through the
 * oaa.port system property. Its merged stdout and stderr are read to the end and must show a
 * successful start, an empty answer to its property request, a success line and a disconnect, with
 * exit code 0.
 */
package edu.calvevio.calo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.lorsalix.oaa2.facilitator.Facilitator;

/** P6: OAAConnection.main connects to the facilitator, asks it, registers its test task and disconnects. */
class OAAConnectionTest {

	@Test
	void mainConnectsAsksAndDisconnects() throws Exception {
		Facilitator facilitator = new Facilitator(0, ModelFactory.createDefaultModel());
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Doaa.port=" + facilitator.getPort(), "-cp", System.getProperty("java.class.path"),
				OAAConnection.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("Initializing success = true"), out);
		// the facilitator's task manager knows no purchase.purchase.place_order
		assertTrue(out.contains("Sending symbol property request.\n  => []"), out);
		assertTrue(out.contains("+++ Success! +++"), out);
		assertTrue(out.contains("Disconnecting...  done."), out);
	}
}
