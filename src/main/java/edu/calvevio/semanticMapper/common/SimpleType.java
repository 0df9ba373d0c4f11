package edu.calvevio.semanticMapper.common;

/**
 * A type that contains no other types. copy() puts the co-occurrence lists and domains into new
 * collections.
 */
public class SimpleType extends DataType
{
  /**
   * A simple type is a type that contains no other types
   * @param name - Human readable name
   * @param isAbstract - Flag to tell if the type is abstract
   */
  public SimpleType(String name, boolean isAbstract)
  {
    super(name, isAbstract);
  }

  @Override
public Type getType()
  {
    return Type.SIMPLE;
  }

  @Override
public SimpleType copy()
  {
    SimpleType copy = new SimpleType(getName(), isAbstract());

    copy._numInstancesInCooccurance = this._numInstancesInCooccurance;
    copy._cooccuranceCounts.addAll(getCooccuranceCounts());
    copy._cooccuranceProbabilities.addAll(getCooccuringProbabilities());
    copy._cooccuringTypes.addAll(getCooccuringTypes());
    copy._domains.addAll(this._domains);

    return copy;
  }

  @Override
public boolean equals(Object o)
  {
    // A ComplexType with the same name and flag is not equal to a SimpleType.
    if (!(o instanceof SimpleType)) {
      return false;
    }
    return super.equals(o);
  }
}
