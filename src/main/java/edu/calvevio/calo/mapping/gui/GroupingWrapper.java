/*
 * Pairs a Grouping with either an agent or an ODBC source and turns the grouping's column indexes
 * into column names, using input names when isInput is set and output names otherwise. The agent
 * is used when present, else the ODBC source. toString renders the data type and names as text,
 * with an optional namespace and HTML bold.
 */
package edu.calvevio.calo.mapping.gui;

import com.fetch.caloyear3.api.AgentInfo;

import edu.calvevio.semanticMapper.labeler.Grouping;

import java.util.ArrayList;
import java.util.List;

public class GroupingWrapper {
  private AgentInfo agent;
  private ODBCSourceInfo odbcSource;
  private Grouping grouping;
  private boolean isInput;
  
  /**
   * Each constructor sets only one of agent and odbcSource; the other stays null, and that null
   * decides which one supplies names.
   */
  public GroupingWrapper(AgentInfo agentInfo, Grouping grouping, boolean isInput) {
    this.agent = agentInfo;
    this.grouping = grouping;
    this.isInput = isInput;
  }
  
  public GroupingWrapper(ODBCSourceInfo odbcSource, Grouping grouping, boolean isInput) {
    this.odbcSource = odbcSource;
    this.grouping = grouping;
    this.isInput = isInput;
  }
  
  public Grouping getGrouping() { return grouping; }
  public AgentInfo getAgentInfo() { return agent; }
  
  
  private String getColumnName(int index) {
    if(isInput) {
      return getInputName(index);
    } else {
      return getOutputName(index);
    }
  }
  
  private String getInputName(int index) {
    if (agent == null) return odbcSource.getInputName(index);
    else               return agent.getInputName(index);
  }
  
  private String getOutputName(int index) {
    if (agent == null) return odbcSource.getOutputName(index);
    else               return agent.getOutputName(index);
  }
  
  /**
   * Keeps the order of getGroupedIndexes, sizing the list from getNumGroupedIndexes.
   */
  public List<String> getColumnNames() {
    List<String> names = new ArrayList<String>(grouping.getNumGroupedIndexes());
    for (int index: grouping.getGroupedIndexes()) {
      names.add(getColumnName(index));
    }
    
    return names;
  }
  
  public String getDataType() {
    return grouping.getDataType();
  }
  
  /**
   * For example, namespace "clib", prefix "?", type "Person" and names a and b give
   * "clib:Person(?a ?b)", or "<html><b>clib:Person</b>(?a ?b)</html>" when decorated.
   */
  public String toString(String typeNamespace,
                         String variablePrefix,
                         boolean decorateText) {
    String separator = variablePrefix;
    StringBuffer buffer = new StringBuffer();
    String dataType = getDataType();
    if (decorateText) {
      buffer.append("<html><b>");
    }
    // The namespace is added only when it is non-empty and the type has no colon of its own; a
    // colon is appended unless it already ends with one.
    if (typeNamespace != null && !typeNamespace.equals("") && dataType.indexOf(':') == -1) {
      buffer.append(typeNamespace);
      if (!typeNamespace.endsWith(":")) {
        buffer.append(":");
      }
    }
    buffer.append(dataType);
    if (decorateText) {
      buffer.append("</b>");
    }
    buffer.append("(");
    for (String name : getColumnNames()) {
      buffer.append(separator);
      buffer.append(name);
      // The first name gets the bare prefix and later names get a leading space, so no separator
      // comes before "(" or after the last name.
      separator = " " + variablePrefix;
    } 
    buffer.append(")");
    if (decorateText) {
      buffer.append("</html>");
    }
    return buffer.toString();
  }
  
  @Override
  public String toString() {
    // No namespace and no prefix, decorated, so type Person with names a and b gives
    // "<html><b>Person</b>(a b)</html>".
    return toString("", "", true);
  }
}
