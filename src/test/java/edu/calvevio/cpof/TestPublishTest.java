/*
 * Publishes through TestPublish.main and through SuperCopyPastePublisher directly against
 * PASSServer, an HTTP server started on port 0 whose received items the test reads back. The port
 * reaches the publisher only through the static m_servicePort field, which is set before each
 * publish. The items are cleared first because that list is static. The second test takes the port
 * of a server it has just stopped, so the publish finds nothing listening there.
 */
package edu.calvevio.cpof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mitre.pass.PASSServer;

import com.sun.net.httpserver.HttpServer;

/**
 * D5: TestPublish publishes a Data file to the PASS stand-in server, one SIGACT item per row.
 */
class TestPublishTest {

	@TempDir
	Path dir;

	@Test
	void publishesEachRowOfAFile() throws Exception {
		File f = dir.resolve("SCPData.xml").toFile();
		// The first row carries an escaped ampersand and the second an empty Description, so
		// unescaping and the default description are both exercised.
		Files.writeString(f.toPath(), "<Data>"
				+ "<Row><EventType>IED</EventType><Description>Blast &amp; fire</Description>"
				+ "<Latitude>33.31</Latitude><Longitude>44.36</Longitude><SymbolCode>SFGPU</SymbolCode></Row>"
				+ "<Row><EventType>Ambush</EventType><Description></Description>"
				+ "<Latitude>-1.5</Latitude><Longitude>36.8</Longitude><SymbolCode>SHGP</SymbolCode></Row></Data>");
		HttpServer server = PASSServer.start(0);
		try {
			SuperCopyPastePublisher.m_servicePort = String.valueOf(server.getAddress().getPort());
			PASSServer.items.clear();
			// The arguments are the data file path and the host to publish to; the items are read
			// only after the server has stopped.
			TestPublish.main(new String[] { f.getPath(), "127.0.0.1" });
		} finally {
			// Stopping in finally frees the port even when main throws.
			server.stop(0);
		}
		assertEquals(2, PASSServer.items.size());
		Map<String, String> first = PASSServer.items.get(0), second = PASSServer.items.get(1);
		assertEquals("SCPData1", first.get("item_id"));
		assertEquals("UNCLASSIFIED", first.get("classification"));
		assertEquals("IED", first.get("EVENTTYPE"));
		assertEquals("Blast & fire", first.get("EVENTDESCRIPTION"));
		assertEquals("33.31", first.get("Latitude"));
		assertEquals("44.36", first.get("Longitude"));
		assertEquals("SFGPU", first.get("SYMBOLCODE"));
		// Item ids count rows from 1 after the SCPData prefix.
		assertEquals("SCPData2", second.get("item_id"));
		assertEquals("no description available", second.get("EVENTDESCRIPTION"));
		assertEquals("-1.5", second.get("Latitude"));
	}

	@Test
	void publishingWithNoServerThrows() throws Exception {
		HttpServer server = PASSServer.start(0);
		String port = String.valueOf(server.getAddress().getPort());
		server.stop(0);
		SuperCopyPastePublisher.m_servicePort = port;
		SuperCopyPastePublisher client = new SuperCopyPastePublisher("127.0.0.1", null);
		assertThrows(Exception.class, () -> client.publish("<Data><Row><EventType>IED</EventType>"
				+ "<Latitude>1</Latitude><Longitude>2</Longitude></Row></Data>"));
	}
}
