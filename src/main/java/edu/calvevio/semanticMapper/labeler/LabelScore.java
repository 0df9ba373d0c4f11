/*
 * Holds one candidate label for a column: its data type, a running score and a match count. It
 * also serves as the comparator that orders candidates best-first.
 */
package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.DataType;

import java.util.Comparator;

public class LabelScore implements Comparator<LabelScore>,ILabelScore {
	private int _nMatches;
	private DataType _dataType;
	private float _score;
	
	public LabelScore(){
		_dataType = null;
		_score = 0f;
		_nMatches = 0;
	}
	/**
	 * The copy shares the same DataType object; only the score and the count are separate.
	 */
	public LabelScore copy(){
		return new LabelScore(_dataType,_score,_nMatches);
	}
	public LabelScore(DataType dataType,int score){
		_dataType = dataType;
		_score = score;
		_nMatches = 0;
	}
	public LabelScore(DataType dataType,float score,int numMatches){
		_dataType = dataType;
		_score = score;
		_nMatches = numMatches;
	}
	
	public void addToScore(float score){
		_score+=score;
	}
	
	/**
	 * Sorts by descending score, with ties going to more matches. Nulls go last. Equal scores and
	 * equal matches compare as equal.
	 */
	public int compare(LabelScore o1, LabelScore o2) 
	{
    
		if(o1 == null)return 1;
		if(o2 == null)return -1;
		
		// For example, scores 0.8 and 0.5 give a positive difference and return -1, so 0.8 sorts
		// first; with equal scores, 3 matches sorts before 1.
		float diff = o1._score - o2._score;
		
		if(diff < 0)return 1;
		if(diff == 0){
	    	int diff2 =o1.getNumberOfMatches() - o2.getNumberOfMatches();
	    	if(diff2 < 0)return 1;
	    	if(diff2 == 0)return 0;
	    	return -1;
		}		
		return -1;
    }
	
	public int getNumberOfMatches(){
		return _nMatches;
	}
	/**
	 * Requires a data type; the no-argument constructor leaves it null.
	 */
	public String getLabelName(){
		return _dataType.getName();
	}
	public float getScore(){
		return _score;
	}
	public void incrementMatches(){
		++_nMatches;
	}
	
	public void setNumberOfMatches(int numMatches){
		_nMatches = numMatches;
	}
	public void setScore(float score){
		_score = score;
	}
	
	public String toString(){
		return new StringBuilder("Label:").append(_dataType.getName()).append(" numMatches:").append(_nMatches).append(" score:").append(_score).append(" domain:").append(_dataType.getDomains().toString()).toString();
	}
	
	/**
	 * Turns a summed score into a per-example average; a zero or negative count leaves the score
	 * unchanged.
	 */
	public void normalize(int numExamples) {
		if (numExamples > 0)
			_score /= numExamples;
	}
	public DataType getDataType(){
		return _dataType;
	}
}
