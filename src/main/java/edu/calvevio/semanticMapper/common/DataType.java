package edu.calvevio.semanticMapper.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Base of simple and complex types. Equality is by name, ignoring case, plus the abstract flag.
 */
public abstract class DataType
{
  /**
  * The co-occurring types have a count.  This counts the number of times that this type and the co-occurring type occur
  * i.e. if the list of co-occurring types for this type is [t1 t2 t3] and the count is [10, 3, 2]
  * then this type (this[i]) and t1, this[i] and t2, and this[i] and t3 occur together 10, 3, 2 times respectively
  * The counts are used to generate the probabilities.
  */
 protected ArrayList<Integer> _cooccuranceCounts;

 // The probability that the types occur together.
 // The probability of a co-occurrence of x and y is the number of cooccurances of x and y
 // divided by the number of instances of x.
 /**
  * The co-occuring probabilities are stored separately for each type.  So if the type f has a1 and a2 co-occur
  * then f's list will have a1:0.7 and a2:0.3(say).
  */
 protected ArrayList<Float> _cooccuranceProbabilities;
 // The co-occurring types occur with this type.
 protected ArrayList<String> _cooccuringTypes;
 
 // The domains are the places that this type or complex type has been found
 protected Set<String> _domains;

 // The is a flag value to indicate if the simple or complex types are abstract/concrete
 protected boolean _isAbstract;
 protected String _name;

 // The number of instances for all the pages that cooccurance is computed
 protected int _numInstancesInCooccurance;

  /**
   * The datatype is a generic super class for the Simple and Complex types
   *
   * @param name - Human readable name
   * @param isAbstract - Denotes if the type is abstract or concrete
   */
  public DataType(String name, boolean isAbstract)
  {
    this._name = name;
    this._isAbstract = isAbstract;

    this._cooccuringTypes = new ArrayList<String>();
    this._cooccuranceCounts = new ArrayList<Integer>();
    this._cooccuranceProbabilities = new ArrayList<Float>();
    this._domains = new HashSet<String>();
    this._numInstancesInCooccurance = 0;
  }

  /**
   * A type never co-occurs with itself. The types and counts lists grow together, and a first
   * sighting starts at 1.
   */
  public void addCoocuringType(String type)
  {
    if (type.equals(getName())) {
      return;
    }
    int pos = this._cooccuringTypes.indexOf(type);

    if (pos == -1) {
      this._cooccuringTypes.add(type);
      this._cooccuranceCounts.add(Integer.valueOf(1));
    }
    else {
      int count = this._cooccuranceCounts.get(pos).intValue();

      this._cooccuranceCounts.set(pos, Integer.valueOf(count + 1));
    }
  }

  /**
   * Appends a type with a probability but no count, and does not check for duplicates. After this
   * call the count list no longer lines up with the type list by index.
   */
  public void addCoocurringType(String type, float prob)
  {
    this._cooccuringTypes.add(type);
    this._cooccuranceProbabilities.add(Float.valueOf(prob));
  }

  public boolean containsCooccuringType(String type)
  {
    return this._cooccuringTypes.contains(type);
  }

  public void setCooccuranceProbability(String type, float prob)
  {
    int pos = this._cooccuringTypes.indexOf(type);

    if (pos != -1)
      this._cooccuranceProbabilities.set(pos, Float.valueOf(prob));
  }

  public void addDomain(String domain)
  {
    // Names are trimmed, so " a" and "a" are the same domain.
    this._domains.add(domain.trim());
  }

  /**
   * Rebuilds the probabilities from counts alone, e.g. 3 of 10 instances gives 0.3. Float division
   * does not throw: with zero instances the values become infinite or NaN.
   */
  public void computeCoocurranceProbabilities()
  {
    this._cooccuranceProbabilities.clear();

    for (Integer count : this._cooccuranceCounts)
      this._cooccuranceProbabilities.add(Float.valueOf((float) count.intValue() / this._numInstancesInCooccurance));
  }

  public abstract DataType copy();

  /**
   * Returns true if any given domain is shared. An empty set returns false.
   */
  public boolean containsDomain(Set<String> domain)
  {
    for (String d : domain) {
      if (this._domains.contains(d)) {
        return true;
      }
    }

    return false;
  }

  @Override
public boolean equals(Object o)
  {
    if (!(o instanceof DataType))
      return false;
    DataType t = (DataType)o;

    if (!t.getName().equalsIgnoreCase(getName())) {
      return false;
    }
    if (t.isAbstract() != isAbstract()) {
      return false;
    }

    return true;
  }

  public ArrayList<Integer> getCooccuranceCounts()
  {
    return this._cooccuranceCounts;
  }

  public float getCooccuranceProbability(String cooccurType)
  {
    int idx = this._cooccuringTypes.indexOf(cooccurType);
    if (idx != -1) {
      return this._cooccuranceProbabilities.get(idx).floatValue();
    }

    return 0.0F;
  }
  public String getCooccuranceProbabilityString() {
    StringBuilder str = new StringBuilder("{");

    for (int i = 0; i < this._cooccuringTypes.size(); i++) {
      String type = this._cooccuringTypes.get(i);
      str.append(type).append(" ");
      float prob = this._cooccuranceProbabilities.get(i).floatValue();
      // Values above 1 are printed as 1.0, but the stored value is unchanged.
      if (prob > 1.0F)
        str.append("1.0");
      else {
        str.append(prob);
      }

      if (i != this._cooccuringTypes.size() - 1) {
        str.append(", ");
      }
    }

    str.append("}");

    return str.toString();
  }

  public ArrayList<Float> getCooccuringProbabilities()
  {
    return this._cooccuranceProbabilities;
  }

  public ArrayList<String> getCooccuringTypes() {
    return this._cooccuringTypes;
  }

  public Set<String> getDomains() {
    return this._domains;
  }
  public String getDomainsAsString() {
    String str = this._domains.toString();

    // Strips the brackets from Set.toString. An empty set gives "<source: >", and the order
    // follows HashSet iteration.
    return "<source: " + str.substring(1, str.length() - 1) + ">";
  }

  public String getName() {
    return this._name;
  }

  public abstract Type getType();

  @Override
public int hashCode() {
    // equals ignores case, so the hash does too
    return getName().toLowerCase().hashCode();
  }

  public void incrementNumberOfInstancesinCooccurance()
  {
    this._numInstancesInCooccurance += 1;
  }

  public boolean isAbstract() {
    return this._isAbstract;
  }

  public boolean isConcrete() {
    return !isAbstract();
  }

  /**
   * Expects "{type prob, type prob}". Each token splits at its first space, so type names cannot
   * hold spaces or commas. A token with no space throws. Parsed entries are appended to the
   * existing lists.
   */
  public void parseCooccuranceProbabilities(String probabilityStr)
  {
    String str = probabilityStr.substring(probabilityStr.indexOf("{") + 1, probabilityStr.indexOf("}"));
    StringTokenizer tokenizer = new StringTokenizer(str, ",");
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken().trim();
      int space = token.indexOf(" ");
      String type = token.substring(0, space);
      String prob = token.substring(space + 1);

      this._cooccuringTypes.add(type);
      this._cooccuranceProbabilities.add(Float.valueOf(Float.parseFloat(prob)));
    }
  }

  public void setName(String name) {
    this._name = name;
  }

  @Override
public String toString()
  {
    if (isAbstract()) {
      return getName() + " Abstract";
    }
    return getName() + " Concrete";
  }

  public void parseDomainString(String line)
  {
    int idx = line.indexOf("<source: ");

    // Drops the last character, the closing '>'. addDomain trims each entry, so the ", "
    // separators written by getDomainsAsString read back cleanly.
    line = line.substring(idx + "<source: ".length(), line.length() - 1);
    StringTokenizer tokenizer = new StringTokenizer(line, ",");
    while (tokenizer.hasMoreTokens()) {
      addDomain(tokenizer.nextToken());
    }
  }
}
