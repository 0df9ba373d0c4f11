package com.lorsalix.desktop.plugins.primtl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static edu.calvevio.calo.mapping.gui.SwingTestSupport.find;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.jupiter.api.Test;

import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.lorsalix.iris.kernel.ExampleHost;
import com.lorsalix.iris.tirdrop.TirDropServer;
import com.lorsalix.oaa2.agentlib.AgentException;
import com.lorsalix.oaa2.icl.IclList;
import com.radarnetworks.kb.KnowledgeBase;

/** P1-P4: the plug-in in its host; Find Source lists the knowledge base's and TirDrop's tasks; a click shows one; the Learn buttons open the editors. */
class PrimTLImplTest {

	@Test
	void findSourceListsTheTasksSortedAndAClickShowsOne() throws Exception {
		SimpleAxisServer server = TirDropServer.start(0);
		ExampleHost host = null;
		try {
			String url = "http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/TirDrop";
			AddTailorTasks.main(new String[] { url });
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("tirdropEndpointURL", url);
			host = ExampleHost.launch(properties);
			final JList list = find(host.taskPanel, JList.class);

			List<String> shown = findSource(host, list);
			// 2 tasks of the knowledge base + the 18 registered with TirDrop, added through the task manager
			assertEquals(20, shown.size(), shown.toString());
			List<String> sorted = new ArrayList<String>(shown);
			java.util.Collections.sort(sorted);
			assertEquals(sorted, shown);
			assertTrue(shown.contains("get Person Details"));
			assertTrue(shown.contains("get Travel Authorizations"));
			// no terse description in the knowledge base: the naturalized local name
			assertTrue(shown.contains("get Purchase Request"));

			// a second Find: the tasks are now in the knowledge base and known to the task manager, listed once
			assertEquals(shown, findSource(host, list));

			final int index = shown.indexOf("get Hotels");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					list.setSelectedIndex(index);
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				}
			});
			JTable form = find(host.viewer, JTable.class);
			assertEquals("http://calo.lorsalix.com/clib#getHotels", form.getValueAt(0, 1));
			assertEquals("Description", form.getValueAt(1, 0));
			assertEquals("get Hotels", form.getValueAt(1, 1));
		}
		finally {
			server.stop();
			if (host != null)
				host.frame.dispose();
		}
	}

	@Test
	void withoutTheTirDropServiceFindSourceListsTheKnowledgeBaseTasks() throws Exception {
		ExampleHost host = ExampleHost.launch(new HashMap<String, String>());
		try {
			List<String> shown = findSource(host, find(host.taskPanel, JList.class));
			assertEquals(List.of("get Purchase Request", "get Travel Authorizations"), shown);
		}
		finally {
			host.frame.dispose();
		}
	}

	@Test
	void startupRefusesAnAgentWithoutFacilitator() throws Exception {
		ExampleHost host = new ExampleHost(new KnowledgeBase(ModelFactory.createDefaultModel()));
		host.getLibOaa().getComLib().comDisconnect("parent", new IclList());
		PrimTLImpl plugin = new PrimTLImpl();
		plugin.setViewerHost(host);
		plugin.setObjStore(host);
		plugin.setPropertiesMap(new HashMap<String, String>());
		plugin.setOaaAgent(host);
		assertThrows(AgentException.class, plugin::startup);
		assertNull(host.toolBar);
	}

	@Test
	void learnButtonsOpenTheirEditors() throws Exception {
		final ExampleHost host = ExampleHost.launch(new HashMap<String, String>());
		try {
			String[] editors = { "WebSourcePrimTLSourceMappingEditor", "PrimTLEditor", "PrimTLEditor", "PrimTLEditor",
					"DBServerPrimTLSourceMappingEditor" };
			for (int i = 1; i <= 5; i++) {
				final AbstractButton learn = (AbstractButton)host.toolBar.getComponent(i);
				// the frames known before the click, held so that none is collected and miscounted
				List<Frame> before = List.of(Frame.getFrames());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						learn.doClick();
					}
				});
				// the editor's frame is shown once the editor is in it
				JFrame frame = null;
				for (int k = 0; k < 300 && frame == null; k++) {
					for (Frame f : Frame.getFrames())
						if (!before.contains(f) && f.isVisible())
							frame = (JFrame)f;
					if (frame == null)
						Thread.sleep(100);
				}
				assertNotNull(frame, learn.getText());
				assertEquals(editors[i - 1], frame.getContentPane().getComponent(0).getClass().getSimpleName(), learn.getText());
				frame.dispose();
			}
		}
		finally {
			host.frame.dispose();
		}
	}

	/** clicks Find Source and returns the texts of the list it sets */
	private static List<String> findSource(final ExampleHost host, final JList list) throws Exception {
		ListModel before = list.getModel();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton)host.toolBar.getComponent(0)).doClick();
			}
		});
		for (int i = 0; i < 300 && list.getModel() == before; i++)
			Thread.sleep(100);
		assertNotSame(before, list.getModel());
		final List<String> shown = new ArrayList<String>();
		// the renderer's one label is shared with the painting: read it on the event thread
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < list.getModel().getSize(); i++)
					shown.add(((javax.swing.JLabel)list.getCellRenderer().getListCellRendererComponent(list,
							list.getModel().getElementAt(i), i, false, false)).getText());
			}
		});
		return shown;
	}
}
