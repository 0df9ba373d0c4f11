/*
 * Stand-in for the desktop host that loads the PrimTL plug-in, which cannot be had: its viewer
 * host (a window with the plug-in's toolbar, task panel and viewer, and an Applications menu), its
 * object store (the knowledge base com/lorsalix/iris/kb.ttl in Jena) and its agent (a LibOaa
 * connected to a facilitator it runs itself, whose task manager writes into that knowledge base).
 * It hands the plug-in these and the plug-in's settings (primtl.properties; a system property of
 * the same name overrides one) and starts it.
 *   java -cp ... com.lorsalix.iris.kernel.ExampleHost
 */
package com.lorsalix.iris.kernel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.lorsalix.calo.iris.oaaagent.IOaaAgent;
import com.lorsalix.desktop.plugins.primtl.PrimTLImpl;
import com.lorsalix.iris.jena.JenaKnowledgeBaseConnection;
import com.lorsalix.iris.objstore.IObjectStore;
import com.lorsalix.iris.ui.IViewerHost;
import com.lorsalix.oaa2.agentlib.AgentException;
import com.lorsalix.oaa2.com.LibCom;
import com.lorsalix.oaa2.com.LibComTcpProtocol;
import com.lorsalix.oaa2.facilitator.Facilitator;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.oaa2.icl.IclTerm;
import com.lorsalix.oaa2.lib.LibOaa;
import com.radarnetworks.kb.KnowledgeBase;
import com.radarnetworks.kb.KnowledgeBaseConnection;

public class ExampleHost implements IViewerHost, IObjectStore, IOaaAgent {

	public final JFrame frame = new JFrame("IRIS");
	private final JMenu applications = new JMenu("Applications");
	private final KnowledgeBase kb;
	private final KnowledgeBaseConnection kbc;
	private final LibOaa libOaa;
	/** the installed plug-in's parts */
	public JComponent viewer, taskPanel;
	public JToolBar toolBar;

	public ExampleHost(KnowledgeBase kb) throws Exception {
		this.kb = kb;
		this.kbc = new JenaKnowledgeBaseConnection(kb);
		Facilitator facilitator = new Facilitator(0, kb.getModel());
		libOaa = new LibOaa(new LibCom(new LibComTcpProtocol(), new String[0]));
		IclTerm address = new IclStruct("tcp", new IclStr("localhost"), new IclStr(String.valueOf(facilitator.getPort())));
		if (!libOaa.getComLib().comConnect("parent", address, new IclList())
				|| !libOaa.oaaRegister("parent", "iris", new IclList(), new IclList()))
			throw new AgentException("cannot reach the facilitator");
		libOaa.oaaReady(true);
		JMenuBar menus = new JMenuBar();
		menus.add(applications);
		frame.setJMenuBar(menus);
		frame.setSize(1000, 650);
	}

	public void installNamedViewer(String appUri, JComponent viewer, JToolBar toolBar, JComponent taskPanel, boolean unused) {
		this.viewer = viewer;
		this.toolBar = toolBar;
		this.taskPanel = taskPanel;
		frame.setTitle("IRIS - " + appUri);
		frame.getContentPane().add(toolBar, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, taskPanel, viewer);
		split.setDividerLocation(300);
		frame.getContentPane().add(split, BorderLayout.CENTER);
	}

	public void addToApplicationTree(String appUri) {
		JMenuItem item = new JMenuItem(appUri);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(true);
				frame.toFront();
			}
		});
		applications.add(item);
	}

	public KnowledgeBase getKnowledgeBase() {
		return kb;
	}

	public KnowledgeBaseConnection getKnowledgeBaseConnection() {
		return kbc;
	}

	public LibOaa getLibOaa() {
		return libOaa;
	}

	public IclList solve(IclTerm goal, IclList params) throws AgentException {
		if (!libOaa.oaaIsConnected("parent"))
			throw new AgentException("not connected to the facilitator");
		IclList answers = new IclList();
		libOaa.oaaSolve(goal, params, answers);
		return answers;
	}

	/** loads the knowledge base, starts the plug-in with properties and shows the window */
	public static ExampleHost launch(Map properties) throws Exception {
		Model model = ModelFactory.createDefaultModel();
		InputStream in = ExampleHost.class.getResourceAsStream("/com/lorsalix/iris/kb.ttl");
		model.read(in, null, "TTL");
		in.close();
		final ExampleHost host = new ExampleHost(new KnowledgeBase(model));
		final PrimTLImpl plugin = new PrimTLImpl();
		plugin.setViewerHost(host);
		plugin.setObjStore(host);
		plugin.setPropertiesMap(properties);
		plugin.setOaaAgent(host);
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					plugin.startup();
					host.frame.setVisible(true);
				}
				catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				plugin.shutdown();
			}
		});
		return host;
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		Properties settings = new Properties();
		InputStream in = PrimTLImpl.class.getResourceAsStream("primtl.properties");
		settings.load(in);
		in.close();
		Map<String, String> properties = new HashMap<String, String>();
		for (String key : settings.stringPropertyNames())
			properties.put(key, System.getProperty(key, settings.getProperty(key)));
		launch(properties).frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
