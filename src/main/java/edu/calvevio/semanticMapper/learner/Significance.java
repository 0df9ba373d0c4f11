package edu.calvevio.semanticMapper.learner;

/**
 * This object determines whether a token's frequency is statistically significant in the given sample.
 * All methods are static.
 *
 */
public class Significance {
	
	private static double P = 0.47047;
	private static double A_1 = 0.34802;
	private static double A_2 = -0.09587;
	private static double A_3 = 0.74785;
	
	//polynomial approximation of the error function for non-negative x
	private static double erf(double x)
	{	
		double t = 1.0 / (1.0 + P * x);
		double e=  Math.exp(-x*x);
		e=1.0 - (A_1 * t + A_2 * t * t + A_3 * t * t * t) * e;
		return e;
	}
	
	/**
	 * Gives the upper-tail normal probability. Folding the sign keeps the erf argument
	 * non-negative, and a zero sigma is nudged to avoid division by zero.
	 */
	private static double cumulativeProb(double mu, double sigma, double num_observed)
	{	if (sigma==0.0) sigma=0.00000001;
		double z = (num_observed-mu)/sigma;
		double f = 1;
		if (z<0) f = -1;
		return 0.5*(1.0-f*erf(f*z/Math.sqrt(2.0)));
	}
	
	private static double cumulative_prob2(int num_tries, double prob_class, int num_observed)
	{	// Use a normal approximation to the binomial distribution
		//This version does not evaluate the gamma function
	    
		double mu = num_tries*prob_class;
		// Uses the binomial spread sqrt(n*p*(1-p)). For example, 100 tries at p=0.1 gives mu 10
		// and sigma 3.
		double sigma = Math.sqrt(mu*(1.0-prob_class));
		return cumulativeProb(mu, sigma, num_observed);
	}
	
	/**
	 * Determines if a token's frequency is statistically significant based on binomial distribution
	 * @param num_tries Number of items in the sample
	 * @param num_observed Number of observed occurrences
	 * @param prob_class Proportion of this type to all types
	 * @param threshold Alpha value, the probability of wrong rejection
	 * @return true if the observed frequency is significant
	 */
	public static boolean isSignificant(int num_tries, int num_observed, double prob_class, double threshold)
	{	if (num_observed==num_tries) return true; //shortcut
		// Subtracts at least 1, or 1% of tries. For example, 50 of 200 becomes 48.
		num_observed = Math.max(0, num_observed-Math.max(1,(int)(num_tries*0.01)));
		//Math max is being used to make sure there is at least one less success than there are tries
		//so that Q_X does not wind up being 1.0.
		if (num_observed==0) return false;
		double Q_X = cumulative_prob2(num_tries, prob_class, num_observed);
		// Significant when the upper tail is below the alpha threshold.
		if (Q_X<threshold) return true;
		return false;
	}
	
}
