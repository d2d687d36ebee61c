/*
 * Computes exact fair-coin binomial probabilities in BigDecimal: binomial gives C(N,k)/2^N, and
 * binomialTest sums it for i from k to N. For example, N=2 and k=1 give 0.5 + 0.25 = 0.75.
 */
package statistics.common;

import java.math.BigDecimal;

public class BinomialTest {
	
	public static BigDecimal factorial(int N)
	{
		BigDecimal fa = new BigDecimal(1);
		
		for (int i=1; i<=N; i++){
			fa = fa.multiply(new BigDecimal(i));
		}
		return fa;
	}
	public static BigDecimal combination(int N, int k)
	{
		return factorial(N).divide(factorial(k)).divide(factorial(N-k));
	}
	
	public static BigDecimal binomial(int N,int k)
	{
		BigDecimal bN = factorial(N).divide(factorial(k)).divide(factorial(N-k));
		// 0.5 is exact in binary, so N halvings give exactly 2^-N.
		BigDecimal half = new BigDecimal(0.5);
		for (int i=1; i<=N; i++){
			bN = bN.multiply(half);
		}
		return bN;
	}
	
	public static BigDecimal binomialTest(int N, int k)
	{
		BigDecimal ret = new BigDecimal(0);
		for (int i=k; i<=N; i++){
			ret = ret.add(binomial(N,i));
		}
		return ret;
	}
}
