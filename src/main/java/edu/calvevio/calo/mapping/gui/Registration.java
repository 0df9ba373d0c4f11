/*
 * Builds task registrations for a table whose columns have been mapped to inputs and outputs, and
 * submits them. The table's input and output lists, the task description field and the source kind
 * fixed in the constructor feed a set of string generators. These write an action declaration and
 * a procedure body, in an ODBC form or a web-agent form. registerAgent passes those strings to
 * ITL_Controller, and the done-button handler then deploys a web agent through WebAssistant. The
 * generators read the cached nInputs and nOutputs fields, so each method that drives them sets
 * those fields from the table first. A static helper labels example values against a pattern file
 * to suggest column types.
 */
package edu.calvevio.calo.mapping.gui;

import com.fetch.caloyear2.api.WebAssistant;
import com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDrop;
import com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDropServiceLocator;
import com.lorsalix.oaa2.icl.IclStr;
import com.lorsalix.oaa2.icl.IclStruct;
import com.lorsalix.tasklearning.ui.controller.ITL_Controller;

import edu.calvevio.calo.util.OAAConnection;
import edu.calvevio.calo.util.TextFrame;
import edu.calvevio.semanticMapper.labeler.ComplexTypeSemanticLabeler;
import edu.calvevio.semanticMapper.labeler.GroupingsGenerator;
import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.ISemanticLabeler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.rpc.ServiceException;

/**
 * This class registers the information of a table such as column names and
 * types, name of table, etc.
 */
public class Registration {

  /** def: get the text of the odbcsource */
  JTextField odbcSourceField;
  /** def: url of the pattern file */
  JTextField patternField;
  /** Table containing all the info of the rows and columns */
  CaloTable table;
  /** Labelled Semantic Labeling algorithm */
  static ISemanticLabeler semanticLabeler = new ComplexTypeSemanticLabeler();
  
  /** Resource strings */
  private ResourceBundle resource;
  
  /**
   * Directory given to WebAssistant.deployAgent. It is assigned only for a web table, where it is
   * the working directory; for an ODBC table it stays null.
   */
  private String repository;

  /**
   * Name of the generated web agent, taken from the task description through makeValidSparkName.
   * registerAgent and generateWebProcedure assign it, and deployAgent and the invokeFetchAgent
   * call text read it, so it must be set before either of those uses.
   */
  private String agentName;

  /**
   * Endpoint written word for word into every invokeFetchAgent call. It comes from the
   * agentRunnerURL property, so a missing key leaves it null and the generated procedure then
   * contains the text null.
   */
  private String agentRunnerURL;

  /**
   * Endpoint address handed to the TirDrop service locator in registerTirdrop before the service
   * stub is requested.
   */
  private String tirdropEndpointURL;

  /**
   * Source-kind code for ODBC tables. It is compared against SOURCE_TYPE and is never reassigned,
   * so it acts as a constant.
   */
  private int ODBC_SOURCE = 0;

  /**
   * Source-kind code for web tables, which are registered through a generated agent rather than an
   * ODBC query.
   */
  private int AGENT = 1;

  /**
   * Chooses between the ODBC and the web-agent generators in every registration and preview path.
   * It starts as ODBC_SOURCE, and the constructor switches it to AGENT when the table is a
   * WebCaloTable.
   */
  private int SOURCE_TYPE = ODBC_SOURCE;

  /** Name of the ODBC table */
  private String tableName;
  
  /**
   * Resource text for the "no mapping" type choice. It is null when the bundle lacks the key, and
   * generateTypeURI then skips that substitution.
   */
  private String noMappingString;

  /**
   * Supplies the task name, the doc string and the terse description in all generated text. Spaces
   * in it become underscores wherever it is used as an identifier.
   */
  JTextField taskDescription;

  /**
   * Prefixes and hierarchy roots read from the resource bundle. generateTypeURI and
   * generateTaskURI prepend a prefix to any name without a colon and fall back to a root for the
   * empty or no-mapping case.
   */
  private String taskPrefix;
  private String typePrefix;
  private String topOfTaskHierarchy;
  private String topOfTypeHierarchy;
  private String topOfNumberTypeHierarchy;
  private String topOfTypeHierarchyUserViewed;
  private String topOfComplexTypeHierarchy;

  /**
   * Text checked by validateRegistrationFields together with agentParentTaskField; registration
   * input is valid only when both hold non-empty text.
   */
  private JTextField agentTaskField;

  private JTextField agentParentTaskField;

  /**
   * Checked by default in initComponents. When checked, outputs are declared single valued and
   * procedures call the element or tuple extractors. When unchecked, argtypes gain a (multiple
   * ...) wrapper and the list or tuples extractors are used.
   */
  private JCheckBox agentSingleValued = new JCheckBox();

  /**
   * Labels whose text becomes the URL parameter names in generateLearnedProcedures. Entries 0
   * through nInputs-1 are read, so the array must hold at least nInputs labels.
   */
  private JLabel[] mappingSources;

  private JComboBox[] mappingTargets;

  /**
   * Input count cached from the table before generation. The generators use this field, not the
   * list size, for loop bounds, separators and the count of closing parentheses.
   */
  private int nInputs;
  
  private int nOutputs;

  /**
   * Loaded in initComponents from the bundled data-type file, using the complex-type hierarchy
   * root.
   */
  private GroupingsGenerator groupingGenerator;

  private OAAConnection oaa;
  
  /**
   * Creates a Registration object for the given source fields and table.
   */
  public Registration( JTextField odbcSourceField, JTextField patternField, JTextField taskDescription,
    CaloTable table, String tableName, Map propertiesMap) {
    
    this.odbcSourceField = odbcSourceField;
    this.patternField = patternField;
    this.table = table;
    this.taskDescription = taskDescription;
    this.tableName = tableName;
    // propertiesMap must not be null. A missing agentRunnerURL key only leaves the field null, and
    // the value is echoed to standard output.
    this.agentRunnerURL = (String)propertiesMap.get( "agentRunnerURL" );
    System.out.println( "AR=" + this.agentRunnerURL );
    // A web table is registered as a Fetch agent, which DataExtraction.generateAgent saves in the
    // working directory.
    if (table instanceof WebCaloTable) {
      SOURCE_TYPE = AGENT;
      repository = ".";
    }
    // Called last, after the source kind is fixed. It loads the resource strings and replaces the
    // shared static labeler.
    initComponents();
  }

  public void setOaa( OAAConnection myOaa ) {
    this.oaa = myOaa;
  }
  
  private void initComponents() {
    // Loads the bundle by base name for the default locale. If the bundle is absent,
    // MissingResourceException escapes the constructor.
    resource = ResourceBundle.getBundle("edu/calvevio/calo/mapping/gui/resources/strings");
    noMappingString = getOptionalString( "NoMappingString" );
    // getRequiredString lets MissingResourceException propagate, so any absent required key here
    // aborts construction. Only NoMappingString may be missing.
    taskPrefix = getRequiredString("TaskPrefix");
    typePrefix = getRequiredString("TypePrefix");
    topOfTaskHierarchy = getRequiredString( "TopOfTaskHierarchy" );
    agentSingleValued.setSelected( true );

    topOfTypeHierarchy = getRequiredString("TopOfTypeHierarchy");
    topOfNumberTypeHierarchy = getRequiredString( "TopOfNumberTypeHierarchy" );
    topOfTypeHierarchyUserViewed = getRequiredString("TopOfTypeHierarchyUserViewed");
    topOfComplexTypeHierarchy = getRequiredString("TopOfComplexTypeHierarchy");
    // init semanticLabeler
    semanticLabeler = new ComplexTypeSemanticLabeler();
    groupingGenerator = new GroupingsGenerator();
    Class self = Registration.class;
    try {
      // The data-type list is read from the class path. An IOException is printed below and
      // construction still completes, in which case groupingGenerator.initialize has not been
      // called with the types.
      InputStream types = self.getResource("/edu/calvevio/semanticMapper/model/datatypes.txt").openStream();
      groupingGenerator.initialize(types, topOfComplexTypeHierarchy);
    }
    catch (IOException ie) {
      System.err.println("Could not load data types required for groupings");
      ie.printStackTrace();
    }
  }

  /**
   * Takes a string containing newline-separated values of a column and runs
   * the semantic labeler on it. Returns null if the URL or file cannot be
   * found or labeling fails.
   * 
   * @param str String of values
   * @param patternFilename file or URL of pattern
   * @return the top types of each column given a pattern
   */
  public static Vector<Vector<String>> getTypesFromExamples(String str, String patternFilename) {

    System.out.println("Pattern=" + patternFilename);
    // get columns of input string, store them in vectors
    String[] allInputValues = str.split("\n");
    Vector<Vector<String>> examples = new Vector<Vector<String>>();
    for (int j = 0; j < allInputValues.length; j++) {
      Vector<String> currentExample = new Vector<String>();
      currentExample.add(allInputValues[j]);
      examples.add(currentExample);
    }

    // open the pattern file
    InputStream patterns = null;

    // A URL is tried first. MalformedURLException, such as a plain path with no scheme, falls
    // through to opening the string as a file. Any other IOException from either attempt,
    // including a missing file, makes the method return null.
    try {
      try {
        URL patternURL = new URL(patternFilename);
        patterns = (patternURL.openStream());
      }
      // not a URL, try to open as a file
      catch (MalformedURLException ue) {
        patterns = new FileInputStream(patternFilename);
      }
    }
    catch (IOException ie) {
      System.out.println("URL or file " + patternFilename + " can't be found.");
      return null;
    }

    if (patterns != null) {
      try {

        // label the examples
        semanticLabeler.initialize(patterns,4);
        // The shared static labeler is initialized from the pattern stream and then labels all
        // rows. The per-column labels are read back from it below.
        semanticLabeler.labelExamples(examples);

        // make a 2D matrix with the top types of each column
        int nColumns = examples.get(0).size();
        // The column count comes from the first row, which holds one value for rows built above,
        // so a single label list is produced.
        Vector<Vector<String>> targets = new Vector<Vector<String>>(nColumns);
        for (int col = 0; col < nColumns; col++) {
          Vector<String> inner = new Vector<String>(5);
          ILabelScore[] columnScore = semanticLabeler.getColumnLabels(col);
          // Keeps at most the first four labels returned for the column and renames a CT- prefix
          // to PR-, so CT-Address becomes PR-Address while other names pass unchanged.
          for (int j = 0; j < columnScore.length && j < 4; j++) {
            String labelName = columnScore[j].getLabelName();
            if (labelName.startsWith( "CT-" )) {
              labelName = "PR-" + labelName.substring( 3 );
            }
            inner.add( labelName );
          }

          // If the column's first example begins with a digit, as "42 Main St" does,
          // PR-QuantitativeValue is appended as an extra candidate. That lets a column carry five
          // names.
          if (examples.size() > 0 && examples.get(0).size() > 0) {
            String example = examples.get(0).get(col);
            if (example != null && example.matches("^[0-9].*")) {
              inner.add("PR-QuantitativeValue");
            }
          }

          targets.add(inner);

        }

        return targets;

      }
      catch (Exception e) {
        // Any labeling failure, including errors from initialize, is printed, and control falls
        // through to return null.
        e.printStackTrace();
        StringWriter s = new StringWriter();
        PrintWriter p = new PrintWriter(s);
        e.printStackTrace(p);
      }
    } else {
      System.out.println("URL or file " + patternFilename + " can't be found.");
    }

    return null;
  }

  /**
   * Only null and "" are rejected. Whitespace-only text such as " " counts as non-empty.
   */
  private static boolean isNonEmptyString( String s ) {
    if (s == null || s.equals( "" )) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * For keys that must exist. ResourceBundle.getString throws MissingResourceException when a key
   * is absent, and that exception reaches the caller.
   */
  private String getRequiredString( String key ) {
    return resource.getString(key);
  }
  
  /**
   * Variant for keys that may be absent; it returns null instead of throwing, and callers must
   * check for it.
   */
  private String getOptionalString( String key ) {
    try {
      return resource.getString(key);
    }
    catch (MissingResourceException mre) {
      return null;
    }
  }

  /**
   * Returns true only when both agent fields hold text. Otherwise it shows one error naming the
   * empty field or fields by their resource labels and returns false. For example, a filled task
   * with an empty parent gives "<AgentParentLabelText> field must be filled in."
   */
  private boolean validateRegistrationFields() {
    boolean isTaskFilled = isNonEmptyString(agentTaskField.getText());
    boolean isParentFilled = isNonEmptyString(agentParentTaskField.getText());
    if (isTaskFilled && isParentFilled) {
      return true;
    } else {
      String message;
      if (isTaskFilled) {
        message = getRequiredString("AgentParentLabelText")
                  + " field must be filled in.";
      } else if (isParentFilled) {
        message = getRequiredString("AgentTaskLabelText")
                  + " field must be filled in.";
      } else {
        message = getRequiredString("AgentTaskLabelText")
                  + " and "
                  + getRequiredString("AgentParentLabelText")
                  + " fields must be filled in.";
      }
      showErrorMessage(message);
    }
    return false;
  }

  /**
   * For a web table, registration must run first because it generates the agent and sets
   * agentName, which deployAgent uses together with repository. A successful registration is
   * followed by deployment. After a failed registration the user can still choose to deploy.
   * Deployment exceptions only produce an error dialog.
   */
  public void editorDoneButtonActionPerformed() {

    if (SOURCE_TYPE == AGENT) {
      if (registerAgent()) {
        // show a popup
        try {
          WebAssistant.deployAgent( repository, agentName );
          JOptionPane.showMessageDialog( null, "Registration and deployment succeeded",
            getRequiredString("RegistrationTitleText"), JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception fe) {
          showErrorMessage("Registration succeeded but deployment failed:\n" + fe);
        }
      } else if (JOptionPane.showConfirmDialog(null, "Registration failed.\nDeploy agent anyway?",
        getRequiredString("RegistrationFailedTitleText"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {

          // try deployment anyway
          try {
            // agentName is already set here even though registration failed: registerAgent assigns
            // it before building text, and it reports failure only after that.
            WebAssistant.deployAgent( repository, agentName );
            
            JOptionPane.showMessageDialog(null, "Deployment succeeded",
              getRequiredString("DeploymentTitleText"), JOptionPane.INFORMATION_MESSAGE);
          }
          catch (Exception e) {
            showErrorMessage("Deployment failed:\n" + e);
          }
        }

    } else {
      // An ODBC table has no agent to deploy, so only the outcome of registerAgent is reported, in
      // an information dialog either way.
      if ( registerAgent() ) {
        // show a popup
        JOptionPane.showMessageDialog( null, "Registration and deployment succeeded",
          getRequiredString("RegistrationTitleText"), JOptionPane.INFORMATION_MESSAGE);
      }
      else {
        // show a popup	
        JOptionPane.showMessageDialog( null, "Registration failed",
          getRequiredString("RegistrationTitleText"), JOptionPane.INFORMATION_MESSAGE);
      }
  }

}

  public void editorShowRegistrationButtonActionPerformed() {
    showRegistrationInformation();
  }
  /**
   * Builds the action signature: the task name with spaces replaced, then "+$" and the normalized
   * first element of each input row, then "-$resultSet" when the cached nOutputs is positive. For
   * task "find flights" with inputs a and b and one output, it gives (find_flights +$a +$b
   * -$resultSet) when normalizing leaves a and b unchanged.
   */
  private String generateActionDescription( List inputs ) {
    String taskString = makeValidSparkName( taskDescription.getText() );

    /* Generate action description */                  
    StringBuffer actionDescription = new StringBuffer();
    
    // Generate the action description 
    actionDescription.append( "(" ).append( taskString );
    for ( int i= 0 ; i < inputs.size() ; i++ ) {
       String input = ODBCSourceInfo.normalizeForSpark((String)((List)inputs.get(i)).get(0));
       actionDescription.append( " +$" ).append( input );
    }
    if ( nOutputs > 0)
      actionDescription.append( " -$resultSet" );
    actionDescription.append( ")" );
    return actionDescription.toString();
  }
  /**
   * Percent-encodes the agent name for use in a URL, so "a&b" becomes "a%26b". If UTF-8 were
   * rejected, the string would be returned unencoded after an error message.
   */
  private String encodeURLString( String s ) {
    try {
      return  URLEncoder.encode(s,"UTF-8");
    }
    catch (UnsupportedEncodingException use) {
      System.err.println( "Internal Error,  UTF-8 is not supported!" );
      return s;
    }
  }

  /**
   * Replaces only spaces, so "find cheap flights" becomes find_cheap_flights while tabs and
   * punctuation pass through. A null argument throws NullPointerException.
   */
  private String makeValidSparkName( String s ) {
    return s.replace( ' ', '_' );
  }
  
  /**
   * Turns a chosen type name into a qualified one. The no-mapping choice becomes the type root, a
   * name without ':' gets typePrefix, and the prefixed user-viewed root is swapped for the real
   * root. With typePrefix "p:", City gives p:City, while x:City passes unchanged.
   */
  private String generateTypeURI( String typeString ) {

    if ( noMappingString != null && typeString.equals( noMappingString )) {
      typeString = topOfTypeHierarchy;
    }
    if ( typeString.indexOf( ':' ) < 0 )
      typeString = typePrefix + typeString;
    
    // allow user viewed topOfTypeHierarchy to be renamed to the actual topOfTypeHierarchy
    if ( typeString.equals( typePrefix + topOfTypeHierarchyUserViewed )) {
      typeString = topOfTypeHierarchy;
    }

    return typeString;
  }
  
  /**
   * Null or empty task text falls back to the task root. Any result without ':' then gets
   * taskPrefix, the same rule generateTypeURI applies with typePrefix.
   */
  private String generateTaskURI( String taskString ) {
    if ( ! isNonEmptyString( taskString ) ) {
      taskString = topOfTaskHierarchy;
    }
    if ( taskString.indexOf( ':' ) < 0 )
      taskString = taskPrefix + taskString;
    return taskString;
  }

  
  /**
   * The TMTaskNameSpace resource, wrapped as the first term of the add_tm_tasks structure.
   */
  private IclStr generateSparkNamespace() {    
    String namespace = getRequiredString("TMTaskNameSpace");
    
    return new IclStr(namespace);
  }

  /**
   * Generates the Spark procedure that invokes the FetchAgent.
   */  
  private IclStr generateLearnedProcedures( List finalInputs, List finalOutputs ) {

    // Emits the web-agent procedure as one ICL string. It contains the optional driver import, a
    // defprocedure cued by the action, one getColumnValueInTuple step per grouped input, the
    // invokeFetchAgent call with a URL query built from the inputs, and an extractor chosen by
    // output count and the single-valued box.
    String actionDescription = generateActionDescription( finalInputs );

    /* Generate procedure */ 
    String taskString = makeValidSparkName( taskDescription.getText() );
    String namespace = getRequiredString("TMTaskNameSpace");
    
    StringBuffer registryInfo = new StringBuffer();
    registryInfo.append( "importfrom: task_manager.action " ).append( taskString ).append( "\n" );
    // The driver import line is left out when the task namespace is the drivers namespace itself,
    // since the names are then local.
    if ( ! namespace.equals( "fetch-agent-drivers.fetchagent_drivers" )) {
      registryInfo.append( "    importfrom: fetch-agent-drivers.fetchagent_drivers invokeFetchAgent URLencode\n" );
    }
    registryInfo.append( "    {defprocedure _" ).append( taskString ).append( "_procedure\n" );
    
    registryInfo.append( "       cue: [do: " ).append(actionDescription).append( "]\n" );

    registryInfo.append( "       body: [seq: \n" );
    
    // Add additional statements for any input cols that require source tuple templates
    for ( int i = 0; i < finalInputs.size() ; i++ ) {
      List input = (List)finalInputs.get( i );
      // An input row with a third element carries a list of [variable, field] pairs. Each pair
      // emits a step that reads that field from the complex input into $variable.
      if ( input.size() > 2 ) {
        // computed inputs
        List<String[]> groupedInputs = (List)input.get( 2 );
        for (String[] groupedInput : groupedInputs) {
          registryInfo.append( "                 " )
          .append( "[do: (getColumnValueInTuple $" ).append( input.get(0) )
          .append( " \"" ).append( groupedInput[1] ).append( "\" $" ).append( groupedInput[0] )
          .append( ") ]\n" );
        }
      }
    }
    registryInfo.append( "                  [do: (invokeFetchAgent\n" );
    registryInfo.append( "                        \"" ).append( agentRunnerURL ).append( "\"\n" );
    // This method does not assign agentName, so registerAgent or generateWebProcedure must have
    // set it before this call.
    registryInfo.append( "                        \"" ).append( encodeURLString( agentName ) ).append( "\"\n" );

    registryInfo.append( "                        " );
    // Builds a right-nested concatenation for the query string. For inputs a and b it emits (+ (+
    // "a=" (URLencode $a)) (+ "&b=" (URLencode $b)) ). Each input except the last leaves one (+
    // open, and the closing loop adds nInputs-1 parentheses to balance them.
    if ( nInputs != 0 ) {
      int lastInputIndex = nInputs - 1;
      for ( int i= 0 ; i < nInputs ; i++ ) {
        String parameterName = mappingSources[i].getText();
        String connector = ( i == 0 ) ? "" : "&";
        String combiner = ( i == lastInputIndex ) ? "(+ \"" : "(+ (+ \"";
        registryInfo.append( combiner + connector + parameterName + "=\" (URLencode $" + parameterName + ")) " );
      }
      for ( int i = nInputs; i > 1; i-- )
        registryInfo.append( ")" );
    }
    else {
      // With no inputs, the query argument is the empty string literal.
      registryInfo.append( "\"\"" );
    }
    registryInfo.append( "\n" );
    
    registryInfo.append( "                        $resultXML)]\n" );

     boolean isSingleValued = agentSingleValued.isSelected();

     StringBuffer columnNamesBuffer = new StringBuffer();
     // Lists every output column name in quotes, for example ["x" "y" ], as the agent's column
     // argument.
     for ( int i = 0; i < nOutputs ; i++ ) {
       columnNamesBuffer.append(  "\"" ).append(((ArrayList)finalOutputs.get(i)).get(0))
       .append("\" ");
     }
     String agentColumnNames = "[" + columnNamesBuffer.toString() + "]";

     columnNamesBuffer = new StringBuffer();
     StringBuffer groupingBuffer = new StringBuffer( "[" );
     // A second pass rebuilds the names and gathers groupings. Each output whose third element is
     // a non-empty list adds ["col" ["part" "typeURI"]...], with every part type passed through
     // generateTypeURI, and the whole is wrapped in an outer pair of brackets.
     for ( int i = 0 ; i < finalOutputs.size(); i++ ) {
       List output = (List)finalOutputs.get( i );
       columnNamesBuffer.append(  "\"" ).append((String)output.get(0))
       .append("\" ");
       // write grouping statements if any
       if ( output.size() > 2) {
         // computed inputs
         List<String[]> groupings = (List)output.get( 2 );
         if (groupings.size() > 0) { 
           groupingBuffer.append( "[\"" ).append( (String)output.get(0) ).append( "\" " );
           for (String[] grouping : groupings) {
            groupingBuffer.append( "[\"" ).append( grouping[0] ).append( "\" " )
            .append( "\"" ).append( generateTypeURI( grouping[1] ) ).append( "\"" ).append( "]" );
           }
           groupingBuffer.append( "]" );
         }
       }
       
     }
     groupingBuffer.append( "]" );
     String outputColumnNames = "[" + columnNamesBuffer.toString() + "]";
     String groupings = groupingBuffer.toString();
     
     // A single output uses the element or element-list extractor with only the agent column
     // names. Several outputs use the tuple extractors, which also take the output names and the
     // groupings.
     if ( nOutputs == 1 ) {
       if ( isSingleValued )
         registryInfo.append( "                  [do: (invokeExtractElementFromXML $resultXML " ).append(agentColumnNames).append(" $resultSet)]\n" );
       else
         registryInfo.append( "                  [do: (invokeExtractElementListFromXML $resultXML " ).append(agentColumnNames).append(" $resultSet)]\n" );
     }
     else {
       if ( isSingleValued )
         registryInfo.append( "                  [do: (invokeExtractTupleFromXML $resultXML " ).append(agentColumnNames).append(" ").append(outputColumnNames).append(" ").append (groupings).append(" $resultSet)]\n" );
      else
         registryInfo.append( "                  [do: (invokeExtractTuplesFromXML $resultXML " ).append(agentColumnNames).append(" ").append(outputColumnNames).append(" ").append (groupings).append(" $resultSet)]\n" );
    }
    registryInfo.append( "                                   ]\n" );
    
    // features
    registryInfo.append( "                        features: [\"TOPLEVEL\"]\n" );
    
    registryInfo.append( "       }\n" );

    return new IclStr( registryInfo.toString() );
  }
  
  private IclStr generateTaskOntologyUpdates( List finalInputs, List finalOutputs ) {
    // Produces the defaction declaration followed by an export of the task name. The closing
    // export clause is the only difference from the text built by generateAction and
    // generateWebAction.
    String actionDescription = generateActionDescription( finalInputs );

    String docString = taskDescription.getText();
    // Each double quote in the description is preceded by a backslash, so the doc string stays one
    // quoted literal.
    String escapedDocString = docString == null? null: docString.replace( "\"", "\\\"" );
    String taskString = makeValidSparkName( taskDescription.getText() );

    String terseDescription = taskDescription.getText();
    String parentTaskString = getRequiredString("DefaultParentTask");
    String parentTaskRelation = getRequiredString("ParentTaskRelation");
    String terseDescriptionRelation = getRequiredString("TerseDescriptionRelation");

    boolean isSingleValued = agentSingleValued.isSelected();

    StringBuffer registryInfo = new StringBuffer();
    StringBuffer outputNames = new StringBuffer();

    /* Generate task ontology statement */
    registryInfo.append( "{defaction " ).append( actionDescription ).append( "\n" );

    if ( isNonEmptyString( docString ) )
      registryInfo.append( "      doc: \"" ).append( escapedDocString ).append( "\"\n" );
    registryInfo.append( "      argtypes: [" );
    for ( int i = 0; i < finalInputs.size(); i++ ) {
      String target = (String)((List)finalInputs.get( i )).get( 1 );
      if ( i > 0 ) registryInfo.append( " " );
      registryInfo.append( "\"" ).append( generateTypeURI( target ) ).append( "\"" );
    }
    // After the input types comes a single output term. One output gives its type URI. Several
    // give (mapOf "col" type ...). An unchecked single-valued box wraps either form in (multiple
    // ...). With prefix p:, the multi-valued outputs name:City and zip:Zip give (multiple (mapOf
    // "name" "p:City" "zip" "p:Zip")). With no outputs, neither this term nor the properties block
    // is written.
    if ( nOutputs > 0 ) {
      // The separating space depends on the cached nInputs, so that field must already match
      // finalInputs.size().
      if ( nInputs > 0 ) {
        registryInfo.append( " " );
      }
      boolean useMapOf = false;
      if ( ! isSingleValued ) {
        registryInfo.append( "(multiple" );
      }
      if ( finalOutputs.size() > 1 ) {
        registryInfo.append( " (mapOf " );
        useMapOf = true;
      }
      for ( int i = 0 ; i < finalOutputs.size(); i++ ) {
        String target = (String)((List)finalOutputs.get( i )).get( 1 );
        String columnName = (String) ((List)finalOutputs.get( i )).get(0);
        registryInfo.append( " " );
        if (useMapOf) {
          registryInfo.append( "\"" ).append( columnName ).append( "\" " );
        }
        registryInfo.append( "\"" ).append( generateTypeURI( target ) ).append( "\"" ).append( "\t\n" );
        outputNames.append( " \"" ).append( ((List)finalOutputs.get( i )).get( 0 ) ).append( "\"" );
      }
      if ( finalOutputs.size() > 1) {
        registryInfo.append( ")" );
      }
      if ( ! isSingleValued ) {
        registryInfo.append( ")" );
      }
      registryInfo.append( " ]\n" );

      // The properties hold the parent relation to the default parent task URI, visibility, the
      // task URI under tasks:, the terse description when non-empty, and backquoted markers for
      // agent kind, valuedness, output names and learner metadata.
      registryInfo.append( "      properties: [" );
      registryInfo.append( "(" ).append( parentTaskRelation ).append( " \"" ).append( generateTaskURI( parentTaskString ) ).append( "\")" );
      registryInfo.append( "\n                    (user_visible)" );
      registryInfo.append( "\n                    (uri \"tasks:" ).append( taskString ).append("\")" );
      if (isNonEmptyString(terseDescription)) {
        registryInfo.append( "\n                    (" ).append( terseDescriptionRelation ).append( " \"" ).append( terseDescription ).append( "\")" );
      }

      registryInfo.append( "\n                    `(FetchAgent)\n" );

      if ( isSingleValued ) {
        registryInfo.append( "                    `(SingleValued)" );
      }
      else {
        registryInfo.append( " `(MultipleValued)" );
      }
      registryInfo.append( "\n                    `(outputNames " ).append( outputNames.toString() ).append( ")" );

      // Date and time come from the local clock when the text is generated, formatted as
      // month.day.year and 24-hour hours.minutes.seconds, each wrapped in double quotes.
      Date dateTime = new Date();
      DateFormat dateFormatter = new SimpleDateFormat("MM.dd.yyyy");
      String dateString = '"' + dateFormatter.format(dateTime) + '"';
      DateFormat timeFormatter = new SimpleDateFormat("HH.mm.ss");
      String timeString = '"' + timeFormatter.format(dateTime) + '"';
    
      registryInfo.append( "\n" );
      registryInfo.append( "            `(learnerProperties" );
      registryInfo.append( " (learner PrimTL)" );   
      registryInfo.append( " (date " ).append( dateString ).append( ")" );
      registryInfo.append( " (time " ).append( timeString ).append(")" );
      registryInfo.append( ")" );


      registryInfo.append( "]\n" );
    }
    registryInfo.append( "   } export: " ).append( taskString ).append( "\n" );
    
    return new IclStr( registryInfo.toString() );
  }

  private String generateAction( List finalInputs, List finalOutputs ) {
    // Builds the same declaration text as generateTaskOntologyUpdates, but returns a String ending
    // after the closing brace with no export clause. registerAgent and the preview window use it
    // for ODBC tables.
    String actionDescription = generateActionDescription( finalInputs );

    String docString = taskDescription.getText();
    String escapedDocString = docString == null? null: docString.replace( "\"", "\\\"" );
    String taskString = makeValidSparkName( taskDescription.getText() );

    String terseDescription = taskDescription.getText();
     String parentTaskString = getRequiredString("DefaultParentTask");
     String parentTaskRelation = getRequiredString("ParentTaskRelation");
     String terseDescriptionRelation = getRequiredString("TerseDescriptionRelation");
   
    boolean isSingleValued = agentSingleValued.isSelected();
    
    StringBuffer registryInfo = new StringBuffer();
    StringBuffer outputNames = new StringBuffer();
    
    /* Generate task ontology statement */
    registryInfo.append( "{defaction " ).append( actionDescription ).append( "\n" );
  
    if ( isNonEmptyString( docString ) )
      registryInfo.append ("      doc: \"" ).append( escapedDocString ).append( "\"\n" );
    registryInfo.append( "      argtypes: [" ); 
    for ( int i= 0 ; i < finalInputs.size() ; i++ ) {
      String target = (String)((List)finalInputs.get(i)).get(1);
      if ( i > 0 ) registryInfo.append( " " );
      registryInfo.append( "\"" ).append( generateTypeURI( target ) ).append( "\"" ); 
    }
    // As in the ICL variant, the output term and the whole properties block are written only when
    // the table has outputs.
    if ( nOutputs > 0 ) {
      if ( nInputs > 0 )
        registryInfo.append( " " );      
      boolean useMapOf = false;
      if ( ! isSingleValued )
        registryInfo.append( "(multiple" );
      if ( finalOutputs.size() > 1) {
        registryInfo.append( " (mapOf " );
        useMapOf = true;
      }
      for ( int i= 0 ; i < finalOutputs.size(); i++ ) {
        String target = (String)((List)finalOutputs.get(i)).get(1);
        String columnName = (String) ((List)finalOutputs.get(i)).get(0);
        registryInfo.append( " ");
        if (useMapOf) {
          registryInfo.append( "\"" ).append( columnName ).append( "\" " );
        }
        registryInfo.append( "\"" ).append( generateTypeURI(target) ).append( "\"" ).append("\t\n");
        outputNames.append(" \"" ).append(((List)finalOutputs.get(i)).get(0)).append("\"");
      }
      if ( finalOutputs.size() > 1)
        registryInfo.append( ")" );
      if ( ! isSingleValued )
        registryInfo.append( ")" );
      registryInfo.append( " ]\n" );

      registryInfo.append( "      properties: [" );
      registryInfo.append( "(" ).append( parentTaskRelation ).append( " \"" ).append( generateTaskURI( parentTaskString ) ).append("\")" );
      registryInfo.append( "\n                    (user_visible)" );
      registryInfo.append( "\n                    (uri \"tasks:" ).append( taskString ).append("\")" );
      if (isNonEmptyString(terseDescription)) {
        registryInfo.append( "\n                    (" ).append( terseDescriptionRelation ).append( " \"" ).append(terseDescription).append("\")" );
      }

      registryInfo.append( "\n                    `(FetchAgent)\n" );

      if ( isSingleValued ) {
        registryInfo.append( "                    `(SingleValued)" );
      } else {
        registryInfo.append( " `(MultipleValued)" );
      }      
      registryInfo.append( "\n                    `(outputNames " ).append(outputNames.toString()).append(")" );
  
      Date dateTime = new Date();
      DateFormat dateFormatter = new SimpleDateFormat("MM.dd.yyyy");
      String dateString = '"' + dateFormatter.format(dateTime) + '"';
      DateFormat timeFormatter = new SimpleDateFormat("HH.mm.ss");
      String timeString = '"' + timeFormatter.format(dateTime) + '"';
    
      registryInfo.append( "\n" );
      registryInfo.append( "            `(learnerProperties" );
      registryInfo.append( " (learner PrimTL)" );   
      registryInfo.append( " (date " ).append( dateString ).append( ")" );
      registryInfo.append( " (time " ).append( timeString ).append( ")" );
      registryInfo.append( ")" );
      
      registryInfo.append( "]\n" );
    }
    registryInfo.append( "   } ");
    return registryInfo.toString();
  }

  /**
   * Builds the add_tm_tasks structure with namespace, procedures and
   * task ontology updates.
   */  
  private IclStruct generateSparkRegistration() {
    IclStr namespace = generateSparkNamespace();
    
    List finalInputs = table.getInputsAndType();
    List finalOutputs = table.getOutputsAndType();
    // Counts are cached before generation because both generators read nInputs and nOutputs rather
    // than the list sizes.
    nInputs = finalInputs.size();
    nOutputs = finalOutputs.size();    

    IclStr learnedProcedures;
    if ( SOURCE_TYPE == AGENT )
      learnedProcedures = generateLearnedProcedures( finalInputs, finalOutputs );
    else
      learnedProcedures = generateODBCSourceLearnedProcedures( finalInputs, finalOutputs );

    IclStr taskOntologyUpdates = generateTaskOntologyUpdates( finalInputs, finalOutputs );
    
    // registerTirdrop reads the terms back by index, namespace at 0, procedures at 1 and ontology
    // updates at 2, so this order must be kept.
    return new IclStruct( "add_tm_tasks", namespace, learnedProcedures, taskOntologyUpdates );
  }

  private boolean registerAgent() {

    // The agent is generated under the task name before any procedure text is built, and
    // agentName is kept for deployAgent.
    if (SOURCE_TYPE == AGENT) { // not ODBC
      agentName = makeValidSparkName(taskDescription.getText());
      ((WebCaloTable)table).generateAgent( agentName );
    }

    // Counts are cached after agent generation and before any text generator reads them.
    List finalInputs = table.getInputsAndType();
    List finalOutputs = table.getOutputsAndType();
    nInputs = finalInputs.size();
    nOutputs = finalOutputs.size();    


    String taskString = makeValidSparkName( taskDescription.getText() );
    // The task_manager import is passed separately because generateProcedure and
    // generateWebProcedure, unlike the ICL variants, leave it out of the procedure text.
    String importS = "importfrom: task_manager.action " + taskString;
    String procedure;
    String action;
    if (SOURCE_TYPE == AGENT) {
      procedure = generateWebProcedure( finalInputs, finalOutputs );
      action = generateWebAction( finalInputs, finalOutputs );
    } else {
      procedure = generateProcedure( finalInputs, finalOutputs );
      action = generateAction( finalInputs, finalOutputs );
    }

    System.out.println("Procedure:\n" + procedure);
    System.out.println("Action:\n" + action);
    boolean retval = true;

    // register the procedure
    try {
      
      // Failure is signalled only by an exception from registerProcedure, which makes this method
      // return false. An exception from generateAgent is not caught here and reaches the caller
      // instead.
      ITL_Controller.getInstance().registerProcedure( importS, procedure, action );
    } catch (Exception e) {
      System.out.println("ITLController Exception...");
      e.printStackTrace();
      retval = false;
    }

    return retval;
  }

  /**
   * This method passes a task's information to the mapping service
   * implementation.
   * 
   * @param registrationInfo
   */
  private void registerTirdrop( IclStruct registrationInfo ) {
    // The task key is built with generateTypeURI, so a name without a colon gets the type prefix,
    // not the task prefix.
    String taskString = makeValidSparkName( taskDescription.getText() );
    String taskUri = generateTypeURI( taskString );
    HashMap<String, String> task = new HashMap<String, String>();
    // Expects the layout made by generateSparkRegistration: each of the first three terms is cast
    // to IclStr and stored unquoted under a fixed key.
    IclStr namespace = (IclStr) registrationInfo.getTerm( 0 );
    task.put( "namespace", namespace.toUnquotedString() );
    IclStr learnedProcedures = (IclStr) registrationInfo.getTerm( 1 );
    task.put( "learnedProcedures", learnedProcedures.toUnquotedString() );
    IclStr taskOntologyUpdates = (IclStr) registrationInfo.getTerm( 2 );
    task.put( "taskOntologyUpdates", taskOntologyUpdates.toUnquotedString() );
    
    try {
      TirDropServiceLocator service = new TirDropServiceLocator();
      service.setTirDropEndpointAddress( tirdropEndpointURL );
      TirDrop tirDrop = service.getTirDrop();
      tirDrop.registerTask( taskUri, task );
    }
    catch (ServiceException e) {
      e.printStackTrace();
    }
    catch (RemoteException e) {
      showErrorMessage("Failed to register task with tirdrop service.");
      System.out.println("RemoteException: Failed to register task with TirDrop Service");
      e.printStackTrace();
    }
  }
  
  /**
   * Shows the generated import, procedure and action without registering anything. The web
   * variants are used for a web table.
   */
  private void showRegistrationInformation() {

    // Counts are cached first, as in registerAgent, so the generators see the current table.
    List finalInputs = table.getInputsAndType();
    List finalOutputs = table.getOutputsAndType();
    nInputs = finalInputs.size();
    nOutputs = finalOutputs.size();


    String taskString = makeValidSparkName( taskDescription.getText() );
    String importS = "importfrom: task_manager.action " + taskString;
    String procedure = "";
    String action = "";

    // For a web table this preview also sets agentName through generateWebProcedure, but it
    // neither generates nor deploys the agent.
    if (SOURCE_TYPE == AGENT) {
      procedure = generateWebProcedure( finalInputs, finalOutputs );
      action = generateWebAction( finalInputs, finalOutputs );
    } else {
      procedure = generateProcedure( finalInputs, finalOutputs );
      action = generateAction( finalInputs, finalOutputs );
    }

    System.out.println("Procedure:\n" + procedure);
    System.out.println("Action:\n" + action);

    // bring up a window with the registration information, including procedures and ontological statements
    TextFrame f = new TextFrame(getRequiredString("ShowRegistrationTitleText"), getRequiredString("CloseButtonText"),
                                        "Import:\n" + importS + "\nProcedure:\n" + procedure + "\nAction:\n" + action);
    // The window shows the same import, procedure and action strings that registerAgent would
    // submit.
    f.setVisible(true);
  }

  /**
   * Modal dialog with no parent component; it blocks the calling thread until dismissed.
   */
  private void showErrorMessage( String errorMessage ) {
    JOptionPane.showMessageDialog(null,errorMessage,
      "Error", JOptionPane.ERROR_MESSAGE);
  }

  
  /**
   * Generates the Spark procedure that extracts data from the ODBC source.
   */
  private IclStr generateODBCSourceLearnedProcedures( List finalInputs, List finalOutputs) {
    // Emits the ODBC procedure as an ICL string. It follows the web variant but calls
    // extractFromODBCSource with the source name, a condition built from the inputs, the
    // comma-separated output columns and the table name, then uses a string extractor.
    String actionDescription = generateActionDescription( finalInputs );
    
    /* Generate procedure */ 
    String taskString = makeValidSparkName( taskDescription.getText() );
    String namespace = getRequiredString("TMTaskNameSpace");
    
    StringBuffer registryInfo = new StringBuffer();
    registryInfo.append( "importfrom: task_manager.action " ).append( taskString ).append( "\n" );

    if ( ! namespace.equals( "fetch-agent-drivers.fetchagent_drivers" )) {
        registryInfo.append( "    importfrom: fetch-agent-drivers.fetchagent_drivers invokeFetchAgent URLencode\n" );
    }
    registryInfo.append( "    {defprocedure _" ).append( taskString ).append( "_procedure\n" );
    
    registryInfo.append( "       cue: [do: " ).append(actionDescription).append( "]\n" );
       registryInfo.append( "       body: [seq: \n" );
    
    // Add additional statements for any input cols that require source tuple templates
    for ( int i= 0 ; i < finalInputs.size() ; i++ ) {
      List input = (List)finalInputs.get( i );
      if ( input.size() > 2 ) {
         // computed inputs
          List<String[]> groupedInputs = (List)input.get( 2 );
          for (String[] groupedInput : groupedInputs) {
            // Both the complex input name and the grouped part name are normalized before they
            // become variables.
            String complexName = ODBCSourceInfo.normalizeForSpark((String)input.get(0));
            String simpleName = ODBCSourceInfo.normalizeForSpark(groupedInput[0]);
            registryInfo.append( "                 " )
            .append( "[do: (getColumnValueInTuple $" ).append( complexName )
            .append( " \"" ).append( groupedInput[1] ).append( "\" $" ).append( simpleName )
            .append( ") ]\n" );
          }
      }
    }
    
    registryInfo.append( "                  [do: (extractFromODBCSource\n" );    
    registryInfo.append( "                        \"" ).append( odbcSourceField.getText() ).append( "\"\n" );
    registryInfo.append( "                        " );
    
    // Builds the condition as nested concatenation. Inputs a and b give (+ (+ "a = " $a) (+ " & b
    // = " $b) ), which evaluates to text like "a = v1 & b = v2". The raw column name is used in
    // the text and the normalized name as the variable.
    if ( nInputs != 0 ) {
      int lastInputIndex = nInputs - 1;
      for ( int i= 0 ; i < nInputs ; i++ ) {
        String parameterName = (String)((List)finalInputs.get(i)).get(0);
        String parameterNameNormalized = ODBCSourceInfo.normalizeForSpark(parameterName);
        String connector = ( i == 0 ) ? "" : " & ";
        String combiner = ( i == lastInputIndex ) ? "(+ \"" : "(+ (+ \"";
        registryInfo.append( combiner + connector + parameterName + " = \" $" + parameterNameNormalized + ")" + " " );
        registryInfo.append("\t\n");
      }
      for ( int i = nInputs; i > 1; i-- )
        registryInfo.append( ")" );
    }
    else {
      registryInfo.append( "\"\"" );
    }
    boolean isSingleValued = agentSingleValued.isSelected();
    
    StringBuffer outputColumnBuffer = new StringBuffer();
    for ( int i = 0; i < nOutputs ; i++ ) {
      String outputName = (String)((ArrayList)finalOutputs.get(i)).get(0);
      outputColumnBuffer.append(  "\"" ).append( outputName )  .append("\" ");
    }
    // The column buffer is restarted and refilled in the same loop that gathers groupings, so
    // names and groupings follow the same output order.
    outputColumnBuffer = new StringBuffer();
    StringBuffer groupingBuffer = new StringBuffer( "[" );
    for ( int i = 0 ; i < finalOutputs.size(); i++ ) {
      List output = (List)finalOutputs.get( i );
      outputColumnBuffer.append(  "\"" ).append((String)output.get(0)).append("\" ");
      // write grouping statements if any
      if ( output.size() > 2) {
        // computed inputs
        List<String[]> groupings = (List)output.get( 2 );
        if (groupings.size() > 0) { 
          groupingBuffer.append( "[\"" ).append( (String)output.get(0) ).append( "\" " );
          for (String[] grouping : groupings) {
            groupingBuffer.append( "[\"" ).append( grouping[0] ).append( "\" " )
            .append( "\"" ).append( generateTypeURI( grouping[1] ) ).append( "\"" ).append( "]" );
          }
          groupingBuffer.append( "]" );
        }
      }
      
    }
    groupingBuffer.append( "]" );
    String outputColumnNames = "[" + outputColumnBuffer.toString() + "]";
    String groupings = groupingBuffer.toString();
    String outputs = outputColumnBuffer.toString();
    // Turns the quoted list into a plain comma list. For columns x and y, the buffer "x" "y"
    // becomes "x, y" after the replace, and x, y once the first character and the last two are
    // trimmed. At least one output is required, since substring throws on an empty buffer.
    outputs = outputs.replaceAll("\" \"", ", ");
    registryInfo.append( " \"" ).append( outputs.substring(1,outputs.length()-2) ).append("\"");
    registryInfo.append( " \"" ).append( tableName ).append("\"");
    
    // Finish opspec with output variable
    registryInfo.append( "\n" );
    registryInfo.append( "                        " ).append( "$resultXML)]\n" );
    
    // A single output uses the element or element-list string extractor with no column list.
    // Several outputs pass the quoted names and the groupings to the tuple extractors.
    if ( nOutputs == 1 ) {
      if ( isSingleValued )
        registryInfo.append( "                  [do: (invokeExtractElementFromString $resultXML " ) 
                                .append(" $resultSet)]\n" );
      else
        registryInfo.append( "                  [do: (invokeExtractElementListFromString $resultXML " ) 
                                .append(" $resultSet)]\n" );
    }
    else {
      if ( isSingleValued )
        registryInfo.append( "                  [do: (invokeExtractTupleFromString $resultXML " )
                                .append(outputColumnNames).append(" ").append( groupings) .append(" $resultSet)]\n" );
      else
        registryInfo.append( "                  [do: (invokeExtractTuplesFromString $resultXML " )
                                .append(outputColumnNames).append(" ").append(groupings) .append(" $resultSet)]\n" );
    }
    registryInfo.append( "                                   ]\n" );
    
    // features
    registryInfo.append( "                        features: [\"TOPLEVEL\"]\n" );
    
    registryInfo.append( "       }\n" );
    
    
    return new IclStr( registryInfo.toString() );    

  }
  
  // generate the ODBC source procedure as a string
  private String generateProcedure( List finalInputs, List finalOutputs) {
    // String form of the ODBC procedure used by registerAgent and the preview. It matches
    // generateODBCSourceLearnedProcedures except that it omits the task_manager import, which
    // callers pass on their own.
    String actionDescription = generateActionDescription( finalInputs );
    
    /* Generate procedure */ 
    String taskString = makeValidSparkName( taskDescription.getText() );
    String namespace = getRequiredString("TMTaskNameSpace");
    
    StringBuffer registryInfo = new StringBuffer();
    if ( ! namespace.equals( "fetch-agent-drivers.fetchagent_drivers" )) {
        registryInfo.append( "    importfrom: fetch-agent-drivers.fetchagent_drivers invokeFetchAgent URLencode\n" );
    }
    registryInfo.append( "    {defprocedure _" ).append( taskString ).append( "_procedure\n" );
    
    registryInfo.append( "       cue: [do: " ).append(actionDescription).append( "]\n" );
       registryInfo.append( "       body: [seq: \n" );
    
    // Add additional statements for any input cols that require source tuple templates
    for ( int i= 0 ; i < finalInputs.size() ; i++ ) {
      List input = (List)finalInputs.get( i );
      if ( input.size() > 2 ) {
         // computed inputs
           List<String[]> groupedInputs = (List)input.get( 2 );
          for (String[] groupedInput : groupedInputs) {
            String complexName = ODBCSourceInfo.normalizeForSpark((String)input.get(0));
            String simpleName = ODBCSourceInfo.normalizeForSpark(groupedInput[0]);
            registryInfo.append( "                 " )
            .append( "[do: (getColumnValueInTuple $" ).append( complexName )
            .append( " \"" ).append( groupedInput[1] ).append( "\" $" ).append( simpleName )
            .append( ") ]\n" );
          }
      }
    }
    
    registryInfo.append( "                  [do: (extractFromODBCSource\n" );    
    registryInfo.append( "                        \"" ).append( odbcSourceField.getText() ).append( "\"\n" );
    registryInfo.append( "                        " );
    
    // Same nested condition as the ICL variant. Each input after the first is joined with " & ",
    // and a tab-newline follows each piece.
    if ( nInputs != 0 ) {
      int lastInputIndex = nInputs - 1;
      for ( int i= 0 ; i < nInputs ; i++ ) {
        String parameterName = (String)((List)finalInputs.get(i)).get(0);
        String parameterNameNormalized = ODBCSourceInfo.normalizeForSpark(parameterName);
        String connector = ( i == 0 ) ? "" : " & ";
        String combiner = ( i == lastInputIndex ) ? "(+ \"" : "(+ (+ \"";
        registryInfo.append( combiner + connector + parameterName + " = \" $" + parameterNameNormalized + ")" + " " );
        registryInfo.append("\t\n");
      }
      for ( int i = nInputs; i > 1; i-- )
        registryInfo.append( ")" );
    }
    else {
      registryInfo.append( "\"\"" );
    }
    boolean isSingleValued = agentSingleValued.isSelected();
    
    StringBuffer outputColumnBuffer = new StringBuffer();
    for ( int i = 0; i < nOutputs ; i++ ) {
      String outputName = (String)((ArrayList)finalOutputs.get(i)).get(0);
      outputColumnBuffer.append(  "\"" ).append( outputName )  .append("\" ");
    }
    outputColumnBuffer = new StringBuffer();
    StringBuffer groupingBuffer = new StringBuffer( "[" );
    for ( int i = 0 ; i < finalOutputs.size(); i++ ) {
      List output = (List)finalOutputs.get( i );
      outputColumnBuffer.append(  "\"" ).append((String)output.get(0)).append("\" ");
      // write grouping statements if any
      if ( output.size() > 2) {
        // computed inputs
        List<String[]> groupings = (List)output.get( 2 );
        if (groupings.size() > 0) { 
          groupingBuffer.append( "[\"" ).append( (String)output.get(0) ).append( "\" " );
          for (String[] grouping : groupings) {
            groupingBuffer.append( "[\"" ).append( grouping[0] ).append( "\" " )
            .append( "\"" ).append( generateTypeURI( grouping[1] ) ).append( "\"" ).append( "]" );
          }
          groupingBuffer.append( "]" );
        }
      }
      
    }
    groupingBuffer.append( "]" );
    String outputColumnNames = "[" + outputColumnBuffer.toString() + "]";
    String groupings = groupingBuffer.toString();
    String outputs = outputColumnBuffer.toString();
    outputs = outputs.replaceAll("\" \"", ", ");
    // As in the ICL variant, this trimming needs at least one output column.
    registryInfo.append( " \"" ).append( outputs.substring(1,outputs.length()-2) ).append("\"");
    registryInfo.append( " \"" ).append( tableName ).append("\"");
    
    // Finish opspec with output variable
    registryInfo.append( "\n" );
    registryInfo.append( "                        " ).append( "$resultXML)]\n" );
    
    if ( nOutputs == 1 ) {
      if ( isSingleValued )
        registryInfo.append( "                  [do: (invokeExtractElementFromString $resultXML " ) 
                                .append(" $resultSet)]\n" );
      else
        registryInfo.append( "                  [do: (invokeExtractElementListFromString $resultXML " ) 
                                .append(" $resultSet)]\n" );
    }
    else {
      if ( isSingleValued )
        registryInfo.append( "                  [do: (invokeExtractTupleFromString $resultXML " )
                                .append(outputColumnNames).append(" ").append( groupings) .append(" $resultSet)]\n" );
      else
        registryInfo.append( "                  [do: (invokeExtractTuplesFromString $resultXML " )
                                .append(outputColumnNames).append(" ").append(groupings) .append(" $resultSet)]\n" );
    }
    registryInfo.append( "                                   ]\n" );
    
    // features
    registryInfo.append( "                        features: [\"TOPLEVEL\"]\n" );
    
    registryInfo.append( "       }\n" );
    
    
    return registryInfo.toString();    
  }

  // generate the FetchAgent procedure for a web source as a string
  private String generateWebProcedure( List finalInputs, List finalOutputs) {
    // String form of the web-agent procedure used by registerAgent and the preview. It sets
    // agentName itself and builds the parameters with the ODBC-style "name = " condition instead
    // of the URLencode query of generateLearnedProcedures.
    String actionDescription = generateActionDescription( finalInputs );

    /* Generate procedure */
    String taskString = makeValidSparkName( taskDescription.getText() );
    String namespace = getRequiredString("TMTaskNameSpace");

    StringBuffer registryInfo = new StringBuffer();
    if ( ! namespace.equals( "fetch-agent-drivers.fetchagent_drivers" )) {
        registryInfo.append( "    importfrom: fetch-agent-drivers.fetchagent_drivers invokeFetchAgent URLencode\n" );
    }
    registryInfo.append( "    {defprocedure _" ).append( taskString ).append( "_procedure\n" );

    registryInfo.append( "       cue: [do: " ).append(actionDescription).append( "]\n" );
       registryInfo.append( "       body: [seq: \n" );

    // Add additional statements for any input cols that require source tuple templates
    for ( int i= 0 ; i < finalInputs.size() ; i++ ) {
      List input = (List)finalInputs.get( i );
      if ( input.size() > 2 ) {
         // computed inputs
           List<String[]> groupedInputs = (List)input.get( 2 );
          for (String[] groupedInput : groupedInputs) {
            String complexName = ODBCSourceInfo.normalizeForSpark((String)input.get(0));
            String simpleName = ODBCSourceInfo.normalizeForSpark(groupedInput[0]);
            registryInfo.append( "                 " )
            .append( "[do: (getColumnValueInTuple $" ).append( complexName )
            .append( " \"" ).append( groupedInput[1] ).append( "\" $" ).append( simpleName )
            .append( ") ]\n" );
          }
      }
    }

    // Derives agentName from the task text so that the invokeFetchAgent call and a later
    // deployAgent use the same name. "find flights" becomes find_flights and is then sent
    // URL-encoded.
    agentName = makeValidSparkName( taskDescription.getText() );
    registryInfo.append( "                  [do: (invokeFetchAgent\n" );
    registryInfo.append( "                        \"" ).append( agentRunnerURL ).append( "\"\n" );
    registryInfo.append( "                        \"" ).append( encodeURLString( agentName ) ).append( "\"\n" );

    registryInfo.append( "                        " );

    if ( nInputs != 0 ) {
      int lastInputIndex = nInputs - 1;
      for ( int i= 0 ; i < nInputs ; i++ ) {
        String parameterName = (String)((List)finalInputs.get(i)).get(0);
        String parameterNameNormalized = ODBCSourceInfo.normalizeForSpark(parameterName);
        String connector = ( i == 0 ) ? "" : " & ";
        String combiner = ( i == lastInputIndex ) ? "(+ \"" : "(+ (+ \"";
        registryInfo.append( combiner + connector + parameterName + " = \" $" + parameterNameNormalized + ")" + " " );
        registryInfo.append("\t\n");
      }
      for ( int i = nInputs; i > 1; i-- )
        registryInfo.append( ")" );
    }
    else {
      registryInfo.append( "\"\"" );
    }
    boolean isSingleValued = agentSingleValued.isSelected();

    StringBuffer outputColumnBuffer = new StringBuffer();
    for ( int i = 0; i < nOutputs ; i++ ) {
      String outputName = (String)((ArrayList)finalOutputs.get(i)).get(0);
      outputColumnBuffer.append(  "\"" ).append( outputName )  .append("\" ");
    }
    outputColumnBuffer = new StringBuffer();
    StringBuffer groupingBuffer = new StringBuffer( "[" );
    for ( int i = 0 ; i < finalOutputs.size(); i++ ) {
      List output = (List)finalOutputs.get( i );
      outputColumnBuffer.append(  "\"" ).append((String)output.get(0)).append("\" ");
      // write grouping statements if any
      if ( output.size() > 2) {
        // computed inputs
        List<String[]> groupings = (List)output.get( 2 );
        if (groupings.size() > 0) {
          groupingBuffer.append( "[\"" ).append( (String)output.get(0) ).append( "\" " );
          for (String[] grouping : groupings) {
            groupingBuffer.append( "[\"" ).append( grouping[0] ).append( "\" " )
            .append( "\"" ).append( generateTypeURI( grouping[1] ) ).append( "\"" ).append( "]" );
          }
          groupingBuffer.append( "]" );
        }
      }

    }
    groupingBuffer.append( "]" );
    String outputColumnNames = "[" + outputColumnBuffer.toString() + "]";
    String groupings = groupingBuffer.toString();
    String outputs = outputColumnBuffer.toString();
    outputs = outputs.replaceAll("\" \"", ", ");

    // Finish opspec with output variable
    registryInfo.append( "\n" );
    registryInfo.append( "                        " ).append( "$resultXML)]\n" );

    // Both extractor branches pass outputColumnNames. The tuple forms pass it twice, followed by
    // the groupings.
    if ( nOutputs == 1 ) {
      if ( isSingleValued )
        registryInfo.append( "                  [do: (invokeExtractElementFromXML $resultXML " )
                                .append(outputColumnNames).append(" $resultSet)]\n" );
      else
        registryInfo.append( "                  [do: (invokeExtractElementListFromXML $resultXML " )
                                .append(outputColumnNames).append(" $resultSet)]\n" );
    }
    else {
      if ( isSingleValued )
        registryInfo.append( "                  [do: (invokeExtractTupleFromXML $resultXML " )
                                .append(outputColumnNames).append(" ").append(outputColumnNames).append(" ").append( groupings).append(" $resultSet)]\n" );
      else
        registryInfo.append( "                  [do: (invokeExtractTuplesFromXML $resultXML " )
                                .append(outputColumnNames).append(" ").append(outputColumnNames).append(" ").append(groupings) .append(" $resultSet)]\n" );
    }
    registryInfo.append( "                                   ]\n" );

    // features
    registryInfo.append( "                        features: [\"TOPLEVEL\"]\n" );

    registryInfo.append( "       }\n" );

    return registryInfo.toString(); 
  }

  private String generateWebAction( List finalInputs, List finalOutputs ) {
    // Builds the defaction text for web tables. It is identical to generateAction, is returned
    // without an export clause, and is submitted alongside generateWebProcedure.
    String actionDescription = generateActionDescription( finalInputs );

    String docString = taskDescription.getText();
    String escapedDocString = docString == null? null: docString.replace( "\"", "\\\"" );
    String taskString = makeValidSparkName( taskDescription.getText() );

    String terseDescription = taskDescription.getText();
     String parentTaskString = getRequiredString("DefaultParentTask");
     String parentTaskRelation = getRequiredString("ParentTaskRelation");
     String terseDescriptionRelation = getRequiredString("TerseDescriptionRelation");

    boolean isSingleValued = agentSingleValued.isSelected();

    StringBuffer registryInfo = new StringBuffer();
    StringBuffer outputNames = new StringBuffer();

    /* Generate task ontology statement */
    registryInfo.append( "{defaction " ).append( actionDescription ).append( "\n" );

    if ( isNonEmptyString( docString ) )
      registryInfo.append ("      doc: \"" ).append( escapedDocString ).append( "\"\n" );
    registryInfo.append( "      argtypes: [" );
    for ( int i= 0 ; i < finalInputs.size() ; i++ ) {
      String target = (String)((List)finalInputs.get(i)).get(1);
      if ( i > 0 ) registryInfo.append( " " );
      registryInfo.append( "\"" ).append( generateTypeURI( target ) ).append( "\"" );
    }
    // The output term and properties appear only when the cached nOutputs is positive, with the
    // mapOf and multiple wrappers chosen as in the other declaration builders.
    if ( nOutputs > 0 ) {
      if ( nInputs > 0 )
        registryInfo.append( " " );
      boolean useMapOf = false;
      if ( ! isSingleValued )
        registryInfo.append( "(multiple" );
      if ( finalOutputs.size() > 1) {
        registryInfo.append( " (mapOf " );
        useMapOf = true;
      }
      for ( int i= 0 ; i < finalOutputs.size(); i++ ) {
        String target = (String)((List)finalOutputs.get(i)).get(1);
        String columnName = (String) ((List)finalOutputs.get(i)).get(0);
        registryInfo.append( " ");
        if (useMapOf) {
          registryInfo.append( "\"" ).append( columnName ).append( "\" " );
        }
        registryInfo.append( "\"" ).append( generateTypeURI(target) ).append( "\"" ).append("\t\n");
        outputNames.append(" \"" ).append(((List)finalOutputs.get(i)).get(0)).append("\"");
      }
      if ( finalOutputs.size() > 1)
        registryInfo.append( ")" );
      if ( ! isSingleValued )
        registryInfo.append( ")" );

      registryInfo.append( " ]\n" );

      registryInfo.append( "      properties: [" );
      registryInfo.append( "(" ).append( parentTaskRelation ).append( " \"" ).append( generateTaskURI( parentTaskString ) ).append("\")" );
      registryInfo.append( "\n                    (user_visible)" );
      registryInfo.append( "\n                    (uri \"tasks:" ).append(taskString).append("\")" );

      if (isNonEmptyString(terseDescription)) {
        registryInfo.append( "\n                    (" ).append( terseDescriptionRelation ).append( " \"" ).append(terseDescription).append("\")" );
      }

      registryInfo.append( "\n                    `(FetchAgent)\n" );

      if ( isSingleValued ) {
        registryInfo.append( "                    `(SingleValued)" );
      } else {
        registryInfo.append( " `(MultipleValued)" );
      }
      registryInfo.append( "\n                    `(outputNames " ).append(outputNames.toString()).append(")" );

      // The learner metadata uses the local date and time at generation, so each call stamps the
      // moment the text was built.
      Date dateTime = new Date();
      DateFormat dateFormatter = new SimpleDateFormat("MM.dd.yyyy");
      String dateString = '"' + dateFormatter.format(dateTime) + '"';
      DateFormat timeFormatter = new SimpleDateFormat("HH.mm.ss");
      String timeString = '"' + timeFormatter.format(dateTime) + '"';

      registryInfo.append( "\n" );
      registryInfo.append( "            `(learnerProperties" );
      registryInfo.append( " (learner PrimTL)" );
      registryInfo.append( " (date " ).append( dateString ).append( ")" );
      registryInfo.append( " (time " ).append( timeString ).append( ")" );
      registryInfo.append( ")" );

      registryInfo.append( "]\n" );
    }
    registryInfo.append( "   } ");
    return registryInfo.toString();
  }

}
