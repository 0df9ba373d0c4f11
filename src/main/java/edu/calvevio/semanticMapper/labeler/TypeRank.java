/*
 * Pairs a name with a float rank; equals compares both fields, and hashCode hashes the "name:rank"
 * text that toString builds.
 */
package edu.calvevio.semanticMapper.labeler;

public class TypeRank {
	public String _name;
	public float _rank;

	public TypeRank(String name, float rank) {
		_name = name;
		_rank = rank;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TypeRank))
			return false;
		TypeRank t = (TypeRank) o;

		if (!t._name.equals(_name)) {
			return false;
		}
		if (t._rank != _rank)
			return false;

		return true;
	}

	public String toString() {
		return _name + ":" + _rank;
	}

	public int hashCode() {		
	    return toString().hashCode();
	}

}
