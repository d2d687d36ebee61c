package statistics.rank;

/**
 * PageRank over a weight matrix.
 */
public class GraphRank {
	
	/**
	 * The power method: row i of M holds the weights of the links from node i. Each row is
	 * normalized to sum 1 (a row with no weight links evenly to every node), then the scores are
	 * iterated until the change between two rounds is below tolerance. Returns one score per row.
	 */
	public double[] powerMethod(double[][] M, double damping, double tolerance) {
		int N = M.length;
		double[][] P = new double[N][N];
		for(int i = 0; i < N; i++) {
			double sum = 0;
			for(int j = 0; j < N; j++)
				sum += M[i][j];
			for(int j = 0; j < N; j++)
				P[i][j] = (sum > 0) ? M[i][j] / sum : 1.0 / N;
		}
		
		double[] pr = new double[N];
		for(int i = 0; i < N; i++)
			pr[i] = 1.0 / N;
		
		double change = tolerance + 1;
		while(change >= tolerance) {
			double[] next = new double[N];
			for(int j = 0; j < N; j++) {
				double v = 0;
				for(int i = 0; i < N; i++)
					v += pr[i] * P[i][j];
				next[j] = (1 - damping) / N + damping * v;
			}
			change = 0;
			for(int i = 0; i < N; i++)
				change += Math.abs(next[i] - pr[i]);
			pr = next;
		}
		return pr;
	}
}
