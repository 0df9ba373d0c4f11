/*
 * Builds a 3x3 grid of strings, runs PermutationGenerator over it, and prints the permutation
 * count, each permutation and the elapsed milliseconds.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.semanticMapper.labeler.PermutationGenerator;

import java.util.ArrayList;

public class TestPermutations {

	public static void main(String[] args) {

		ArrayList<String[]> inputList = new ArrayList<String[]>();
		for(int i=0; i<3; i++) {
			String[] row = new String[3];
			for(int j=0; j<3; j++)
				row[j] = "Col" + i+"i"+j; 
			inputList.add(row);
		}
		
		long start = System.currentTimeMillis();
		
		PermutationGenerator<String> gen = new PermutationGenerator<String>();
		// initialize has to come before the count and the iteration calls.
		gen.initialize(inputList);
		System.out.println("#Perms:" + gen.getNumberOfPermutations());
		while(gen.hasMorePermutation()) {
			ArrayList<String> p = gen.getNextPermutation();
			System.out.println(p.toString());
		}
		
		long end = System.currentTimeMillis();
		System.out.println((end-start)+"ms");
		
	}

}
