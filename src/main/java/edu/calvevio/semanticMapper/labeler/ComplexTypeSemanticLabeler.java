/*
 * Ranks semantic type labels for each column of a table of example strings. It combines scores for
 * single simple types with scores for complex types built from runs of simple types. initialize
 * lets the parent read the simple-type model and then keeps reading the same stream for the
 * complex-type section. labelExamples tokenizes the columns and takes candidates per column from
 * labelTokenizedColumn and labelColumnWithComplexType, then merges and sorts them, optionally
 * passes them to the meta-labeler, and stores them. findMatchingPatterns splits one example into
 * consecutive pattern matches and memoizes the results by token position in
 * _cachedPatternsOfCurrentExample.
 */
package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.ComplexType;
import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.learner.PatternNode;
import edu.calvevio.semanticMapper.learner.PatternObject;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ComplexTypeSemanticLabeler extends SimpleTypesSemanticLabeler {

	/**
	 * Order matters: labelColumnWithComplexType keeps one score per entry at the same index. The
	 * map below holds the same objects, keyed by name.
	 */
	protected ArrayList<ComplexType> _complexTypes;
	protected HashMap<String, ComplexType> _complexTypesMap;
	/**
	 * Maps a token start index in the current example to every sequence of simple-type matches
	 * that covers the tokens from there to the end. It is valid for one example only and is
	 * cleared when the example text changes.
	 */
	protected HashMap<Integer, List<ArrayList<TypeRank>>> _cachedPatternsOfCurrentExample = new HashMap<Integer, List<ArrayList<TypeRank>>>();

	public final static boolean _debug = false;
	/**
	 * Hides the inherited static of the same name, so code in this class reads this field; setting
	 * SimpleTypesSemanticLabeler._USE_META_LABELER leaves it unchanged.
	 */
	public static boolean _USE_META_LABELER = true;
	/**
	 * Caps how many non-null examples per column feed the complex-type scores;
	 * labelTokenizedColumn has no such cap.
	 */
	protected final static int _MAX_NUM_ROWS = 500;
	public static PrintStream _log = System.out;
	private int _columnNum = 0;
	/**
	 * Reset for each column in labelColumnWithComplexType, where it is the divisor for
	 * normalization.
	 */
	private int _numNotNullExamples = 0;
	protected MetaLabeler _metaLabeler = new MetaLabeler();

	@Override
	public void initialize(InputStream modelInput, int numTopPredictions) throws IOException, InvalidDataTypeException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(modelInput));
		// The parent reads from this same reader, and readComplexTypeProbabilities continues from
		// wherever the parent stopped.
		super.initialize(reader, numTopPredictions);
		
		this._complexTypes = new ArrayList<ComplexType>();
		_complexTypesMap = new HashMap<String, ComplexType>();
		readComplexTypeProbabilities(reader);
	}

	@Override
	public int labelExamples(List<? extends List<String>> examples) {
		// The first row sets the column count, so examples must not be empty.
		int numColumns = examples.get(0).size();

		ArrayList<LabelScore[]> columnLabels = new ArrayList<LabelScore[]>(
				numColumns);
		// Assign the semantic labels to each column separately
		List<? extends List<? extends List<StalkerToken>>> columns = getTokenizedColumns(
				examples, numColumns);
		for (int i = 0; i < numColumns; i++) {
			List<? extends List<StalkerToken>> column = columns.get(i);


			// First, label the column with atomic strings
			List<LabelScore> patterns = labelTokenizedColumn(column);
			
			// Next, label column with complex type
			List<LabelScore> topComplexPatterns = labelColumnWithComplexType(column);	
							
			// Simple and complex candidates compete in one list ordered by the LabelScore
			// comparator.
			patterns.addAll(topComplexPatterns);
			Collections.sort(patterns, new LabelScore());

			// Copy the labels into an array
			LabelScore[] arrPatterns = new LabelScore[patterns.size()];
			for(int k=0; k<patterns.size(); k++) {
				arrPatterns[k]=patterns.get(k);
			}
			columnLabels.add(arrPatterns);
		}

		// Sort the column labels based on scores
		ArrayList<LabelScore[]> newColumnLabels = sortColumnLabels(columnLabels, false);

		// Applying meta-labeler if enabled
		if(_USE_META_LABELER)
			_metaLabeler.applyMetaLabeling(newColumnLabels);

		storeColumnLabels(numColumns,newColumnLabels);

		
		//for debugging 
		System.out.println("Final Labeling Results::");
		for (int i = 0; i < numColumns; i++) {			
			ILabelScore[] labels = getColumnLabels(i);
			System.out.print("Column "+(i+1)+": ");		
			if(labels!=null && labels.length>0) {
				for(int j=0; j<labels.length; j++) {
					System.out.print(labels[j].getLabelName()+" "+labels[j].getScore()+", ");					
				}
			} else {
				System.out.print("null");
			}
			System.out.println();		
		}
		return numColumns;
	}

	/**
	 * Scores every complex type against one column. For each non-null example, up to _MAX_NUM_ROWS
	 * of them, it takes the best score that any match sequence gives a type, adds it to that
	 * type's total and counts the example once as a match. Totals are then normalized by the
	 * non-null count, and the sorted list is cut at the first score below 0.7.
	 */
	private List<LabelScore> labelColumnWithComplexType(List<? extends List<StalkerToken>> column) {
		_columnNum++;		

		ArrayList<LabelScore> patternScores = new ArrayList<LabelScore>(_complexTypes.size());
		for (int i = 0; i < _complexTypes.size(); i++) {
			patternScores.add(new LabelScore(_complexTypes.get(i), 0.0f, 0));
		}
		_numNotNullExamples = 0;
		// Check each example for matching patterns.
		List<StalkerToken> prevExample = new ArrayList<StalkerToken>();

		for (List<StalkerToken> example : column) {			
			if (isNullExample(example)) {
				continue;
			}
			_numNotNullExamples++;
			if(_numNotNullExamples>_MAX_NUM_ROWS) break;
			List<ArrayList<TypeRank>> listPatterns = null;
			// Consecutive examples with the same token text reuse the sequences cached at index 0
			// by the previous call. Any other example clears the cache, so positions from the old
			// example cannot leak in.
			if (!prevExample.toString().equals(example.toString())) {
				_cachedPatternsOfCurrentExample.clear();
				listPatterns = findMatchingPatterns(0, example);
			} else
				listPatterns = _cachedPatternsOfCurrentExample.get(0);
				
			float[] ctScores = new float[_complexTypes.size()];
			int[] ctNumMatches = new int[_complexTypes.size()];
			if (listPatterns != null) {
				for (ArrayList<TypeRank> matchRanks : listPatterns) {
					// When a name occurs twice in one sequence, the later rank overwrites the
					// earlier one in this map.
					HashMap<String, Float> simpleTypes = new HashMap<String, Float>();
					for (int i = 0; i < matchRanks.size(); i++) {
						simpleTypes.put(matchRanks.get(i)._name,matchRanks.get(i)._rank);
					}						
					for (int i = 0; i < _complexTypes.size(); i++) {
						ComplexType complexType = _complexTypes.get(i);
						// Compute the score for each complex type from the current pattern match
						float score = complexType.computeScore(simpleTypes);
						// Save the maximum score for each complex type on
						// current example						
						ctScores[i] = Math.max(ctScores[i], score);
						// A flag, not a count: an example adds at most one match to a type,
						// however many sequences fit it.
						if(score>0) ctNumMatches[i] = 1;
					}					
				}
				
				// Now update the scores for each pattern
				for (int i = 0; i < _complexTypes.size(); i++) {
					// Types whose best score on this example is zero get neither score nor a match
					// count.
					if(ctScores[i]!=0.0f) {
						LabelScore pScore = patternScores.get(i);
						pScore.addToScore(ctScores[i]);
						if(ctNumMatches[i]>0)
							pScore.incrementMatches();					
					}
				}
			}
			prevExample = example;
		}
		normalizePatternScores(patternScores, _numNotNullExamples);

		Collections.sort(patternScores, new LabelScore());
		ArrayList<LabelScore> topMatches = new ArrayList<LabelScore>();
		for (int i = 0; i < patternScores.size(); i++) {
			LabelScore patternScore = patternScores.get(i);
			float score = patternScore.getScore();
			if (score < 0.7)
				break;
			topMatches.add(patternScore);
		}

		return topMatches;
	}
	
	
	/**
	 * Only these seven single-character tokens count as punctuation; null does not.
	 */
	private boolean isPunctuation(String str) {
		if(str!=null && 
			(str.equals(" ") || str.equals(",") || 
				str.equals("/") || str.equals(":") || str.equals("-") ||
				str.equals("(") || str.equals(")")))
			return true;
		return false;
	}
	
	/**
	 * Rejects any sequence that repeats a simple-type name. Otherwise it returns true as soon as
	 * one complex type reports that it contains most of the names, and false when no complex types
	 * are loaded.
	 */
	private boolean existsComplexTypeWithMostFields(ArrayList<TypeRank> fields){
		ArrayList<String> names = new ArrayList<String>();
		for(TypeRank r: fields){
			if(names.contains(r._name))
				return false;
			names.add(r._name);
		}
		for(ComplexType candidate: _complexTypes){
			if(candidate.containsMostSimpleTypes(names))
				return true;
		}		
		return false;
	}
	
	/**
	 * Returns every way to read the tokens from startIndex to the end as consecutive pattern
	 * matches, each a list of TypeRank holding the pattern's type name and score. Leading
	 * punctuation is skipped. A pattern counts when some starting node matches and its weighted
	 * score is at least 0.3. If the pattern stops early at end, its match is prepended to each
	 * continuation found from there. If it has no continuation or reaches the end, it stands
	 * alone. Example: tokens A , B, where P stops after A and Q covers B, give [[P, Q]] when some
	 * complex type accepts P and Q.
	 */
	private List<ArrayList<TypeRank>>  
		findMatchingPatterns(int startIndex, List<StalkerToken> example) {
		
		ArrayList<ArrayList<TypeRank>> finalMatches = new ArrayList<ArrayList<TypeRank>>();
		int numPuncs = 0;
		
		// At the example's end nothing is left to match; the empty result is cached and returned,
		// so a caller whose pattern ended exactly here keeps its single-element match.
		if (startIndex != example.size()) {
			List<StalkerToken> subExample = new ArrayList<StalkerToken>();

			// get rid of punctuations from the beginning of the instance
			int j;
			for (j = startIndex; j < example.size(); j++) {
				StalkerToken token = example.get(j);
				if (!isPunctuation(token.getText()))
					break;
				numPuncs++;
			}
			for (; j < example.size(); j++) {
				subExample.add(example.get(j));
			}

			// if all tokens left are punctuations
			if (subExample.size() == 0) {
				// Only punctuation remains, so every position from startIndex through the last
				// token maps to an empty result.
				_cachedPatternsOfCurrentExample.put(startIndex, finalMatches);
				for (int i = 0; i < numPuncs; i++)
					_cachedPatternsOfCurrentExample.put(startIndex + i, finalMatches);
				return finalMatches;
			}

			// From here on, startIndex is the absolute position of subExample's first token, so
			// end + startIndex maps a subExample offset back into example.
			startIndex += numPuncs;

			for (PatternObject pattern : _patterns) {
				int end = 0;
				int weightedNumMatches = 0;
				double score = 0;
				for (LinkedList<PatternNode> patternNode : pattern.getStartingPatterns()) {
					int ret = checkIfPatternNodeMatches(subExample, patternNode);

					if (ret != -1) {
						int weight = PatternObject.weigh(patternNode);
						weightedNumMatches += weight;
						// The farthest end over all matching starting nodes decides where the
						// continuation starts; each node's score covers the prefix up to the
						// farthest end seen so far.
						end = Math.max(ret, end);

						if (end != 0) {
							score += weight * scoreMatch(subExample.subList(0, end), pattern);
						} else
							score += weight * scoreMatch(subExample, pattern);
					}
				}

				// if we found a related pattern
				if (weightedNumMatches != 0 && score >= 0.3) {
					if (end != 0) {
						List<ArrayList<TypeRank>> otherMatches = _cachedPatternsOfCurrentExample
								.get(end + startIndex);
						// Positions already computed for this example come from the cache, so
						// shared suffixes are searched only once.
						if (otherMatches == null)
							otherMatches = findMatchingPatterns(end + startIndex, example);
						if (otherMatches.size() != 0) {
							for (int i = 0; i < otherMatches.size(); i++) {
								ArrayList<TypeRank> match = new ArrayList<TypeRank>();
								match.add(new TypeRank(pattern.getDataTypeName(), (float) score));
								match.addAll(otherMatches.get(i));
								// Combined sequences survive only if some complex type could be
								// built from them; a pattern whose continuations are all rejected
								// adds nothing.
								if(existsComplexTypeWithMostFields(match))
									finalMatches.add(match);
								else
									match.clear();
							}
						} else {
							ArrayList<TypeRank> match = new ArrayList<TypeRank>();
							match.add(new TypeRank(pattern.getDataTypeName(), (float) score));
							finalMatches.add(match);
						}
					} else {
						ArrayList<TypeRank> match = new ArrayList<TypeRank>();
						match.add(new TypeRank(pattern.getDataTypeName(), (float) score));
						finalMatches.add(match);
					}
				}
			}
		}

		// Also cached under each skipped punctuation position before startIndex, so a lookup that
		// lands on that punctuation gets the same result.
		_cachedPatternsOfCurrentExample.put(startIndex, finalMatches);
		for (int i = 1; i <= numPuncs; i++)
			_cachedPatternsOfCurrentExample.put(startIndex - i, finalMatches);
		return finalMatches;
	}
		
	/**
	 * Reads the block between a line starting with "Section: ComplexTypes" and the next "End
	 * Section". A "CT-" line opens a new complex type, named by the text before its first space,
	 * with the instance count between the first parentheses. "{", "<source:" and tab-indented
	 * lines add to the open type, so they must follow a CT- line. Lines starting with ";" match
	 * none of these prefixes and are skipped.
	 */
	private void readComplexTypeProbabilities(BufferedReader input) throws IOException, InvalidDataTypeException {
		String aLine = null;
		ComplexType currentCT = null;
		boolean sectionStarted = false;
		while ((aLine = input.readLine()) != null) {
			if (!aLine.startsWith(";")) {
				if (aLine.startsWith("Section: ComplexTypes")) {
					sectionStarted = true;
				} else if (aLine.startsWith("End Section") && sectionStarted) {
					break;
				}
			}
			if (sectionStarted && aLine.startsWith("CT-")) {
				// A complex type is stored only when the next one starts or the loop ends.
				if(currentCT!=null) {
					_complexTypes.add(currentCT);
					_complexTypesMap.put(currentCT.getName(), currentCT);
				}
				// Parse and store new complex type
				String name = aLine.substring(0, aLine.indexOf(" "));
				currentCT = new ComplexType(name, false);

				// Get the number of instances for this complex type
				String numInstances = aLine.substring(aLine.indexOf("(")+1, aLine.indexOf(")"));				
				currentCT.setNumberOfInstances(Integer.parseInt(numInstances));
			} else if (sectionStarted && aLine.startsWith("{")) {
				currentCT.parseCooccuranceProbabilities(aLine);
			} else if (sectionStarted && aLine.startsWith("<source:")) {
				currentCT.parseDomainString(aLine);
			} else if (sectionStarted && aLine.startsWith("\t")) {
				// A simple-type line holds a name, a flag word and a probability ending at "(".
				// For example, "A abstract 0.5(x)\t(B C)" gives abstract type A with probability
				// 0.5 and concrete types B and C. Any flag word other than abstract, in any case,
				// means not abstract. A line without two spaces and that "(" makes substring
				// throw.
				aLine = aLine.trim();
				// Parse and store new simple type
				int spaceIdx = aLine.indexOf(" ");
				int nextSpaceIdx = aLine.indexOf(" ", spaceIdx + 1);
				String strSimpleType = aLine.substring(0, spaceIdx);
				String strAbstract = aLine.substring(spaceIdx + 1, nextSpaceIdx);
				boolean isAbstract = false;
				if (strAbstract.equalsIgnoreCase("abstract"))
					isAbstract = true;
				SimpleType simpleType = new SimpleType(strSimpleType, isAbstract);
				// Get the probability
				int idxProbEnd = aLine.indexOf("(", nextSpaceIdx + 1);
				String prob = aLine.substring(nextSpaceIdx + 1, idxProbEnd);
				
				ArrayList<SimpleType> concreteTypes = new ArrayList<SimpleType>();
				// Parse concrete types for abstract simple types
				if (isAbstract) {
					int idxSTStart = aLine.indexOf("\t", idxProbEnd);
					String types = aLine.substring(aLine.indexOf("(", idxSTStart + 1) + 1,aLine.indexOf(")", idxSTStart + 1));
					// Empty pieces from repeated spaces are dropped.
					String[] arrTypes = types.split(" ");
					for (String ct : arrTypes) {
						ct = ct.trim();
						if (!ct.equals("")) {
							concreteTypes.add(new SimpleType(ct, false));
						}
					}
				}
				
				currentCT.addSimpleType(simpleType, concreteTypes);
				currentCT.setSimpleTypeProbability(strSimpleType, Float.parseFloat(prob));
			}
		}
		// Store the last complex type of the section
		if(currentCT!=null) {
			_complexTypes.add(currentCT);
			_complexTypesMap.put(currentCT.getName(), currentCT);
		}
	}

	/**
	 * Scores each simple-type pattern over all non-null examples, with no row cap. For each
	 * example, every matching starting node adds its weight times the prefix score minus one per
	 * unmatched trailing token, with a floor of 0.1, and the sum is truncated to int. A prefix
	 * score of 2.5 with one trailing token gives 1.5, added as 1; with four trailing tokens it
	 * gives 0.1, added as 0.
	 */
	@Override
	protected List<LabelScore> labelTokenizedColumn(
			List<? extends List<StalkerToken>> column) {

		// Search all the patterns.
		ArrayList<LabelScore> patternScores = new ArrayList<LabelScore>(_patterns.size());
		for(int i=0; i<_patterns.size(); i++) {
			patternScores.add(new LabelScore(_patterns.get(i).getDataType(), 0));
		}
		int numNotNullExamples = 0;

		// Check each example for matching patterns.
		for (List<StalkerToken> example : column) {
			if (isNullExample(example)) {
				continue;
			}
			numNotNullExamples++;

			for (int i = 0; i < _patterns.size(); i++) {
				PatternObject pattern = _patterns.get(i);
				LabelScore patternScore = patternScores.get(i);
				double score = 0.0;
				int weightedNumMatches = 0;

				for (LinkedList<PatternNode> patternNode : pattern.getStartingPatterns()) {
					int ret = checkIfPatternNodeMatches(example, patternNode);
					if (ret != -1) {
						int weight = PatternObject.weigh(patternNode);
						weightedNumMatches += weight;
						if (ret != 0) {
							// score the matched prefix, penalized by the number of unmatched tokens
							score += 
								weight * Math.max(0.1,
										scoreMatch(example.subList(0, ret), 
												pattern) - (example.size() - ret));
						} else
							score += weight * scoreMatch(example, pattern);
					}
				}

				// A pattern gains at most one match per example, whatever the number of matching
				// nodes.
				if (weightedNumMatches > 0) {
					patternScore.incrementMatches();
					patternScore.addToScore((int) score);
				}
			}
		}

		normalizePatternScores(patternScores, numNotNullExamples);

		Collections.sort(patternScores, new LabelScore());
		ArrayList<LabelScore> topMatches = new ArrayList<LabelScore>();		
		// Candidates are kept in sorted order until normalized score times match count drops below
		// 3.
		for(int i=0; i<patternScores.size(); i++) {
			LabelScore patternScore = patternScores.get(i);
			float score = patternScore.getScore();
			// multiplying by the number of matches.
			if (score * patternScore.getNumberOfMatches() < 3)
				break;

			topMatches.add(patternScore);
		}

		List<LabelScore> finalScores = new ArrayList<LabelScore>();
		float lastScore = -1;
		int numPredictions = _numTopPredictions;
		// With meta-labeling on, the cutoff doubles.
		if(_USE_META_LABELER) {
			numPredictions = 2*_numTopPredictions;
		}

		for (int i=0; i<topMatches.size(); i++) {
			LabelScore score = topMatches.get(i);			
			// Past the cutoff, candidates are still added while they tie the last kept score. With
			// a cutoff of 2 and scores 5, 4, 4, 3 in list order, the result is 5, 4, 4.
			if(i >= numPredictions) {
				if (score.getScore() < lastScore) {
					break;
				}
			}
			lastScore = score.getScore();
			finalScores.add(score);
		}
			
		return finalScores;
	}

}
