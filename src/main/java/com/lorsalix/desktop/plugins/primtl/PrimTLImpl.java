/*
 * Builds a desktop plugin whose collaborators are injected through setters and checked in startup,
 * which then installs a viewer holding a task form, a toolbar of find and learn actions, and a
 * task list panel. The find action runs discovery on a background thread. Discovery gathers Task
 * subclasses from the knowledge base by SPARQL. It then asks a TirDrop web service for further
 * task URIs, checks each against spark through the OAA agent, and adds missing ones to the task
 * manager before reading their class back from the knowledge base. The gathered tasks are sorted
 * by display text, loaded into a fresh list model and swapped into the list on the Swing event
 * thread. Clicking a task shows it in the form.
 */
package com.lorsalix.desktop.plugins.primtl;

import com.ashridgetech.prevdb.common.Util;
import com.radarnetworks.gui.SemanticObjectForm;
import com.radarnetworks.kb.KnowledgeBase;
import com.radarnetworks.kb.KnowledgeBaseConnection;
import com.radarnetworks.som.SemanticClass;
import com.radarnetworks.som.SemanticObject;
import com.lorsalix.calo.iris.oaaagent.IOaaAgent;
import com.lorsalix.iris.jena.IJenaKnowledgeBaseConnection;
import com.lorsalix.iris.jena.query.IJenaQueryResults;
import com.lorsalix.iris.kernel.serviceloader.AbortException;
import com.lorsalix.iris.kernel.serviceloader.IPlugin;
import com.lorsalix.iris.objstore.IObjectStore;
import com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDrop;
import com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDropServiceLocator;
import com.lorsalix.iris.ui.IViewerHost;
import com.lorsalix.iris.ui.IconUtil;
import com.lorsalix.iris.ui.widgets.GradientInternalFrame;
import com.lorsalix.oaa2.agentlib.AgentException;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.oaa2.icl.IclTerm;
import com.lorsalix.oaa2.icl.IclVar;

import edu.calvevio.calo.mapping.gui.DBServerPrimTLSourceMappingEditor;
import edu.calvevio.calo.mapping.gui.PrimTLEditor;
import edu.calvevio.calo.mapping.gui.PrimTLSourceMappingEditor;
import edu.calvevio.calo.mapping.gui.WebSourcePrimTLSourceMappingEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PrimTLImpl implements IPlugin
{
    /**
     * Property URI whose value getDisplayString reads as a task's short label.
     */
    private static final String TERSE_TASK_DESCRIPTION = "http://iris.lorsalix.com/abstractTask#terseTaskDescriptionIs";
    @SuppressWarnings("unused")
	private static final String IRIS_AUX = "http://iris.lorsalix.com/irisAuxiliary#";

    /**
     * List model of unique task classes kept in insertion order. Every access locks the backing
     * list because discovery fills it on a worker thread while Swing reads it on the event thread.
     */
    private class TaskListModel extends AbstractListModel
    {
        private final List<SemanticClass> list = new ArrayList<SemanticClass>();

        public int getSize()
        {
            synchronized(list)
            {
                return this.list.size();
            }
        }

        public SemanticClass getElementAt(int index)
        {
            synchronized(list)
            {
                return this.list.get(index);
            }
        }

        /**
         * Duplicates are ignored by a linear contains check, yet the change event is still fired
         * over the whole range, for example indices 0 to 2 for three entries. When
         * discoverTasksImpl fills a model it has no listeners yet, since it is attached to the
         * list only afterwards.
         */
        public void enqueue(SemanticClass o)
        {
            synchronized(list)
            {
            	if (!list.contains(o))
            		list.add(o);
                super.fireContentsChanged(this, 0, this.list.size() - 1);
            }
        }
    }

    private Logger log = Logger.getLogger(PrimTLImpl.class);
    private static final ImageIcon taskIcon = IconUtil.getIcon("TaskMessage.png");

    /**
     * viewerHost, objStore, propertiesMap and oaaAgent are set by their setters and must all be
     * non-null before startup runs.
     */
    private IViewerHost viewerHost;
    private IObjectStore objStore;
    private Map propertiesMap;

    private IOaaAgent oaaAgent;

    // GUI components
    private SemanticObjectForm form;
    /**
     * Created in createTaskPanel; each discovery run replaces its model wholesale.
     */
    private JList taskList;

    /**
     * Only stored and returned by its accessors; nothing in this class reads it otherwise.
     */
    private boolean IRIS_OnlyLoadIfExplicit;

    /**
     * The null checks run before any widget is built, so a missing collaborator aborts the plugin
     * with nothing installed. The agent must also be connected under the name "parent", since
     * discovery sends goals through it.
     */
    public void startup() throws Exception {
        log.info("Starting up PrimTLImpl plugin");
        if (this.viewerHost == null)
          throw new AbortException("viewerHost not set");
        if (this.objStore == null)
          throw new AbortException("objStore not set");
        if (this.propertiesMap == null)
          throw new AbortException("propertiesMap not set");
        if (this.oaaAgent == null)
          throw new AbortException("oaaAgent not set");
        if (!this.oaaAgent.getLibOaa().oaaIsConnected("parent"))
          throw new AgentException("OaaAgent not connected to facilitator");

        JPanel viewer = createViewer();
        JToolBar toolBar = createToolBar();
        JPanel taskPanel = createTaskPanel();
        // The same application URI is used to install the viewer and to add it to the application
        // tree.
        this.viewerHost.installNamedViewer("http://calo.lorsalix.com/app/primtl", viewer, toolBar, taskPanel, false);
        this.viewerHost.addToApplicationTree("http://calo.lorsalix.com/app/primtl");
      }

      /**
       * If the form object cannot be fetched or built, the error is logged and an empty white
       * panel is returned with form left null, which TaskListMouseAdapter checks before use.
       */
      private JPanel createViewer() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);

            try {
              KnowledgeBase knowledgeBase = this.objStore.getKnowledgeBase();
              String formUri = "http://iris.lorsalix.com/irisAuxiliary#ID.Form.TaskMessage";
              KnowledgeBaseConnection connection = this.objStore.getKnowledgeBaseConnection();
              SemanticObject formObject = connection.get(formUri);
              this.form = new SemanticObjectForm(formObject, knowledgeBase);
              panel.add(this.form.getComponent(), BorderLayout.CENTER);

            } catch(Exception e) {
              this.log.error("Failed to create SemanticObjectForm for TaskMessage", e);
            }
          return panel;
    }

    /**
     * toolBar.add(Action) returns the created button. Each following setText replaces the action's
     * name as the button label, so the first button reads "Find Source" while its action is named
     * "Find Tasks". The two text positions put the label beside the icon, on its trailing side.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();

        Icon discoverTasksIcon = IconUtil.getIcon("reload.png");
        JButton discoverTasksButton = toolBar.add(new AbstractAction("Find Tasks", discoverTasksIcon) {
            public void actionPerformed(ActionEvent e) {
                discoverTasks();
            }

        });
        discoverTasksButton.setText("Find Source");
        discoverTasksButton.setVerticalTextPosition(SwingConstants.CENTER);
        discoverTasksButton.setHorizontalTextPosition(SwingConstants.TRAILING);

    	Icon learnTaskIcon = IconUtil.getIcon("http___calo_sri_com_app_webassist.png");
    	JButton learnTaskButton = toolBar.add(new AbstractAction("Learn Web Source", learnTaskIcon) {
    		public void actionPerformed(ActionEvent e){
    			// A new frame is made on every click, so repeated clicks open separate editor
    			// windows.
    			JFrame topFrame = new JFrame();
    			showEditor(topFrame, new WebSourcePrimTLSourceMappingEditor(propertiesMap, topFrame));
    		}
    	});
    	learnTaskButton.setText("Learn Web Source");
    	learnTaskButton.setVerticalTextPosition(SwingConstants.CENTER);
    	learnTaskButton.setHorizontalTextPosition(SwingConstants.TRAILING);

        Icon learnExcelIcon = IconUtil.getIcon("learn-excel.png");
        JButton learnExcelButton = toolBar.add(new AbstractAction("Learn Excel Spreadsheet", learnExcelIcon) {
                public void actionPerformed(ActionEvent e){
                    JFrame topFrame = new JFrame();
                    showEditor(topFrame, new PrimTLEditor(PrimTLSourceMappingEditor.EXCEL, propertiesMap, topFrame));
                }
            });
        learnExcelButton.setText("Learn Excel Spreadsheet");
        learnExcelButton.setVerticalTextPosition(SwingConstants.CENTER);
        learnExcelButton.setHorizontalTextPosition(SwingConstants.TRAILING);

        Icon learnTextIcon = IconUtil.getIcon("learn-document.png");
        JButton learnTextButton = toolBar.add(new AbstractAction("Learn Data File", learnTextIcon) {
                public void actionPerformed(ActionEvent e){
                    JFrame topFrame = new JFrame();
                    showEditor(topFrame, new PrimTLEditor(PrimTLSourceMappingEditor.TEXT, propertiesMap, topFrame));
                }
            });
        learnTextButton.setText("Learn Data File");
        learnTextButton.setVerticalTextPosition(SwingConstants.CENTER);
        learnTextButton.setHorizontalTextPosition(SwingConstants.TRAILING);

        Icon learnAccessIcon = IconUtil.getIcon("learn-access.png");
        JButton learnAccessButton = toolBar.add(new AbstractAction("Learn Access DB", learnAccessIcon) {
                public void actionPerformed(ActionEvent e){
                    JFrame topFrame = new JFrame();
                    showEditor(topFrame, new PrimTLEditor(PrimTLSourceMappingEditor.MSACCESS, propertiesMap, topFrame));
                }
            });
        learnAccessButton.setText("Learn Access DB");
        learnAccessButton.setVerticalTextPosition(SwingConstants.CENTER);
        learnAccessButton.setHorizontalTextPosition(SwingConstants.TRAILING);

        Icon learnDbIcon = IconUtil.getIcon("learn-db-server.png");
        JButton learnDbButton = toolBar.add(new AbstractAction("Learn Database Server", learnDbIcon) {
                public void actionPerformed(ActionEvent e){
                    JFrame topFrame = new JFrame();
                    showEditor(topFrame, new DBServerPrimTLSourceMappingEditor(propertiesMap, topFrame));
                }
            });
        learnDbButton.setText("Learn Database Server");
        learnDbButton.setVerticalTextPosition(SwingConstants.CENTER);
        learnDbButton.setHorizontalTextPosition(SwingConstants.TRAILING);


        return toolBar;
      }

      // Each Learn action opens its editor in a frame of its own, the way StandalonePrimTL does.
      private void showEditor(JFrame topFrame, Component editor) {
        // pack sizes the frame to the editor's preferred size before it is shown.
        topFrame.getContentPane().add(editor);
        topFrame.pack();
        topFrame.setVisible(true);
      }

      /**
       * The list starts with Swing's default empty model until a discovery run supplies one.
       */
      private JPanel createTaskPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        this.taskList = new JList();
        this.taskList.setCellRenderer(new TaskListRenderer());
        // The mouse adapter reads getSelectedValue, which yields only the first selected task even
        // when an interval is selected.
        this.taskList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.taskList.addMouseListener(new TaskListMouseAdapter());
        JScrollPane taskScroller = new JScrollPane(this.taskList);
        JLabel taskLabel = new JLabel("Tasks", taskIcon, SwingConstants.LEFT);
        GradientInternalFrame taskFrame = new GradientInternalFrame(taskLabel);
        taskFrame.setContent(taskScroller);
        panel.add(taskFrame, BorderLayout.CENTER);

        return panel;
      }

      /**
       * Runs discovery off the event thread so the SPARQL query and web service calls do not
       * freeze the UI. Each click starts its own thread, and each run builds and installs its own
       * model.
       */
      private void discoverTasks() {
        Thread discoverTasksThread = new Thread(new Runnable()
        {
            public void run()
            {
              discoverTasksImpl();
            }
        });
        discoverTasksThread.start();
      }

      /**
       * The map is keyed by task URI, so a task found both in the knowledge base and through
       * TirDrop appears once.
       */
      private void discoverTasksImpl() {
        // Create a task list
        final TaskListModel model = new TaskListModel();

        // Get tasks in the kb
        final Map<String, SemanticClass> taskMap = new HashMap<String, SemanticClass>();
        KnowledgeBaseConnection kbc = this.objStore.getKnowledgeBaseConnection();
        // Only a Jena connection can run SPARQL. With any other connection the knowledge base step
        // is skipped and only TirDrop tasks are listed.
        if (kbc instanceof IJenaKnowledgeBaseConnection) {
          IJenaKnowledgeBaseConnection jenaKbc = (IJenaKnowledgeBaseConnection)kbc;
              try {
                  String query = "SELECT DISTINCT ?taskUri WHERE { " +
                      "      ?taskUri rdfs:subClassOf tasks:Task }";
                  IJenaQueryResults results = jenaKbc.runSPARQL(query);
                  while(results.next()) {
                      SemanticClass taskMessage = (SemanticClass)results.getSemanticObject("taskUri");
                      taskMap.put(taskMessage.getURI(), taskMessage);
                  }
              } catch(Exception e) {
              this.log.error("Failed to get task messages", e);
              }
          }

        // Query tirdrop for tasks not in kb
        TirDropServiceLocator service = new TirDropServiceLocator();
        // The endpoint comes from the "tirdropEndpointURL" entry of the injected properties map.
        String tirdropEndpoint = (String)this.propertiesMap.get("tirdropEndpointURL");
        service.setTirDropEndpointAddress(tirdropEndpoint);
        try {
          TirDrop tirDrop = service.getTirDrop();
          @SuppressWarnings("unchecked")
          List<Object> list = Arrays.asList(tirDrop.getTaskUris());
          // Copying into a String array throws if the service returns non-string entries. The
          // outer catch then ends the TirDrop step.
          String[] taskUris = list.toArray(new String[list.size()]);
          for(String taskUri : taskUris) {
            if (!taskMap.containsKey(taskUri)) {
              this.log.info("Found tirdrop task: " + taskUri);
              Map task = tirDrop.getTask(taskUri);
              IclStr namespace = new IclStr((String)task.get("namespace"));
              IclStr learnedProcedures = new IclStr((String)task.get("learnedProcedures"));
              IclStr taskOntologyUpdates = new IclStr((String)task.get("taskOntologyUpdates"));

              // A procedure that spark already has is not added again, and its task is left out of
              // the map in this run.
              if (checkSparkProcedureExists(learnedProcedures)) {
                this.log.info("Task already exists in spark");
              }
              else {
                this.log.info("Adding task to task manager");

                // Add the procedure to the task manager
                IclTerm goal = new IclStruct("add_tm_tasks", namespace, learnedProcedures, taskOntologyUpdates);
                IclList params = new IclList();
                params.add(new IclStruct("direct_connect", new IclStr("false")));
                params.add(new IclStruct("blocking", new IclStr("false")));
                try {
                  this.oaaAgent.solve(goal, params);
                } catch(AgentException e) {
                  this.log.error("Failed to add task to task manager", e);
                }

                this.log.info("Getting task message from knowledge base");
                SemanticClass taskMessage = kbc.getSemanticClass(taskUri);
                if (taskMessage != null) {
                  this.log.info("Adding new task: " + taskUri);
                  taskMap.put(taskUri, taskMessage);
                }
              }
            }
          }
        } catch (Exception e) {
            this.log.error("Failed to discover tirdrop tasks", e);
        }

        // Create list of tasks to display
        List<SemanticClass> taskMessages = new LinkedList<SemanticClass>(taskMap.values());
        // The order is plain String.compareTo on display text, so it is case-sensitive. For
        // example, "Zebra" sorts before "apple".
        Collections.sort(taskMessages, new Comparator() {
            public int compare(Object o1, Object o2) {
                String ds1 = getDisplayString((SemanticClass)o1);
                String ds2 = getDisplayString((SemanticClass)o2);
                return ds1.compareTo(ds2);
            }
        });
        for(SemanticClass taskMessage : taskMessages) {
          model.enqueue(taskMessage);
        }

        // Display the task list
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PrimTLImpl.this.taskList.setModel(model);
            }
        });
      }


      // Asks spark whether the procedure named by the second and third tokens of the first line is known
      private boolean checkSparkProcedureExists(IclStr learnedProcedures) {
        // Only the first line is used. For "procedure ns name rest", splitting on single
        // whitespace gives tokens ns and name, and the action name becomes "ns.name". A double
        // space yields an empty token and shifts the tokens that follow.
        String[] lines = learnedProcedures.toUnquotedString().split("\n");
        if (lines.length > 0) {
          String line = lines[0];
          String[] tokens = line.split("\\s");
          if (tokens.length > 2) {
            IclStr actname = new IclStr(tokens[1] + "." + tokens[2]);
            IclVar procstring = new IclVar();
            IclVar procname = new IclVar();
            IclVar pname = new IclVar();
            IclTerm goal = new IclStruct("spark_procedure", actname, procstring, procname, pname);
            IclList params = new IclList();
            params.add(new IclStruct("direct_connect", new IclStr("false")));
            // Blocking is set to true because the answer is needed before deciding whether to add
            // the task.
            params.add(new IclStruct("blocking", new IclStr("true")));
            try {
              IclList results = this.oaaAgent.solve(goal, params);
              // Any non-empty result counts as existing. A first line with fewer than three
              // tokens, a null result or an agent error all return false, which leads
              // discoverTasksImpl to add the task.
              if (results != null && results.size() > 0) {
                return true;
              }
            }
            catch (AgentException e) {
              this.log.error("Failed to check spark procedure", e);
            }
          }
        }
        return false;
      }

      /**
       * Only logs; the installed viewer and any editor frames are left as they are.
       */
      public void shutdown() {
        log.info("Shutting down PrimTLImpl plugin");
      }

      /**
       * Called by the plugin host before startup; startup aborts if this or the other injected
       * collaborators are null.
       */
      public void setViewerHost(IViewerHost viewerHost) {
        this.viewerHost = viewerHost;
      }
      public void setObjStore(IObjectStore objStore) {
        this.objStore = objStore;
      }
      public void setPropertiesMap(Map propertiesMap) {
        this.propertiesMap = propertiesMap;
      }
      public void setOaaAgent(IOaaAgent oaaAgent) {
        this.oaaAgent = oaaAgent;
      }
      public boolean isIRIS_OnlyLoadIfExplicit() {
        return this.IRIS_OnlyLoadIfExplicit;
      }
      public void setIRIS_OnlyLoadIfExplicit(boolean onlyLoadIfExplicit) {
        this.IRIS_OnlyLoadIfExplicit = onlyLoadIfExplicit;
      }

      /**
       * A single label is reused for every cell, so each call overwrites the text and colours set
       * by the previous one. A value that is not a SemanticClass gets the label unchanged from the
       * last cell drawn.
       */
      private class TaskListRenderer implements ListCellRenderer
      {
          private JLabel label = new JLabel("", taskIcon, SwingConstants.LEFT);

          public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
              if (value instanceof SemanticClass) {
                  SemanticClass taskMessage = (SemanticClass)value;
                  String displayString = getDisplayString(taskMessage);
                  this.label.setText(displayString);
                  // The label must be opaque for the selection background colour to be painted.
                  this.label.setOpaque(true);
                  this.label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                  this.label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
              }
              return this.label;
          }

      }

      /**
       * Uses the terse description when it is present and non-empty. Otherwise it falls back to
       * the class's local name passed through Util.naturalize, so list order and labels follow the
       * same rule.
       */
      private String getDisplayString(SemanticClass taskMessage) {
          String displayString = (String)taskMessage.getSingleValue(TERSE_TASK_DESCRIPTION);
          if (displayString == null || displayString.equals("")) {
              String localName = taskMessage.getLocalName();
              displayString = Util.naturalize(localName);
          }
          return displayString;
      }

      private class TaskListMouseAdapter extends MouseAdapter
      {
          @Override
          public void mouseClicked(MouseEvent e) {
              JList list = (JList)e.getSource();
              SemanticClass taskMessage = (SemanticClass)list.getSelectedValue();
              if (PrimTLImpl.this.form != null) {
                  PrimTLImpl.this.form.setItem(taskMessage);
              }
          }

      }
}
