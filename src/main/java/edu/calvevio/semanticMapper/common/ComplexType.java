/*
 * Models a composite type as an ordered list of member simple types, held in parallel lists that
 * share one index: member, probability, concrete subtypes and observed count. Members are added
 * with addSimpleType. incrementNumInstances and incrementSimpleTypeInstances then accumulate
 * counts, and computeProbabilities turns those counts into per-member probabilities. computeScore
 * uses those probabilities to rate a map of found type names against the members. A separate name
 * map answers membership queries, and it covers concrete subtype names as well as member names.
 */
package edu.calvevio.semanticMapper.common;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplexType extends DataType
{
	/**
	 * One entry per member: the concrete subtype list passed to addSimpleType for that member,
	 * which may be null.
	 */
	private ArrayList<ArrayList<SimpleType>> _concreteSimpleTypes;

	/**
	 * this array keeps track of how many times the simple type occurred in the complex type.
	 */
	private ArrayList<Integer> _instancesOfSimpleTypes;

	/**
	 * The total number of instances of the complex type found
	 */
	private int _numberOfInstances;

	// This is the probability value for each simple type in the complex type (should correspond to every item in the simple type list)
	private ArrayList<Float> _simpleTypeProbabilities;

	// The list of simple types that the complex type contains
	private ArrayList<SimpleType> _simpleTypes;

	// Keeps track of the names of all the simple types in the complex type.  This has the list of abstract types and concrete subtypes
	private HashMap<String, Integer> _simpleTypesNames;
    
    /**
     * Concrete complex types registered through addConcreteType; scoring, counting and equality
     * never read this list.
     */
    private ArrayList<ComplexType> _concreteTypes;

  /**
   * Initialize the datastructures for the complex type
   *
   * @param name - The name of the complex type
   * @param isAbstract - Flag for whether or not the type is abstract
   */
  public ComplexType(String name, boolean isAbstract)
  {
    super(name, isAbstract);
    
	this._concreteSimpleTypes = new ArrayList<ArrayList<SimpleType>>();
 
   _instancesOfSimpleTypes = new ArrayList<Integer>();

    this._numberOfInstances = 0;

    this._simpleTypeProbabilities = new ArrayList<Float>();

    this._simpleTypes = new ArrayList<SimpleType>();

    this._simpleTypesNames = new HashMap<String, Integer>();
    
    this._concreteTypes = new ArrayList<ComplexType>();
  }

  /**
   * All four parallel lists grow together here, so index i refers to the same member in each. The
   * probability starts at 0 and the count at 0 until computeProbabilities runs. The name map is
   * used only as a set: its value is always 1, and a repeated name simply overwrites the earlier
   * entry.
   */
  public void addSimpleType(SimpleType simpleType, ArrayList<SimpleType> concreteSimpleTypes)
  {
    this._simpleTypes.add(simpleType);
    this._simpleTypeProbabilities.add(Float.valueOf(0.0F));
    this._concreteSimpleTypes.add(concreteSimpleTypes);
    this._instancesOfSimpleTypes.add(Integer.valueOf(0));

    this._simpleTypesNames.put(simpleType.getName(), Integer.valueOf(1));
    if (concreteSimpleTypes != null) {
      for (int i = 0; i < concreteSimpleTypes.size(); i++) {
        this._simpleTypesNames.put(concreteSimpleTypes.get(i).getName(), Integer.valueOf(1));
      }
    }
  }

  /**
   * Each probability is count divided by total instances. For example, 4 of 10 gives 0.4, and a
   * count of 0 is raised to 0.1 so no member ends up at zero. With no recorded instances, every
   * member gets 1.0.
   */
  public void computeProbabilities()
  {
    for (int i = 0; i < this._simpleTypes.size(); i++) {
      int numST = this._instancesOfSimpleTypes.get(i).intValue();

      if (this._numberOfInstances != 0) {
        float prob = (float) numST / this._numberOfInstances;
        if (prob == 0)
          prob = 0.1F;
        this._simpleTypeProbabilities.set(i, Float.valueOf(prob));
      }
      else {
        this._simpleTypeProbabilities.set(i, Float.valueOf(1.0F));
      }
    }
  }

  public boolean containsAbstractTypes()
  {
    for (int i = 0; i < this._simpleTypes.size(); i++) {
      if (this._simpleTypes.get(i).isAbstract()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The numerator sums the rank of each member found with a positive rank. The denominator starts
   * at 1, adds the probability of each missing member, and adds max(1, rank) for each found name
   * this type does not contain. For example, members A and B each at 0.5 with found {A:2, X:3}
   * give 2 / (1 + 0.5 + 3) ≈ 0.44.
   */
  public float computeScore(HashMap<String, Float> foundDataTypes)
  {
    float numeratorFoundST = 0.0F;
    float denominatorSumProbability = 0.0F;
    int numTypesFound = 0;

    float numeratorSumFoundProbability = 0.0F;
    float denominatorMissingCTsubtype = 1.0F;

    for (int i = 0; i < this._simpleTypes.size(); i++) {
      SimpleType simpleType = this._simpleTypes.get(i);
      float typeProb = this._simpleTypeProbabilities.get(i).floatValue();
 
      boolean found = false;
      // An abstract member counts as found through the first of its concrete subtypes that has a
      // positive rank. This requires that abstract members were added with a non-null concrete
      // list.
      if (!simpleType.isConcrete()) {
        ArrayList<SimpleType> cstypes = this._concreteSimpleTypes.get(i);
        for (int j = 0; j < cstypes.size(); j++) {
          SimpleType cType = cstypes.get(j);

          Float rank = foundDataTypes.get(cType.getName());
          if ((rank != null) && (rank.floatValue() > 0)) {
            numeratorFoundST += rank.floatValue();
            numeratorSumFoundProbability += typeProb;
            numTypesFound++;
            found = true;

            break;
          }
        }

      }
      else
      {
        Float rank = foundDataTypes.get(simpleType.getName());
        if ((rank != null) && (rank.floatValue() > 0)) {
          numeratorFoundST += rank.floatValue();
          numeratorSumFoundProbability += typeProb;
          numTypesFound++;
          found = true;
        }
      }
 
      if (!found) {
        denominatorMissingCTsubtype += typeProb;
      }

      denominatorSumProbability += typeProb;
    }
    float denominatorMissingST = 0.0F;
    for (String example : foundDataTypes.keySet()) {
      if (!containsSimpleType(example))
      {
        // Ranks below 1, including zero or negative ones, still add a full 1 to the penalty.
        float score = Math.max(1.0F, foundDataTypes.get(example).floatValue());
        denominatorMissingST += score;
      }
    }

    float score = numeratorFoundST / (denominatorMissingST + denominatorMissingCTsubtype);

    int numFoundTypes = foundDataTypes.size();

    // Forces zero when members outnumber the found names by at least one and the
    // missing-probability total also reaches that count. For example, 3 members at 1.0 each with
    // one unrelated found name give 3 ≥ 2 and 4 ≥ 2, so the result is 0.
    if ((this._simpleTypes.size() >= numFoundTypes + 1) && (denominatorMissingCTsubtype >= numFoundTypes + 1))
    {
      return 0;
    }

    return score;
  }

  /**
   * Names match member names or their concrete subtype names exactly; an empty list returns true.
   */
  public boolean containsAllSimpleTypes(ArrayList<String> types)
  {
    for (int i = 0; i < types.size(); i++) {
      if (this._simpleTypesNames.get(types.get(i)) == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tolerates at most one name that is not a member, so lists of size 0 or 1 always pass.
   */
  public boolean containsMostSimpleTypes(ArrayList<String> types)
  {
    int numSTFound = 0;
    for (int i = 0; i < types.size(); i++) {
      if (this._simpleTypesNames.get(types.get(i)) != null) {
        numSTFound++;
      }
    }
    if (numSTFound >= types.size() - 1) {
      return true;
    }
    return false;
  }

  public boolean containsSimpleType(String type)
  {
    if (this._simpleTypesNames.get(type) == null) {
      return false;
    }

    return true;
  }

  @Override
  public ComplexType copy() {
    ComplexType copy = new ComplexType(getName(), isAbstract());

    copy._numInstancesInCooccurance = this._numInstancesInCooccurance;
    copy._cooccuranceCounts.addAll(getCooccuranceCounts());
    copy._cooccuranceProbabilities.addAll(getCooccuringProbabilities());
    copy._cooccuringTypes.addAll(getCooccuringTypes());
    copy._concreteTypes.addAll(this._concreteTypes);
    copy._simpleTypes.addAll(this._simpleTypes);
    copy._simpleTypeProbabilities.addAll(this._simpleTypeProbabilities);
    copy._concreteSimpleTypes.addAll(this._concreteSimpleTypes);
    copy._numberOfInstances = this._numberOfInstances;
    copy._instancesOfSimpleTypes.addAll(this._instancesOfSimpleTypes);

    copy._simpleTypesNames.putAll(this._simpleTypesNames);
    copy._domains.addAll(this._domains);

    return copy;
  }



  @Override
public boolean equals(Object o)
  {
    // Two complex types are equal when their names match case-insensitively, their abstract flags
    // match, they have the same member count, and each member here appears somewhere in the
    // other's list regardless of order.
    if (!(o instanceof ComplexType)) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }
    ComplexType t = (ComplexType)o;
    if (t._simpleTypes.size() != this._simpleTypes.size()) {
      return false;
    }

    for (int i = 0; i < this._simpleTypes.size(); i++) {
      boolean found = false;
      SimpleType st = this._simpleTypes.get(i);
      for (int j = 0; j < this._simpleTypes.size(); j++) {
        if (st.equals(t._simpleTypes.get(j))) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }
   
    return true;
  }

  public int getNumberOfInstances() {
    return this._numberOfInstances;
  }

  public int getNumberOfSimpleTypes() {
    return this._simpleTypes.size();
  }

  public SimpleType getSimpleType(int idx) {
    return this._simpleTypes.get(idx);
  }

  public float getSimpleTypeProbability(int idx) {
    return this._simpleTypeProbabilities.get(idx).floatValue();
  }

  public ArrayList<SimpleType> getSimpleTypes() {
    return this._simpleTypes;
  }

  public ArrayList<String> getSimpleTypesAsStringArray() {
    ArrayList<String> arr = new ArrayList<String>();

    for (int i = 0; i < this._simpleTypes.size(); i++) {
      arr.add(this._simpleTypes.get(i).getName());
    }

    return arr;
  }

  @Override
public Type getType()
  {
    return Type.COMPLEX;
  }
  @Override
public int hashCode() {
    // equals ignores member order and counts, so the hash is the name's
    return super.hashCode();
  }

  public void incrementNumInstances()
  {
    this._numberOfInstances += 1;
  }

  /**
   * A direct member is matched first, using SimpleType equality (name ignoring case plus abstract
   * flag). Otherwise the count goes to the first abstract member whose concrete list contains the
   * type. If neither matches, an exception is thrown and no count changes.
   */
  public void incrementSimpleTypeInstances(SimpleType type) throws InvalidDataTypeException
  {
    int idx = this._simpleTypes.indexOf(type);

    boolean found = false;
    if (idx == -1)
    {
      // Not a direct member: look for it among the concrete subtypes of the abstract members
      for (int i = 0; i < this._simpleTypes.size(); i++) {
        SimpleType st = this._simpleTypes.get(i);
        if (st.isAbstract()) {
          int t = this._concreteSimpleTypes.get(i).indexOf(type);
          if (t != -1) {
            this._instancesOfSimpleTypes.set(i, Integer.valueOf(this._instancesOfSimpleTypes.get(i).intValue() + 1));
            found = true;
            break;
          }
        }

      }

    }
    else
    {
      this._instancesOfSimpleTypes.set(idx, Integer.valueOf(this._instancesOfSimpleTypes.get(idx).intValue() + 1));
      found = true;
    }

    if (!found)
      throw new InvalidDataTypeException("Invalid Simple Type: " + type + " for complex type " + getName());
  }

  /**
   * Only member data is cleared; the instance total, concrete complex types, co-occurrence data
   * and domains are kept.
   */
  public void removeAllSimpleTypes()
  {
    this._simpleTypes.clear();
    this._simpleTypeProbabilities.clear();
    this._concreteSimpleTypes.clear();
    this._instancesOfSimpleTypes.clear();
    this._simpleTypesNames.clear();
  }

  public void setNumberOfInstances(int n)
  {
    this._numberOfInstances = n;
  }

  /**
   * Matches the member name exactly and case-sensitively, and updates only the first match.
   */
  public void setSimpleTypeProbability(String simpleType, float prob)
    throws InvalidDataTypeException
  {
    for (int i = 0; i < this._simpleTypes.size(); i++) {
      SimpleType curSimpleType = this._simpleTypes.get(i);
      if (curSimpleType.getName().equals(simpleType)) {
        this._simpleTypeProbabilities.set(i, Float.valueOf(prob));
        return;
      }
    }

    throw new InvalidDataTypeException("Invalid simpel type " + simpleType + " of complex type " + getName());
  }

  @Override
public String toString()
  {
    // Writes a header of name and instance count, then co-occurrence and domain lines. Each member
    // line that follows shows its type, probability, count in parentheses and its concrete subtype
    // names.
    StringBuilder str = new StringBuilder(getName() + " (" + this._numberOfInstances + ") {\r\n");
    str.append(getCooccuranceProbabilityString() + "\r\n");
    str.append(getDomainsAsString() + "\r\n");
    for (int i = 0; i < this._simpleTypes.size(); i++) {
      str.append("\t").append(this._simpleTypes.get(i)).append(" ").append(this._simpleTypeProbabilities.get(i));
      str.append("(").append(this._instancesOfSimpleTypes.get(i)).append(")\t(");
      if (this._concreteSimpleTypes.get(i) != null)
        for (SimpleType concrete : this._concreteSimpleTypes.get(i))
          str.append(concrete.getName()).append(" ");
      str.append(")");
      str.append("\r\n");
    }
    str.append("}\r\n");

    return str.toString();
  }
  
  public void addConcreteType(ComplexType type)
  {
	  this._concreteTypes.add(type);
  }
  
  public ArrayList<ComplexType> getConcreteTypes()
  {
	  return this._concreteTypes;
  }
  
  public int getNumberOfConcreteTypes()
  {
	  return this._concreteTypes.size();
  }
  
  public ComplexType getConcreteType(int index)
  {
	  return this._concreteTypes.get(index);
  }
  
  public ArrayList<SimpleType> getConcreteSimpleTypes(int index)
  {
	  return this._concreteSimpleTypes.get(index);
  }
  
}
