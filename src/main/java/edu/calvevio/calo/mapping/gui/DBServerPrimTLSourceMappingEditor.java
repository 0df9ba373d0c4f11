/*
 * Builds a scrollable editor for a database source. The user picks a server type, edits host,
 * port, user and password, then presses the discover button to connect and list the server's
 * databases as radio buttons. Choosing a database, or having only one, reconnects with that
 * database named and passes the connection description to expandWithTableNames to go on to tables.
 * Every connect goes through ODBCSourceInfo with the string from getSourceInfo, whose database
 * part is the shared databaseName field, so that field must be set before each connect. The
 * editor's height grows as panels are added, and resetHeight reports the last computed height.
 */
package edu.calvevio.calo.mapping.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Standalone macro mapping editor for database
 * macros. The user can browse and edit the contents
 * of the database and enter all the information for
 * a source.
 *
 * @see PrimTLSourceMappingEditor
 */
public class DBServerPrimTLSourceMappingEditor extends PrimTLSourceMappingEditor {

    // VARIABLES OVERRIDEN
    private int EDITOR_INITIAL_HEIGHT = 200;
    /**
     * Starts at the initial height of 200 and keeps it until expandWithDatabaseNames recomputes it
     * for the database list; resetHeight returns this value.
     */
    private int RESET_HEIGHT = EDITOR_INITIAL_HEIGHT;

    // PROPERTIES SPECIFIC TO THIS FRAME

    private JButton getDbButton;

    /**
     * Connection fields created in initComponents; getSourceInfo reads their current text on every
     * connect, so edits take effect on the next connect.
     */
    private JTextField host;
    private JTextField port;
    private JTextField user;
    private JPasswordField password;
    private JComboBox serverType;

    JPanel databasePanel;
    /**
     * The database part of the connection string: "none" until a database is chosen, and reset to
     * "none" before each discovery.
     */
    String databaseName = "none";
    JScrollPane databaseScroll = new JScrollPane();
    JPanel dbInfoPanel = new JPanel(new GridBagLayout());

   /**
    * Constructor.
    *
    * @param propertiesMap Properties map read from the configuration file.
    */
    public DBServerPrimTLSourceMappingEditor(Map propertiesMap, JFrame topFrame) {
       // initComponents creates the widgets that buildPanel and getSourceInfo use, so the frame
       // and properties are stored first and the widgets are built before
       // startSemanticMappingFrame runs.
       this.topFrame = topFrame;
       this.propertiesMap = propertiesMap;
       initComponents();
       isDatabase = true;
       startSemanticMappingFrame(propertiesMap);
    }

    /**
     * Adds the discover button and the connection fields to the inherited components; the
     * server-type combo refills all four fields with that type's defaults whenever its selection
     * changes.
     */
    protected void initComponents() {
      super.initComponents();
      getDbButton = new JButton(resource.getString("DatabaseButtonName"));
      getDbButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            getDbButtonActionPerformed(evt);
         }
      });

      host = new JTextField("mysql-server.example", 15);
      port = new JTextField("3306", 15);
      user = new JTextField("root", 15);
      password = new JPasswordField("MYSQL_PASSWORD_PLACEHOLDER",15);
      String[] types = { "MYSQL", "SQL Server"};
      serverType = new JComboBox(types);
      serverType.setSelectedIndex(0);
      serverType.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            // Index 1 is "SQL Server" and index 0 is "MYSQL", matching the order of the types
            // array.
            if (serverType.getSelectedIndex() == 1) {
              host.setText("sqlserver.example");
              port.setText("1433");
              user.setText("SA");
              password.setText("SQLSERVER_PASSWORD_PLACEHOLDER");
            }
            else if (serverType.getSelectedIndex() == 0) {
              host.setText("mysql-server.example");
              port.setText("3306");
              user.setText("root");
              password.setText("MYSQL_PASSWORD_PLACEHOLDER");

            }
          }
        });
    }

    /**
     * Lays out topPanel in rows: title at 0, connection panel at 1, registration panel at 2;
     * expandWithDatabaseNames later puts the database list in row 2 and moves the registration
     * panel to row 3.
     */
    public void buildPanel() {
      topPanel.setName("MainPanel");
      JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
      p.setName("TransparentPanel");
      JLabel title = new JLabel("Calo Semantic Mapping Editor");
      p.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 25));
      p.add(title);
      // Only the title row gets vertical weight; it is reset to 0 so later rows don't share extra
      // space.
      c.weighty = 1;
      c.gridx=0;
      c.gridy= 0;
      topPanel.add(p, c);
      c.weighty = 0;

      JPanel serverTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel serverTypeL = new JLabel(resource.getString("DatabaseServerType"));
      serverTypePanel.add(serverTypeL);
      serverTypePanel.add(serverType);
      JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel hostL = new JLabel(resource.getString("DatabaseServerHost"));
      hostPanel.add(hostL);
      hostPanel.add(host);
      JPanel portPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel portL = new JLabel(resource.getString("DatabaseServerPort"));
      portPanel.add(portL);
      portPanel.add(port);
      JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel userL = new JLabel(resource.getString("DatabaseServerUser"));
      userPanel.add(userL);
      userPanel.add(user);
      JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel pwdL = new JLabel(resource.getString("DatabaseServerPwd"));
      passwordPanel.add(pwdL);
      passwordPanel.add(password);

      // Connection grid: host and user in row 0, port and password in row 1, server type and the
      // discover button in row 2. The constraints object c is not reset between adds, so earlier
      // settings carry over.
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 1;
      c.weighty = 1;
      dbInfoPanel.add(hostPanel, c);

      c.gridx = 0;
      c.gridy = 1;
      dbInfoPanel.add(portPanel, c);

      c.gridx = 1;
      c.gridy = 1;
      dbInfoPanel.add(passwordPanel, c);

      c.gridx = 0;
      c.gridy = 2;
      dbInfoPanel.add(serverTypePanel, c);

      c.gridx = 1;
      c.gridy = 0;
      dbInfoPanel.add(userPanel, c);

      c.gridx = 1;
      c.gridy = 2;
      // The button sits at the right of its cell; this anchor stays on c and also applies to the
      // connection panel added to topPanel below.
      c.anchor = GridBagConstraints.EAST;
      dbInfoPanel.add(getDbButton, c);

      TitledBorder titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1),"Database Connection");
      titledBorder1.setTitleColor(Color.BLACK);
      dbInfoPanel.setBorder(titledBorder1);
      dbInfoPanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS,120));


      c.gridx = 0;
      c.gridy = 1;
      topPanel.add(dbInfoPanel, c);

      // Panel for entering the description of the tasks to register
      registrationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      registrationPanel.setBackground(new Color(201,201,201));
      registrationPanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS,35));

      JLabel desc = new JLabel("Task Description");
      // The explicit indexes put the label before the description field, with the two buttons
      // appended after them.
      registrationPanel.add(desc, 0);

      registrationPanel.add(taskDescription,1);

      // Registration button
      registrationPanel.add(editorShowRegistrationButton);

      // Done button
      registrationPanel.add(editorDoneButton);

      c.gridx=0;
      c.gridy= 2;
      topPanel.add(registrationPanel, c);


      BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);
      topPanel.setBorder(bevelBorder);

      setViewportView(topPanel);
      setPreferredSize(new Dimension(EDITOR_WIDTH, EDITOR_INITIAL_HEIGHT));
      // Records the starting height as the current one so later growth is measured from 200.
      CURRENT_HEIGHT = EDITOR_INITIAL_HEIGHT;
    }

    private void expandWithDatabaseNames(String file) {

      // (1) Obtain the database names
      databasePanel = new JPanel(new GridLayout(0,3));
      // Uses the connection opened by the discover button, so conn must be set before this method
      // is called.
      Vector<String> databaseNames = ODBCSourceInfo.getDatabaseNames(conn);
      // (2) Calculate the needed height
      int height = 0;
      // Under 15 names the height grows per full row of three; for example, 7 names give 7/3 = 2
      // rows, so EXTRA_HEIGHT + 2*ROW_HEIGHT. At 15 or more it is fixed at 150 and the scroll pane
      // scrolls.
      if (databaseNames.size() < 15) height = EXTRA_HEIGHT + (databaseNames.size()/3)*ROW_HEIGHT;
      else height = 150;
      TitledBorder titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY,1), resource.getString("DatabasePanelName"));
      titledBorder1.setTitleColor(Color.BLACK);
      databaseScroll.setBorder(titledBorder1);
      databaseScroll.setViewportView(databasePanel);
      databaseScroll.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS,height));

      c.gridx=0;
      c.gridy= 2;
      topPanel.add(databaseScroll, c);

      // With exactly one database it is selected and connected at once; otherwise the radio
      // buttons share a group, so only one can be selected.
      if (databaseNames.size() != 1) { // Zero or several databases: let the user choose

      // Radio button group: one button per database
      ButtonGroup group = new ButtonGroup();

      int i=0;
      int j=0;
      // Adds names in runs of three; i jumps to where j stopped, so each name is added once, and
      // the 0-by-3 grid wraps them into rows.
      while (i<databaseNames.size()) {
        for (j=i; j<i+3 && j<databaseNames.size(); j++) {
           JRadioButton rb = new JRadioButton(databaseNames.elementAt(j));
           group.add(rb);

           rb.addActionListener(new DatabaseSelectionListener());
           databasePanel.add(rb);
        }
        i = j;

      }
     }
     else{
        // Mirrors DatabaseSelectionListener without a click: sets databaseName, reconnects with it
        // and shows the description in the source field.
        JRadioButton rb = new JRadioButton(databaseNames.elementAt(0));
        rb.addActionListener(new DatabaseSelectionListener());
        databasePanel.add(rb);
        rb.setSelected(true);
        databaseName = databaseNames.elementAt(0);
        conn = ODBCSourceInfo.connect(getSourceInfo());
        odbcSourceField.setText(getSourceInfo());
     }

      // Registration panel below the database list
      c.gridx=0;
      // The database list took row 2, so the registration panel is re-added below it.
      c.gridy= 3;
      topPanel.add(registrationPanel, c);

      // Stored so resetHeight can report the height that includes the database list; pack then
      // resizes the frame to it.
      RESET_HEIGHT = getTopPaneHeight(height);
      setPreferredSize(new Dimension(EDITOR_WIDTH, RESET_HEIGHT));
      topFrame.pack();
      // Tables are listed only after the frame is packed, and only in the single-database case;
      // otherwise the radio listener does this.
      if (databaseNames.size() == 1)
        expandWithTableNames(getSourceInfo());
    }

    /**
     * Handles a click on a database radio button by reconnecting to that database and rebuilding
     * the table area.
     */
    class DatabaseSelectionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A radio button's action command is its text unless set otherwise, which here is the
            // database name.
            databaseName = (e.getActionCommand());
            conn = ODBCSourceInfo.connect(getSourceInfo());
            // the registration names the source this editor connects to
            odbcSourceField.setText(getSourceInfo());

            // Clears the panels left by an earlier selection so the new table list does not stack
            // on the old ones.
            clearTablePanel();
            clearAndRemoveCaloTable();
            clearAndRemoveInOutPanel();
            expandWithTableNames(getSourceInfo());
        }
    }

    /**
     * DISCOVER DATABASES BUTTON PERFORMED: Clicking on the button discovers
     * the databases on the server. Using the server type, host, port,
     * user and password values, a connection is opened with the corresponding
     * server and the names of the databases are obtained.
     */
    private void getDbButtonActionPerformed(ActionEvent e) {
      // Clears any earlier choice so the connection string names no database when listing the
      // server's databases.
      databaseName = "none";
      // The connection must exist before expandWithDatabaseNames, which reads conn to list the
      // database names.
      conn = ODBCSourceInfo.connect(getSourceInfo());
      expandWithDatabaseNames(getSourceInfo());
    }

    /* Describe the server connection as "type : database : host : port : user : password" */
    protected String getSourceInfo() {
      // For example, MYSQL on port 3306 as user root, before a database is chosen, gives "MYSQL :
      // none : " + host + " : 3306 : root : " followed by the password characters.
      return serverType.getSelectedItem().toString() + " : " + databaseName + " : "
             + host.getText() + " : " + port.getText() + " : " +
             user.getText() + " : " + String.valueOf(password.getPassword());
    }

    int resetHeight()
    {
      return RESET_HEIGHT;
    }
}
