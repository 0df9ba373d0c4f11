/*
 * Provides a scrolling Swing editor in which the user picks a spreadsheet, text or Access file,
 * connects to it, chooses one of its tables from radio buttons, and sees that table in a CaloTable
 * along with a checkbox panel of task inputs and the buttons that register the task. The
 * constructor runs initComponents and then startSemanticMappingFrame, which works out the pattern
 * file and builds the first three layout rows. Each source pick closes the old connection, opens a
 * new one and lists table names, and choosing a table builds a new CaloTable and a new
 * Registration. Every layout step adds to topPanel through the one shared GridBagConstraints and
 * grows CURRENT_HEIGHT, which is capped to the screen. The registration buttons call into
 * registration, which exists only once a table is shown, so they stay disabled until then.
 */
package edu.calvevio.calo.mapping.gui;

import edu.calvevio.calo.mapping.gui.browser.map.MapPanel;
import edu.calvevio.calo.mapping.gui.karma.DataCleaningPanel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.synth.SynthLookAndFeel;

public class PrimTLSourceMappingEditor extends JScrollPane {

	protected static final int TEXTFIELD_SIZE = 15;
	/**
	 * Height added per row of three table-name radio buttons in expandWithTableNames.
	 */
	protected static final int ROW_HEIGHT = 22;
	protected static final int EXTRA_HEIGHT = 50;
	protected static final int DEFAULT_PANEL_HEIGHT = 100;
	/**
	 * Preferred height of the table scroll; together with DEFAULT_PANEL_HEIGHT it gives the 435
	 * pixels added when a table is shown and taken off again when another table is chosen.
	 */
	protected static final int CALO_TABLE_HEIGHT = 335;
	/**
	 * Running preferred height of the editor: set to the initial height by buildPanel and
	 * clearTablePanel, and raised and capped by getTopPaneHeight.
	 */
	protected int CURRENT_HEIGHT = 0;
	protected int EDITOR_WIDTH = 685;
	protected int EDITOR_WIDTH_INTERNAL_PANELS = 670;
	protected int EDITOR_INITIAL_HEIGHT = 120;
	protected int EXTRA_GUI_HEIGHT = 300;
	protected int EDITOR_INITIAL_HEIGHT_MSACCESS = 200;

	protected ResourceBundle resource;
	protected JFrame topFrame;
	private JTextField user;
	private JPasswordField password;
	public JFileChooser odbcSourceChooser;
	protected JButton odbcSourceButton;
	public JTextField odbcSourceField;
	public JLabel odbcSourceLabel;
	protected JFileChooser fileChooser;
	protected JButton patternButton;
	protected JTextField patternField;
	protected JTextField taskDescription;
	protected JButton editorDoneButton;
	protected JButton editorShowRegistrationButton;
	protected CaloTable dataTable;
	protected Registration registration;
	protected Map propertiesMap;

	JPanel registrationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected JPanel inOutPanel = new JPanel(new GridLayout(0, 3));
	JScrollPane inOutScroll = new JScrollPane();
	String[] inputsAndOutputs;
	JPanel tablePanel = new JPanel(new GridLayout(0, 3));
	public String tableName;
	protected JScrollPane tableScroll = new JScrollPane();
	JScrollPane tableNameScroll = new JScrollPane();
	/**
	 * File type codes checked by ODBCFileFilter; ALL, or any other value, accepts all four
	 * extensions.
	 */
	public static int EXCEL = 1, TEXT = 2, MSACCESS = 3, ALL = 4;
	int FILE_TYPE = ALL;
	protected JPanel topPanel = new JPanel(new GridBagLayout());
	/**
	 * One constraints object is reused for every add to topPanel, so settings such as fill =
	 * HORIZONTAL from expandWithCaloTable stay in force for later adds.
	 */
	GridBagConstraints c = new GridBagConstraints();
	protected JPanel sourcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * When true, every dynamic row moves down by one and a source file is no longer needed to
	 * enable the registration buttons.
	 */
	protected boolean isDatabase = false;

	protected DataCleaningPanel cleanPanel;
	protected MapPanel mapPanel;
	/**
	 * Closed and replaced each time a source file is approved; it is null if the connect failed.
	 */
	protected Connection conn = null;

	/**
	 * Builds nothing, so the text fields and buttons stay null until initComponents is called.
	 */
	public PrimTLSourceMappingEditor() {

	}

	/**
	 * initComponents must run first, because buildPanel and the pattern setup in
	 * startSemanticMappingFrame use the fields it creates.
	 */
	public PrimTLSourceMappingEditor(int fileType, Map propertiesMap, JFrame topFrame) {
		this.FILE_TYPE = fileType;
		this.topFrame = topFrame;
		this.propertiesMap = propertiesMap;
		this.initComponents();
		startSemanticMappingFrame(propertiesMap);
	}

	/**
	 * If loading the Synth XML fails, the error is printed and the look and feel is still
	 * installed.
	 */
	public void setSynthLookAndFeel() {
		SynthLookAndFeel laf = new SynthLookAndFeel();
		try {
			InputStream stream = ResourceLoader.getResourceAsStream("resources/ITL_UI_Laf.xml");
			laf.load(stream, ResourceLoader.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			UIManager.setLookAndFeel(laf);
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the Synth variant, a failure here is rethrown unchecked.
	 */
	public static void setNativeLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void initComponents() {

		resource = ResourceBundle.getBundle("edu/calvevio/calo/mapping/gui/resources/strings");

		// Initialize the default directory.
		final String userDir = System.getProperty("user.dir");
		// Used only for the pattern chooser; the source chooser gets its own fixed start folder.
		final File startDirectory = userDir != null ? new File(userDir) : null;

		// Initialize the odbcSource file dialog.
		odbcSourceChooser = new JFileChooser();
		odbcSourceChooser.setCurrentDirectory(new File("C:/sample-user/excel-examples"));

		odbcSourceChooser.setFileFilter(new ODBCFileFilter());

		// One listener is shared by the source, pattern and description fields, so any edit
		// re-checks whether the registration buttons may be enabled.
		final DocumentListener editButtonEnableListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent evt) {
				inputFieldChangeActionPerformed(evt);
			}

			public void removeUpdate(DocumentEvent evt) {
				inputFieldChangeActionPerformed(evt);
			}

			public void changedUpdate(DocumentEvent evt) {
				inputFieldChangeActionPerformed(evt);
			}
		};

		// Initialize input pattern controls.
		odbcSourceField = new JTextField(TEXTFIELD_SIZE);
		// odbcSourceButtonActionPerformed sets this field in code, which also fires the listener.
		odbcSourceField.getDocument().addDocumentListener(editButtonEnableListener);

		fileChooser = new JFileChooser();
		if (startDirectory != null) {
			fileChooser.setCurrentDirectory(startDirectory);
		}

		patternField = new JTextField(TEXTFIELD_SIZE);
		patternField.getDocument().addDocumentListener(editButtonEnableListener);

		patternButton = new JButton(resource.getString("InputPatternSelectButtonText"));
		patternButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				patternButtonActionPerformed(evt);
			}
		});

		taskDescription = new JTextField(20);
		taskDescription.getDocument().addDocumentListener(editButtonEnableListener);

		odbcSourceButton = new JButton("Excel");
		odbcSourceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				odbcSourceButtonActionPerformed(evt);
			}
		});

		/*
		 * Buttons Register Task and Show Registration
		 */

		editorDoneButton = new JButton("Register Task");
		// Stays disabled until inputFieldChangeActionPerformed sees every input filled in and a
		// table shown, because the listener uses registration, which only expandWithCaloTable
		// creates.
		editorDoneButton.setEnabled(false);
		editorDoneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registration.editorDoneButtonActionPerformed();
			}
		});

		editorShowRegistrationButton = new JButton(resource.getString("EditorShowRegistrationButtonText"));
		editorShowRegistrationButton.setEnabled(false);
		editorShowRegistrationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registration.editorShowRegistrationButtonActionPerformed();
			}
		});

		// Only read by getSourceInfo, to build the Access source string.
		user = new JTextField("default-user", TEXTFIELD_SIZE);
		password = new JPasswordField("default-passwd", TEXTFIELD_SIZE);

	}

	/**
	 * Fills grid rows 0 to 2 with the title, the source button and the registration row; weighty
	 * is 1 only for the first two rows, so they take up the extra vertical space.
	 */
	public void buildPanel() {
		
		topPanel.setName("MainPanel");
		registrationPanel.setName("TransparentPanel");
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setName("TransparentPanel");
		JLabel title = new JLabel("Calo Semantic Mapping Editor");
		p.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 25));
		p.add(title);
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		topPanel.add(p, c);

		sourcePanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 35));
		sourcePanel.add(odbcSourceButton);
		c.gridx = 0;
		c.gridy = 1;
		topPanel.add(sourcePanel, c);

		c.weighty = 0; // reset to default

		registrationPanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 35));
		JLabel desc = new JLabel("Task Description");
		// Indexes 0 and 1 keep the label and the field ahead of the two buttons.
		registrationPanel.add(desc, 0);
		registrationPanel.add(taskDescription, 1);
		registrationPanel.add(editorShowRegistrationButton);
		registrationPanel.add(editorDoneButton);
		c.gridx = 0;
		c.gridy = 2;
		topPanel.add(registrationPanel, c);

		BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);
		topPanel.setBorder(bevelBorder);
		this.setViewportView(topPanel);
		this.setPreferredSize(new Dimension(EDITOR_WIDTH, EDITOR_INITIAL_HEIGHT));
		// Baseline height that later expansions add to.
		CURRENT_HEIGHT = EDITOR_INITIAL_HEIGHT;

	}

	// put names of tables into radio button group
	protected void expandWithTableNames(String file) {

		// Table names take the registration row's slot (row 2, or 3 for a database), and the
		// registration panel is added again below them, which moves it within topPanel.
		int row = 2;
		if (isDatabase) {
			row = 3;
		}

		Vector<String> tableNames = ODBCSourceInfo.getTableNames(file, conn, isDatabase);
		int height = 0;
		// Example: 7 tables give 7/3 = 2 rows, so 50 + 2*22 = 94; 2 tables give 50; 15 or more get
		// a fixed 150 and rely on the scroll pane.
		if (tableNames.size() < 15) {
			height = EXTRA_HEIGHT + (tableNames.size() / 3) * ROW_HEIGHT; // how much taller
																			// to make top panel
		} else {
			// probably have to do a scrollpane for the xls tables
			height = 150;
		}
		String tableNameLabel = resource.getString("TablePanelName");
		if (file.endsWith("xls")) {
			tableNameLabel = resource.getString("TablePanelNameExcel");
		}
		TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1), tableNameLabel);
		titledBorder.setTitleColor(Color.BLACK);
		tableNameScroll.setBorder(titledBorder);
		tableNameScroll.setViewportView(tablePanel);
		tableNameScroll.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, height));
		c.gridx = 0;
		c.gridy = row++;
		topPanel.add(tableNameScroll, c);

		// With several tables, or none, one ButtonGroup keeps a single choice, and GridLayout(0,
		// 3) wraps the buttons into three columns; the nested loops visit each index once, and
		// with zero tables no button is added.
		if (tableNames.size() != 1) {
			JRadioButton rb;
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < tableNames.size(); i += 3) {
				for (int j = i; j < (i + 3) && j < (tableNames.size()); j++) {
					rb = new JRadioButton(tableNames.elementAt(j));
					group.add(rb);
					rb.addActionListener(new TableSelectionListener());
					tablePanel.add(rb);

				}
			}
		} else { // only one table, so display table and inputs and don't give box
					// options
			JRadioButton rb;
			rb = new JRadioButton(tableNames.elementAt(0));
			rb.addActionListener(new TableSelectionListener());
			tablePanel.add(rb);
			rb.setSelected(true);
			tableName = tableNames.elementAt(0);
			// A single table is selected and its data loaded at once, and the table itself is
			// shown after the pack below.
			ODBCSourceInfo.getAndSaveAllData(getSourceInfo(), conn, tableName);

		}
		c.gridx = 0;
		c.gridy = row++;
		topPanel.add(registrationPanel, c);
		// getTopPaneHeight adds the table-name height to CURRENT_HEIGHT and stores the result.
		this.setPreferredSize(new Dimension(EDITOR_WIDTH, getTopPaneHeight(height)));
		topFrame.pack();
		if (tableNames.size() == 1) {
			expandWithCaloTable(getSourceInfo());
		}
	}

	/**
	 * Example of the height bookkeeping: after the table names CURRENT_HEIGHT is 214, which is not
	 * over 400, so it becomes 214 + 435 = 649; choosing another table takes 435 off, back to 214,
	 * before adding it again, so the growth does not stack.
	 */
	class TableSelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JRadioButton cb = (JRadioButton) e.getSource();
			if (cb.isSelected()) {
				// The action command defaults to the button text, which is the table name.
				tableName = e.getActionCommand();
				ODBCSourceInfo.getAndSaveAllData(getSourceInfo(), conn, tableName);
				clearAndRemoveCaloTable();
				clearAndRemoveInOutPanel();
				if (CURRENT_HEIGHT > 400) {
					CURRENT_HEIGHT -= (CALO_TABLE_HEIGHT + DEFAULT_PANEL_HEIGHT);
				}
				expandWithCaloTable(getSourceInfo());
			}
		}
	}

	// add Input checkbox to panel
	public void updateInOutPanel(JCheckBox cb) {
		inOutPanel.add(cb);
		inOutPanel.revalidate();
		topFrame.pack();
	}

	protected void clearTablePanel() {
		tablePanel.removeAll();
		// Returns the height to the baseline of buildPanel, since the table names, table and
		// inputs are all about to be rebuilt.
		CURRENT_HEIGHT = resetHeight();
		this.setPreferredSize(new Dimension(EDITOR_WIDTH, CURRENT_HEIGHT));
	}

	public void clearInOutPanel() {
		inOutPanel.removeAll();

	}

	/**
	 * The CaloTable is cleared and its scroll pane leaves the layout; with no table shown the
	 * registration buttons are disabled.
	 */
	protected void clearAndRemoveCaloTable() {
		// Removing a component that is not a child does nothing, so this also works on the first
		// source pick, before any table exists.
		topPanel.remove(tableScroll);
		if (dataTable != null) {
			dataTable.clear();
			dataTable = null;
		}
		// Called with null so that, with dataTable now null, the registration buttons are
		// disabled.
		inputFieldChangeActionPerformed(null);
	}

	protected void clearAndRemoveInOutPanel() {
		inOutPanel.removeAll();
		inOutPanel.revalidate();
		topFrame.pack();
		topPanel.remove(inOutScroll);
	}

	/**
	 * file is the string from getSourceInfo; the value "WEB-SOURCE" selects a WebCaloTable. The
	 * table, inputs and registration rows start one row below the table names.
	 */
	protected void expandWithCaloTable(String file) {
		int row = 3;
		if (isDatabase) {
			row = 4;
		}
		if (file.equals("WEB-SOURCE")) {
			dataTable = new WebCaloTable(file, patternField.getText(), inOutPanel, this, tableName);
		} else {
			dataTable = new CaloTable(file, patternField.getText(), inOutPanel, this, tableName);
		}

		// A new Registration is bound to each new table, and the button listeners reach it through
		// this field.
		registration = new Registration(odbcSourceField, patternField, taskDescription, dataTable, tableName, propertiesMap);

		tableScroll.setViewportView(dataTable);
		tableScroll.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, CALO_TABLE_HEIGHT));
		// Stays HORIZONTAL for later adds, because c is shared.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = row++;
		topPanel.add(tableScroll, c);
		TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1), "Task Inputs");
		titledBorder.setTitleColor(Color.BLACK);
		inOutScroll.setBorder(titledBorder);
		inOutScroll.setViewportView(inOutPanel);
		inOutScroll.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, DEFAULT_PANEL_HEIGHT));

		c.gridx = 0;
		c.gridy = row++;
		topPanel.add(inOutScroll, c);

		c.gridx = 0;
		c.gridy = row++;
		topPanel.add(registrationPanel, c);
		dataTable.setConnection(conn);
		// Adds 435 to CURRENT_HEIGHT, subject to the screen cap.
		this.setPreferredSize(new Dimension(EDITOR_WIDTH, getTopPaneHeight(CALO_TABLE_HEIGHT + DEFAULT_PANEL_HEIGHT)));
		topFrame.pack();
		// a description typed before the table appeared now enables the registration buttons
		inputFieldChangeActionPerformed(null);
	}

	/**
	 * Adds height to CURRENT_HEIGHT, caps the sum at the screen height minus 70 and stores it, so
	 * each call changes the state. Example: on a 768-pixel screen the cap is 698, so 649 + 435 =
	 * 1084 becomes 698.
	 */
	protected int getTopPaneHeight(int height) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		int h = CURRENT_HEIGHT + height;
		if (h > (screenSize.height - 70)) {
			h = (screenSize.height - 70);
		}
		CURRENT_HEIGHT = h;
		return h;
	}

	int resetHeight() {
		return EDITOR_INITIAL_HEIGHT;
	}

	/**
	 * Accepts directories and files whose names end with the extension for FILE_TYPE; the match is
	 * case-sensitive.
	 */
	class ODBCFileFilter extends FileFilter {

		public boolean accept(File f) { // only show directories and files of the selected type
			String name = f.getName();
			if (FILE_TYPE == EXCEL) {
				if (name.endsWith("xls") || f.isDirectory()) {
					return (true);
				}
			} else if (FILE_TYPE == TEXT) {
				if (name.endsWith("csv") || name.endsWith("txt") || f.isDirectory()) {
					return (true);
				}
			} else if (FILE_TYPE == MSACCESS) {
				if (name.endsWith("mdb") || f.isDirectory()) {
					return (true);
				}
			} else {
				if (name.endsWith("mdb") || name.endsWith("xls") || name.endsWith("csv") || name.endsWith("txt")
						|| f.isDirectory()) {
					return (true);
				}

			}
			return (false);
		}

		public String getDescription() { // description displayed in "Files of Type:"
											// box
			return ("");
		}
	}

	ResourceBundle getResource() {
		return resource;
	}

	String getodbcSourceName() {
		return odbcSourceField.getText();
	}

	String getMapping() {
		return patternField.getText();
	}

	/**
	 * null and "" give false, while a string of only spaces gives true.
	 */
	protected static boolean isNonEmptyString(String s) {
		if (s == null || s.equals("")) {
			return (false);
		} else {
			return (true);
		}
	}

	protected void setAssociatedInputFileTextField(JFileChooser chooser, JTextField field) {
		int result = chooser.showOpenDialog(this);
		// On cancel or error the field keeps its old text.
		if (result == JFileChooser.APPROVE_OPTION) {
			File theFile = chooser.getSelectedFile();
			field.setText(theFile.getAbsolutePath());
		}
	}

	/**
	 * A cancelled dialog changes nothing; on approve the table names, table and inputs are cleared
	 * before the new source is loaded.
	 */
	protected void odbcSourceButtonActionPerformed(ActionEvent evt) {

		int result = odbcSourceChooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			clearTablePanel();
			clearAndRemoveCaloTable();
			clearAndRemoveInOutPanel();
			// Only one path label is kept; the previous one is removed before the new one is
			// added.
			if (odbcSourceLabel != null) {
				sourcePanel.remove(odbcSourceLabel);
			}

			File theFile = odbcSourceChooser.getSelectedFile();
			odbcSourceLabel = new JLabel(theFile.getAbsolutePath());
			sourcePanel.add(odbcSourceLabel);
			odbcSourceField.setText(theFile.getAbsolutePath());
			// Paths longer than 75 characters get a second line: the source panel doubles to 70
			// pixels and the editor grows by 35.
			if (theFile.getAbsolutePath().length() > 75) {
				sourcePanel.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 70));
				CURRENT_HEIGHT += (35);
				this.setPreferredSize(new Dimension(EDITOR_WIDTH, CURRENT_HEIGHT));
			}
			String odbcSourceValue = odbcSourceField.getText();
			// Opens the file in its desktop application first; a desktop that cannot open it does
			// not stop the connect. The old connection is closed before connecting again, and a
			// close that fails does not stop the connect either (both are only printed). Table
			// names are loaded with the new connection, which is null when connect failed.
			try {
				Desktop.getDesktop().open(new File(odbcSourceValue));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getSourceInfo is computed after the field is set, so the new path is used.
			conn = ODBCSourceInfo.connect(getSourceInfo());
			expandWithTableNames(getSourceInfo());
		}
	}

	protected void patternButtonActionPerformed(ActionEvent evt) {
		setAssociatedInputFileTextField(fileChooser, patternField);
	}

	/**
	 * Access files are packed into one string, for example "MSACCESS**C:/d/a.mdb ** u ** p" for a
	 * path C:/d/a.mdb, user u and password p; any other file is returned as its plain path.
	 */
	protected String getSourceInfo() {
		if (odbcSourceField.getText().endsWith((".mdb")))
			return ("MSACCESS**" + odbcSourceField.getText() + " ** " + user.getText() + " ** "
					+ String.valueOf(password.getPassword()));
		else
			return (odbcSourceField.getText());
	}

	/**
	 * A null event is passed by the code that adds or removes the table; the event is not read.
	 */
	protected void inputFieldChangeActionPerformed(DocumentEvent evt) {
		// Only enable the registration buttons once a pattern and a task description
		// have been entered and a data table is shown (plus a source file unless
		// working with a database).

		boolean enableInitially = isNonEmptyString(odbcSourceField.getText()) && isNonEmptyString(patternField.getText())
				&& isNonEmptyString(taskDescription.getText()) && dataTable != null;
		if (isDatabase) {
			enableInitially = isNonEmptyString(patternField.getText()) && isNonEmptyString(taskDescription.getText())
					&& dataTable != null;
		}

		final boolean shouldEnable = enableInitially;
		// The result is computed now, but the buttons change later on the event thread; queued
		// runnables run in order, so the last call wins.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editorDoneButton.setEnabled(shouldEnable);
				editorShowRegistrationButton.setEnabled(shouldEnable);
			}
		});
	}

	protected void showErrorMessage(String errorMessage) {
		JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
	}

	protected void showWarningMessage(String warningMessage) {
		JOptionPane.showMessageDialog(this, warningMessage, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Read properties from <i>file</i> into <i>properties</i>.
	 * 
	 * @return true if properties were read successfully or if the file doesn't
	 *         exist, else false
	 */
	protected static boolean readProperties(Properties properties, File file) {
		InputStream in = null;
		if (file.exists()) {
			try {
				in = new FileInputStream(file);
				properties.load(in);
			} catch (IOException ioe) {
				System.err.println("Error reading properties file: " + ioe);
				return (false);
			} finally {
				if (in != null) {
					try {
						// A failed close is ignored, and the method still returns true when the
						// read itself worked.
						in.close();
					} catch (IOException ioe2) {
					}
				}
			}
		}

		return (true);
	}

	/**
	 * Loads mappingEditor.properties from the working directory and then from the home directory,
	 * whose keys overwrite those already loaded; the home file is read only when user.dir is set.
	 */
	protected static Properties getProperties() {
		Properties properties = new Properties();
		String directory;

		directory = System.getProperty("user.dir");
		if (directory != null) {
			if (!readProperties(properties, new File(new File(directory), "mappingEditor.properties"))) {
			}

			// Let any settings in the user's home directory override settings in the
			// startup directory.
			directory = System.getProperty("user.home");
			if (directory != null) {
				readProperties(properties, new File(new File(directory), "mappingEditor.properties"));
			}
		}

		return (properties);
	}

	public void startSemanticMappingFrame(Map propertiesMap) {
		// The classpath model file takes priority, and the patternFilename property is used only
		// when that resource or the class lookup is missing.
		String patternFilename = (String) propertiesMap.get("patternFilename");
		try {
			Class self = Class.forName("edu.calvevio.calo.mapping.gui.PrimTLSourceMappingEditor");
			URL res = self.getResource("/edu/calvevio/semanticMapper/model/model-complex.txt");
			if (res != null) {
				patternFilename = res.toString(); // just want pattern to come from jar file 
			} else {
				patternFilename = (String) propertiesMap.get("patternFilename");
			}
		} catch (ClassNotFoundException cnf) {
			patternFilename = (String) propertiesMap.get("patternFilename");
		}
		if (isNonEmptyString(patternFilename)) {

			startSemanticMappingFrame(patternFilename);
		} else {
			// In this case startSemanticMappingFrame(String) is never called, so buildPanel does
			// not run and the editor stays empty.
			JOptionPane.showMessageDialog(null,
					"At least one required property value is not available.\n" + "patternFilename = "
							+ patternFilename + "\n",
					"Semantic Mapping Editor Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void startSemanticMappingFrame(String patternFilename) {

		// The panel is built before the pattern field is filled in.
		buildPanel();

		// Initialize data from properties.
		if (patternFilename != null) {
			try {
				// Text with a URL protocol is kept as a URL; other text raises
				// MalformedURLException and is tried as a file path.
				URL patternURL = new URL(patternFilename);
				patternField.setText(patternURL.toString());
			} catch (MalformedURLException mfu) {
				File patternFile = new File(patternFilename);
				if (patternFile.exists()) {
					patternField.setText(patternFile.getPath());
					fileChooser.setCurrentDirectory(patternFile.getParentFile());
				} else {
					// The pattern field stays empty here, so the registration buttons cannot
					// become enabled.
					System.err.println("Couldn't find mapping URL or file " + patternFilename);
				}
			}
		}

		this.setVisible(true);
	}

}
