/*
 * Swing panel that lets the user pick a column of the retrieval data table and clean its values.
 * updatePanel fills the combo box with "Column N" entries for columns that hold data. Picking one
 * calls invokeCleaningState, which builds a DataCleaningTable for that column and swaps it into
 * tablePanel. The three radio buttons then write the extracted, suggested or user-defined values
 * from that cleaning table back into dataTable through finishCleaning. The back button puts
 * retrievalPanel into tablePanel again. cleaningTable and cleaningColumn, set when a column is
 * picked, are what finishCleaning writes from and to.
 */
package edu.calvevio.calo.mapping.gui.karma;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.WebCaloTable;
import edu.calvevio.diesel.DieselEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

public class DataCleaningPanel extends JPanel implements ActionListener {
  WidgetFactory wf = new WidgetFactory();
  /**
   * The table whose columns are cleaned; invokeCleaningState casts it to WebCaloTable, so it must
   * be one when a column is picked.
   */
  CaloTable dataTable;
  DataCleaningTable cleaningTable;
  /**
   * After updatePanel, index 0 holds the "Select Column" placeholder and each later item reads
   * "Column N".
   */
  JComboBox colNames=new JComboBox();
  /**
   * The data table column the current cleaning view was built for; finishCleaning writes values
   * back to it.
   */
  int cleaningColumn;
  boolean cleaningState=false;
  JPanel tablePanel;
  JPanel retrievalPanel;
  /**
   * Reused for every cleaning view and emptied each time one is built.
   */
  JPanel topPanel=new JPanel(new GridBagLayout());
  JRadioButton chooseExtract=new JRadioButton("Use extracted values");
  JRadioButton chooseSuggest=new JRadioButton("Use suggested values");
  JRadioButton chooseUser=new JRadioButton("Use user defined values");

  public DataCleaningPanel(CaloTable dataTable, JPanel tablePanel, JPanel retrievalPanel){
    this.dataTable=dataTable;
    this.tablePanel=tablePanel;
    this.retrievalPanel=retrievalPanel;
    initPanel();
  }

  public void initPanel() {
    JPanel organizeP=new JPanel(new GridBagLayout());    
    setLayout(new FlowLayout(FlowLayout.LEFT));
    /*Make first line*/
    JPanel firstLine=new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel jl = wf.createLabel("Data Cleaning for:", true, true);
    colNames.setFont(DieselEditor.defaultButtonFontPlain);
    colNames.setBackground(new Color(238,232,170));      	 
    colNames.addItemListener(new ColumnNameItemListener());
    JButton doClean=wf.createButton("Start cleaning");
    doClean.setActionCommand("Start cleaning");
    JButton cleanDone=wf.createButton("Finish");
    cleanDone.setActionCommand("Finish cleaning");
    doClean.addActionListener(this);
    cleanDone.addActionListener(this);
    firstLine.add(jl);
    firstLine.add(colNames);
    
    /*Make second line*/    
    JPanel secondLine=new JPanel();
    secondLine.setLayout(new BoxLayout(secondLine, BoxLayout.Y_AXIS));
    JLabel finalR=wf.createLabel("Final result:", true, true);
    JButton cleanSelect=wf.createButton("Update");
    cleanSelect.setActionCommand("Update clean selection");
    cleanSelect.addActionListener(this);
    cleanSelect.setPreferredSize(new Dimension(80,30));
       
    chooseExtract.setActionCommand("chooseExtract");
    chooseExtract.addActionListener(this);
    chooseSuggest.setActionCommand("chooseSuggest");
    chooseSuggest.addActionListener(this);
    chooseUser.setActionCommand("chooseUser");
    chooseUser.addActionListener(this);
    // One group keeps the three choices exclusive; each click fires actionPerformed, so choosing
    // an option writes values back at once.
    ButtonGroup bg=new ButtonGroup();
    bg.add(chooseExtract);
    bg.add(chooseSuggest);
    bg.add(chooseUser);
    
    secondLine.add(finalR);
    secondLine.add(chooseExtract);
    secondLine.add(chooseSuggest);
    secondLine.add(chooseUser);
    
    // Stacks the rows in one left-aligned column: the selector line, the result choices, then the
    // back button.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.ipady=2;  
    c.gridx = 0;
    c.gridy = 0;
    organizeP.add(firstLine, c);
    c.gridx = 0;
    c.gridy = 1;
    organizeP.add(secondLine,c);
    JButton displayTable = wf.createButton("Back to Retrieval Table");
    displayTable.setActionCommand("Display Table");
    displayTable.addActionListener(this); 
    c.gridx = 0;
    c.gridy = 2;
    organizeP.add(displayTable,c);
    add(organizeP);
    
  }

  public void reset(){
    // setSelected fires no ActionEvent, so resetting the buttons does not write any values back.
    chooseExtract.setSelected(true);
    chooseSuggest.setSelected(false);
    chooseUser.setSelected(false);
    if (colNames.getItemCount()!=0)
      colNames.setSelectedIndex(0);

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("Start cleaning")) {
      initCleanState();
    } else if (command.equals("chooseUser")) {
      // The number selects which DataCleaningTable column supplies the values: 0 extracted, 1
      // suggested, 2 user defined.
      finishCleaning(2);
    } else if (command.equals("chooseSuggest")) {
      finishCleaning(1);
    } else if (command.equals("chooseExtract")) {
      finishCleaning(0);
    } else if (command.equals("Finish cleaning")) {
      // nothing to do
    } else if (command.equals("Display Table")) {
      // Swaps the cleaning view out and the retrieval panel back in; revalidate makes Swing lay
      // out the changed content.
      tablePanel.removeAll();
      tablePanel.add(retrievalPanel);
      tablePanel.revalidate();
      dataTable.revalidate();
    }
  }

  public void initCleanState() {
    System.out.println("Invoking Data Cleaning State");
    String name =(String) colNames.getSelectedItem();
    // Only "Column N" items start a cleaning view; "Column 3" splits at the space into "3", and
    // the placeholder is skipped.
    if (name.startsWith("Column")) {
      int ind = name.indexOf(" ");
      String colNumber = name.substring(ind + 1);
      invokeCleaningState(colNumber);
    }
 }

  public void invokeCleaningState(String colNumber) {
    cleaningState=true;
    // parseInt throws NumberFormatException unless the text after the space is a plain integer, as
    // it is in updatePanel's items.
    int intCol=Integer.parseInt(colNumber);
    cleaningColumn=intCol;
    // Replaces any previous cleaning table, so finishCleaning afterwards writes from this column's
    // table only.
    cleaningTable=new DataCleaningTable((WebCaloTable)dataTable, intCol);
    JScrollPane sp=new JScrollPane();
    sp.setPreferredSize(new Dimension(500,350));
    
    sp.setViewportView(cleaningTable);
    JPanel p= new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.setBackground(new Color(255,193,37));
    JLabel title=new JLabel("Data Cleaning");
    title.setForeground(Color.white);
    title.setFont(new Font("Tahoma",Font.BOLD, 13));
    p.setPreferredSize(new Dimension(500,25));
    p.add(title);
    // Clears the table panel and the previous cleaning view so it shows only this column's.
    tablePanel.removeAll();
    topPanel.removeAll();
    // The banner sits in row 0, above the scrolling table in row 1.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    topPanel.add(p, c);
    c.gridx = 0;
    c.gridy = 1;
    topPanel.add(sp, c);  
    
    
    BevelBorder bevelBorder = new BevelBorder(BevelBorder.RAISED);  
        
    topPanel.setBorder(bevelBorder);
    tablePanel.add(topPanel);
    tablePanel.revalidate();
  }

  public void selectCleanColumn(int columnNumber) {
    // Needs a cleaning view to exist; cleaningTable stays null until a column is picked.
    cleaningTable.updateFinalColumn(columnNumber);
  }

  void finishCleaning(int columnToUse) {
    // Nothing is written back before invokeCleaningState has created cleaningTable. A null result
    // leaves dataTable unchanged.
    if (cleaningTable == null)
      return;
    ArrayList<String> vals = cleaningTable.updateAfterCleaning(columnToUse);
    if (vals == null)
      return;
    dataTable.setValuesForColumn(vals,cleaningColumn);
    dataTable.setTextFieldsForColumn(vals,cleaningColumn);
    dataTable.revalidate();
  }

  public void updatePanel() {
    ArrayList<String> colWithData = dataTable.getColumnHasData();
    colNames.removeAllItems();
    // The placeholder is added only when some column has data. Adding the first item to an empty
    // combo box selects it and fires a SELECTED event at index 0, which the listener ignores, so
    // refilling the list opens no cleaning view. With data in columns 1 and 3, the items are
    // "Select Column", "Column 1", "Column 3".
    if (colWithData.size()>0)
      colNames.addItem("Select Column");  
    for(int i=0;i<colWithData.size();i++) {
      colNames.addItem("Column "+colWithData.get(i));
    }
    this.revalidate();
  }

  class ColumnNameItemListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent evt) {
      // Get the affected item
      JComboBox cb = (JComboBox)evt.getSource();
      int index = cb.getSelectedIndex();
      // Reacts only to a newly selected item other than the placeholder, so deselect events and
      // index 0 are both ignored.
      if (evt.getStateChange() == ItemEvent.SELECTED && index!=0) {
        String name = (String) cb.getSelectedItem();
        System.out.println("state="+evt.getStateChange());
        System.out.println("name="+name);
        // Takes the text after the first space, so "Column 2" opens cleaning for column 2.
        int ind = name.indexOf(" ");
        String sNr = name.substring(ind + 1);
        invokeCleaningState(sNr);
      }
    }
  }
}
