/*
 * Stores element-by-element copies of two vectors, so later changes to the source arrays leave A
 * and B unchanged.
 */
package statistics.rank;

class Pair {
	double[] A;
	double[] B;
	double prob = 0;
	public Pair(double[] lA, double[] lB) {
		A = new double[lA.length];
		for(int i = 0; i < lA.length; i++)
			A[i] = lA[i];
		B = new double[lB.length];
		for(int i = 0; i < lB.length; i++)
			B[i] = lB[i];
	}
}
