package edu.calvevio.semanticMapper.labeler;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates every combination that takes one element from each column (the Cartesian product),
 * the last column varying fastest. An empty column contributes null to each combination.
 */
public class PermutationGenerator<T> {

	private List<T[]> _columns;
	private int[] _indexes;
	private boolean _hasMore;

	public void initialize(List<T[]> columns) {
		_columns = columns;
		_indexes = new int[columns.size()];
		_hasMore = true;
	}

	/**
	 * The product of the column sizes, an empty column counting as 1. It stops at Long.MAX_VALUE
	 * instead of overflowing.
	 */
	public long getNumberOfPermutations() {
		long num = 1;
		for (T[] column : _columns) {
			int len = Math.max(1, column.length);
			if (num > Long.MAX_VALUE / len) {
				return Long.MAX_VALUE;
			}
			num *= len;
		}
		return num;
	}

	public boolean hasMorePermutation() {
		return _hasMore;
	}

	public ArrayList<T> getNextPermutation() {
		ArrayList<T> permutation = new ArrayList<T>(_columns.size());
		for (int i = 0; i < _columns.size(); i++) {
			T[] column = _columns.get(i);
			permutation.add(column.length == 0 ? null : column[_indexes[i]]);
		}
		// advance the indexes like an odometer; when every index wraps there are no more
		_hasMore = false;
		for (int i = _columns.size() - 1; i >= 0; i--) {
			if (_indexes[i] + 1 < _columns.get(i).length) {
				_indexes[i]++;
				_hasMore = true;
				break;
			}
			_indexes[i] = 0;
		}
		return permutation;
	}
}
