/*
 * Read-only view of one predicted label: its name and score.
 */
package edu.calvevio.semanticMapper.labeler;

public interface ILabelScore{
	public String getLabelName();
	public float getScore();
}
