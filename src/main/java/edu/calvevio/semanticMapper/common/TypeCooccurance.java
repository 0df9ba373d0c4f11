package edu.calvevio.semanticMapper.common;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Counts, by name, how often other types occur alongside one type.
 */
public class TypeCooccurance
{
  private HashMap<String, Integer> _cooccuringTypeCounts;
  private HashMap<String, Float> _cooccuringTypeProbabilities;
  private int _numOccurances;
  private DataType _type;

  /**
   * Initialize the co-occurance counter
   * @param type - The type to keep track of
   */
  public TypeCooccurance(DataType type)
  {
    // Stores the object made by copy(), not the caller's object.
    this._type = type.copy();
    this._cooccuringTypeCounts = new HashMap<String, Integer>();
    this._cooccuringTypeProbabilities = new HashMap<String, Float>();
  }

  /**
   * Increments the counts for a type co-occurance
   * @param type - The co-occurance type to add to the counts
   */
  public void addCoouranceType(DataType type)
  {
    Integer count = this._cooccuringTypeCounts.get(type.getName());
    if (count == null) {
      count = new Integer(0);
    }
    count = Integer.valueOf(count.intValue() + 1);
    // _numOccurances counts every call across all names, so the probabilities sum to 1. For
    // example, counts a:3 and b:1 give 0.75 and 0.25.
    this._numOccurances += 1;
    this._cooccuringTypeCounts.put(type.getName(), count);
  }

  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder(this._type.getName());
    for (String type : this._cooccuringTypeCounts.keySet()) {
      str.append("[").append(type).append(" ").append(this._cooccuringTypeCounts.get(type)).append("] ");
    }

    return str.toString();
  }

  /**
   * Generates the probabilities of the types co-occurring
   */
  public void computeCoocuranceProbabilities()
  {
    // Only names that have counts are overwritten. Probabilities set by parsing for other names
    // stay. With no counts, nothing changes.
    for (String type : this._cooccuringTypeCounts.keySet()) {
      float prob = (float) this._cooccuringTypeCounts.get(type).intValue() / this._numOccurances;
      this._cooccuringTypeProbabilities.put(type, Float.valueOf(prob));
    }
  }

  /**
   * Returns a comma separated list of the co-occurring types
   * The format is "<type> <count>"
   *
   * @return The string of co-occurring types separated by commas
   */
  public String getCoocuuringTypesAsString()
  {
    StringBuilder str = new StringBuilder();

    for (String type : this._cooccuringTypeCounts.keySet()) {
      str.append(type).append(" ").append(this._cooccuringTypeCounts.get(type)).append(",");
    }

    if (str.length() == 0) {
      return "";
    }

    // Removes the trailing comma. Entry order follows HashMap iteration.
    return str.deleteCharAt(str.length() - 1).toString();
  }

  /**
   * Returns a comma separated list of the probabilities the types co-occur
   * The format is "<type> <probability of co-occurance>"
   *
   * @return The string of co-occurring probabilities separated by commas
   */
  public String getCoocuuringTypesProbabilitiesAsString()
  {
    StringBuilder str = new StringBuilder();

    for (String type : this._cooccuringTypeProbabilities.keySet()) {
      str.append(type).append(" ").append(this._cooccuringTypeProbabilities.get(type)).append(",");
    }

    if (str.length() == 0) {
      return "";
    }

    return str.deleteCharAt(str.length() - 1).toString();
  }

  public DataType getType()
  {
    return this._type;
  }

  public Set<String> getCoocuuringTypes() {
    return this._cooccuringTypeCounts.keySet();
  }

  public int getCoocurranceCount(DataType type)
  {
    // Unboxing throws NullPointerException for a type that was never added.
    return this._cooccuringTypeCounts.get(type.getName()).intValue();
  }

  /**
   * Parse the co-occuring type probabilities.
   *
   * @param str - The comma separated "<type> <probability>" pairs
   */
  public void parseCoocuranceTypeProbabilities(String str)
  {
    // Reads the "<type> <probability>" form. The name ends at the first space, and later entries
    // for the same name replace earlier ones.
    StringTokenizer tokenizer = new StringTokenizer(str, ",");

    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken().trim();
      int spaceIdx = token.indexOf(" ");

      String type = token.substring(0, spaceIdx);
      Float prob = Float.valueOf(Float.parseFloat(token.substring(spaceIdx + 1)));

      this._cooccuringTypeProbabilities.put(type, prob);
    }
  }
}
