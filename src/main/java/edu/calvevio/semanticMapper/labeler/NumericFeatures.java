/*
 * Collects numeric features as doubles. computeNumericFeatures appends, in order, the mean and the
 * population standard deviation of the token count per cell in a column.
 */
package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.util.ArrayList;

public class NumericFeatures{
  
   //The list of features that will be used for prediction
   ArrayList<Double>  _features;
   
   public NumericFeatures(){
	   _features = new ArrayList<Double>();
   }
   
   /**
    * The copy gets its own list, so adding to it leaves this one unchanged.
    */
   public NumericFeatures copy(){
	   NumericFeatures n = new NumericFeatures();
	   n._features.addAll(_features);
	   return n;
   }
   
   public void add(double feature){
	   _features.add(feature);
   }
   
   public void computeNumericFeatures(ArrayList<ArrayList<StalkerToken>> column){
	    double meanTokens = 0;
		double sigmaTokens = 0;
		
		// For example, cells with 2 and 4 tokens give a mean of 3 and a deviation of 1; an empty
		// column divides by zero and yields NaN for both.
		int numEx = column.size();
		for(int i=0;i < numEx;++i){
			ArrayList<StalkerToken> doc = column.get(i);
			meanTokens += doc.size();
		}
		
		meanTokens/=numEx;
		
		for(int i=0;i < numEx;++i){
			ArrayList<StalkerToken> doc = column.get(i);
			sigmaTokens +=(doc.size() - meanTokens)*(doc.size()-meanTokens);
		}
		
		sigmaTokens/=numEx;
		sigmaTokens = Math.sqrt(sigmaTokens);
		
		_features.add(meanTokens);
		_features.add(sigmaTokens);
   }
   
   public int getNumberOfNumericFeatues()
   {
	   return _features.size();
   }
   public double getNumericFeature(int index)
   {
	   return _features.get(index);
   }
}
