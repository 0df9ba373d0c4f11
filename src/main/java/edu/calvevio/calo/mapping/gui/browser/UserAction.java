/*
 * Records one user step as a serializable value. The constructor fixes the command, option, URL,
 * selected row and column and a value, while the form data, entered values, XPath and cut-off row
 * are attached afterward through setters. Until they are set, form, userEnter and xPath are null
 * and cutOffRow is 0.
 */
package edu.calvevio.calo.mapping.gui.browser;

import edu.calvevio.calo.mapping.gui.browser.extraction.FormInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAction implements Serializable {
    
    public String command;
    public String option;
    public String url;
    public int row;
    public int column;
    public String value;
    /**
     * Written out along with the action on serialization; FormInfo implements Serializable.
     */
    FormInfo form;
    ArrayList userEnter; // the values entered in the form
    String xPath;
    int cutOffRow; // row at which a list is cut off
    
    public UserAction(String c, String op, String ur, int selectedRow, int selectedColumn, String val) {
        command = c;
        option = op;
        url = ur;
        row = selectedRow;
        column = selectedColumn;
        value = val;
    }
    
    public void setCutOffRow(int in) {
        cutOffRow = in;
    }
    
    public int getCutOffRow() {
        return cutOffRow;        
    }
    
    public void setFormInfo(FormInfo in) {
        form = in;
    }
    
    public FormInfo getFormInfo() {
        return form;
    }
    
    public void setUserEnter(ArrayList in) {
        userEnter = in;
    }
    
    public ArrayList getUserEnter() {
        return userEnter;
    }
    
    public void setXPath(String in) {
        xPath = in;
    }
    
    public String getXPath() {
        return xPath;
    }
}
