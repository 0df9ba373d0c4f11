package edu.calvevio.calo.mapping.gui;

import edu.calvevio.calo.mapping.gui.karma.ExtractionPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.Connection;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * Mapping editor for primitive task learning data.
 * It is used to create macro mappings for primitive
 * task learning from tabular data sources (e.g. .txt files)
 * and web sources.
 *
 * @see PrimTLSourceMappingEditor
 */
public class PrimTLEditor extends PrimTLSourceMappingEditor {

  // PROPERTIES SPECIFIC TO THIS FRAME
  ExtractionPanel extractionPanel;


  /**
   * Constructor.
   *
   * @param fileType File type of the sources opened in this editor.
   * @param propertiesMap Properties map read from the configuration file.
   */
   public PrimTLEditor(int fileType, Map propertiesMap, JFrame topFrame) {
      // Replaces the inherited initial height before anything is built; expandWithTable later
      // resets CURRENT_HEIGHT to this value.
      EDITOR_INITIAL_HEIGHT = 180;
      this.FILE_TYPE = fileType;
      this.topFrame = topFrame;
      // Kept for the Registration created in expandWithTable.
      this.propertiesMap = propertiesMap;
      initComponents();
      startSemanticMappingFrame(propertiesMap);
   }

   protected void initComponents() {
  		super.initComponents();
      extractionPanel = new ExtractionPanel(null, this, true);
   }

   public void buildPanel() {
      // The inherited layout is built first; the source and extraction panels then go into row 1
      // of topPanel.
      super.buildPanel();
      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridy = 0;
      p.add(sourcePanel, c);
      c.gridx = 0;
      c.gridy = 1;
      p.add(extractionPanel, c);

      p.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, 100));
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 1;
      topPanel.add(p, c);
   }



    /**
     * Auxilliary function which replaces the table name and
     * input/output panels with a data table for the given source.
     *
     * @param file The path to the file, or "WEB-SOURCE" for a web source
     */
    public void expandWithTable(String file, Connection localConn) {
      System.out.println("Set Table " + file);
      // Rows 3 and 4 of topPanel hold the data table and the registration panel.
      int row = 3;

      // Container.remove ignores components that are not children, so this is harmless if these
      // panes were never added.
      topPanel.remove(tableNameScroll);
      topPanel.remove(inOutScroll);
      CURRENT_HEIGHT = EDITOR_INITIAL_HEIGHT; // Reset to the initial height

      // "WEB-SOURCE" selects a web table; any other value is treated as a file path.
      if (file.equals("WEB-SOURCE")){
      	dataTable = new WebCaloTable(file,patternField.getText(),inOutPanel,this,tableName);
        }
        else
     	dataTable = new CaloTable(file,patternField.getText(),inOutPanel,this,tableName);

      // Registration is rebuilt for each table so it refers to the current dataTable.
      registration = new Registration(null,patternField,taskDescription,dataTable,null,propertiesMap);
      dataTable.setConnection(localConn);
      tableScroll.setPreferredSize(new Dimension(EDITOR_WIDTH_INTERNAL_PANELS, CALO_TABLE_HEIGHT));
      tableScroll.setViewportView(dataTable);

      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx=0;
      c.gridy= row++;
      topPanel.add(tableScroll, c);


      if(extractionPanel != null){
	      extractionPanel.setDataTable(dataTable);
	      // Web tables also need a reference back to the extraction panel.
	      if(dataTable instanceof WebCaloTable)
	   		((WebCaloTable)dataTable).setExtractionPanel(extractionPanel);
      }
      // Registration panel
      c.gridx=0;
      c.gridy= row++;
      // Re-adding registrationPanel moves it below the table.
      topPanel.add(registrationPanel, c);

      setPreferredSize(new Dimension(EDITOR_WIDTH, getTopPaneHeight(CALO_TABLE_HEIGHT)));
      topFrame.pack();
      // a description typed before the table appeared now enables the registration buttons
      inputFieldChangeActionPerformed(null);
    }

    /**
     * Enables the done and show registration buttons only when the
     * pattern, the task description and the data table are all set.
     * The buttons are updated later on the event dispatch thread.
     */
    protected void inputFieldChangeActionPerformed(DocumentEvent evt) {
      // The state is read here and captured as a final value; only the button updates are queued
      // to the event dispatch thread.
      final boolean shouldEnable = isNonEmptyString(patternField.getText())&&
                                   isNonEmptyString(taskDescription.getText()) &&
                                   dataTable != null;
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               editorDoneButton.setEnabled(shouldEnable);
               editorShowRegistrationButton.setEnabled(shouldEnable);
            }
         });
    }
}
