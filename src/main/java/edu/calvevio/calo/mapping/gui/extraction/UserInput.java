package edu.calvevio.calo.mapping.gui.extraction;

import java.util.ArrayList;

public class UserInput{ 
  public int col;
  public int row;
  public String value;
  ArrayList<UserInput> nestedList = null;

  public UserInput(String inputValue, int inputRow, int inputCol) {
    // columns are stored one-based; rows below 5 are shifted by two, all others become -1
    inputCol++;
    // For example, row 4 becomes 2, row 5 or 7 becomes -1, and column 0 becomes 1.
    if (inputRow!=5 && inputRow<=5)
      inputRow-=2;
    else
      inputRow=-1;
    value=inputValue;
    row=inputRow;
    col=inputCol;
  }
}
