/*
 * Trains a two-layer neural scorer with the pairwise RankNet loss, and scores single feature
 * vectors with the trained net. Column 0 of each row is the label, and features start at index 1.
 * train reads the grouped rows and scales each feature by its largest absolute training value. It
 * then pairs rows within each group and runs repeated forward and backward passes over every pair.
 * forwardProp fills shared instance arrays that updateWeight reads, so forwardProp must run on the
 * same pair just before each update.
 */
package statistics.rank;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Implementation of RankNet model.
 */
public class RankNet {
	/**
	 * Per-feature scaling divisors set by normalizeData; rankingScore and normalizeVector need
	 * train to have run first.
	 */
	private double[] m_maxValues = null;

	private int NUM_ITERATION = 200;
	private double LEARNING_RATE = 0.0001;
	/**
	 * Static and public; the backpropagation arrays below take their size from it when the object
	 * is built.
	 */
	public static int NUM_HIDDEN_NODES = 10;
	Network m_net = null;

	public RankNet() {
		m_net = new Network(NUM_HIDDEN_NODES);
	}

	// global variables for backpropagation
	double[] layer2Local1 = new double[NUM_HIDDEN_NODES]; // the local values
	double[] layer2Local2 = new double[NUM_HIDDEN_NODES]; // of each node
	/**
	 * Logistic outputs of each hidden node for x1 and x2, left by forwardProp for updateWeight.
	 */
	double[] layer2g1 = new double[NUM_HIDDEN_NODES];
	double[] layer2g2 = new double[NUM_HIDDEN_NODES];

	/**
	 * Output-layer pre-activations and activations for the two rows of the current pair.
	 */
	double layer3Local1, layer3Local2;
	double layer3g1, layer3g2;
	double[] w32Dev = new double[NUM_HIDDEN_NODES];
	double[] b2Dev = new double[NUM_HIDDEN_NODES];

	public void train(String trainFile, String fDevelop) {
		List<List<double[]>> trainData = readData(trainFile);
		normalizeData(trainData);
		List<List<double[]>> developData = null;
		if (fDevelop == null || fDevelop.isEmpty())
			developData = trainData;
		else {
			// Development rows are scaled with the training maxima, not their own.
			developData = readData(fDevelop);
			for (int i = 0; i < developData.size(); i++)
				for (int j = 0; j < developData.get(i).size(); j++)
					normalizeVector(developData.get(i).get(j));
		}

		// Input width is the row length minus the label column, read from the first row of the
		// first group, so an empty training file fails here.
		m_net.init(trainData.get(0).get(0).length - 1);
		ArrayList<Pair> lPairs = getPairedSamples(trainData);
		trainModel(lPairs);
	}

	/**
	 * Rows with label > 0 are relevant and the others irrelevant. Each relevant/irrelevant pair in
	 * a group gives two samples, (rel, irrel) with target 1 and the reverse with target 0. For
	 * example, 2 relevant and 3 irrelevant rows give 12 samples, and a group lacking either kind
	 * gives none.
	 */
	private ArrayList<Pair> getPairedSamples(List<List<double[]>> dataSet) {
		ArrayList<Pair> results = new ArrayList<Pair>();
		for (int i = 0; i < dataSet.size(); i++) {
			List<double[]> alist = dataSet.get(i);
			ArrayList<double[]> rel = new ArrayList<double[]>();
			ArrayList<double[]> irrel = new ArrayList<double[]>();
			for (int j = 0; j < alist.size(); j++)
				if (alist.get(j)[0] > 0)
					rel.add(alist.get(j));
				else
					irrel.add(alist.get(j));
			for (int m = 0; m < rel.size(); m++)
				for (int n = 0; n < irrel.size(); n++) {
					Pair P = new Pair(rel.get(m), irrel.get(n));
					P.prob = 1;
					results.add(P);
					Pair N = new Pair(irrel.get(n), rel.get(m));
					N.prob = 0;
					results.add(N);
				}
		}
		return results;
	}

	/**
	 * Read training and testing data.
	 * 
	 * @param file
	 * @return
	 */
	private List<List<double[]>> readData(String file) {
		List<List<double[]>> trainData = new ArrayList<List<double[]>>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			List<double[]> x = null;
			// Lines starting with '@' or '%%' are skipped, and a line starting with a single '%'
			// closes the current group and opens a new one. A data row before the first such line
			// has no group to join and fails.
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty())
					continue;
				if (line.charAt(0) == '@')
					continue;
				if (line.length() >= 2 && line.substring(0, 2).equals("%%"))
					continue;
				if (line.charAt(0) == '%') {
					if (x != null)
						trainData.add(x);
					x = new ArrayList<double[]>();
					continue;
				}
				String[] feature = line.trim().split(",");
				double[] features = new double[feature.length];
				for (int j = 0; j < features.length; j++)
					features[j] = Double.parseDouble(feature[j]);
				x.add(features);
			}
			// Only the last group is dropped when empty; earlier empty groups are kept.
			if (x != null && x.size() > 0)
				trainData.add(x);
		} catch (IOException e) {
			// A file that cannot be read stops training, as a malformed number does.
			throw new UncheckedIOException(e);
		}
		return trainData;
	}

	/**
	 * Update the network weights using back-propagation.
	 * 
	 * @param x1
	 * @param x2
	 * @param Eta
	 * @param targetProb
	 *            {P_ij} posterior probability of example x1 ranked above x2
	 */
	private void updateWeight(double[] x1, double[] x2, double Eta,
			double targetProb) {
		// This is the gradient of pairwise cross-entropy with respect to the output difference.
		// With target 1 and equal outputs, logistic(0)=0.5, so f_dev=-0.5 and the update raises
		// x1's score.
		double f_dev = -targetProb + logistic(layer3g1 - layer3g2);

		double layer3Delta1 = f_dev * logisticDev(layer3Local1);
		double layer3Delta2 = f_dev * logisticDev(layer3Local2);

		double b3Dev = layer3Delta1 - layer3Delta2;
		for (int n = 0; n < NUM_HIDDEN_NODES; n++) {
			w32Dev[n] = layer3Delta1 * layer2g1[n] - layer3Delta2
					* layer2g2[n];
		}

		// All gradients are computed before any weight changes, so the hidden deltas use the
		// output weights from before this update.
		ArrayList<double[]> w21Dev = new ArrayList<double[]>();
		for (int m = 0; m < NUM_HIDDEN_NODES; m++) {

			double layer2Delta1 = layer3Delta1 * m_net.layer3.lw[m]
					* logisticDev(layer2Local1[m]);
			double layer2Delta2 = layer3Delta2 * m_net.layer3.lw[m]
					* logisticDev(layer2Local2[m]);

			b2Dev[m] = layer2Delta1 - layer2Delta2;
			// Gradient entry i pairs with feature i+1, skipping the label column.
			double[] w = new double[x1.length - 1];
			for (int i = 0; i < w.length; i++)
				w[i] = layer2Delta1 * x1[i + 1] - layer2Delta2 * x2[i + 1];
			w21Dev.add(w);
		}

		// weight updates
		m_net.layer3.b -= Eta * b3Dev;
		for (int n = 0; n < NUM_HIDDEN_NODES; n++)
			m_net.layer3.lw[n] -= Eta * w32Dev[n];
		for (int m = 0; m < NUM_HIDDEN_NODES; m++) {
			Neuron ne = m_net.layer2.get(m);
			ne.b -= Eta * b2Dev[m];
			double[] w = w21Dev.get(m);
			for (int i = 0; i < w.length; i++)
				ne.lw[i] -= Eta * w[i];
		}
	}

	/**
	 * Forward propagation.
	 * 
	 * @param x1
	 * @param x2
	 */
	private void forwardProp(double[] x1, double[] x2) {
		// compute outputs for layer 2
		for (int i = 0; i < m_net.numNode; i++) {
			Neuron ne = m_net.layer2.get(i);
			layer2Local1[i] = innerProduct(ne.lw, x1) + ne.b;
			layer2Local2[i] = innerProduct(ne.lw, x2) + ne.b;
			layer2g1[i] = logistic(layer2Local1[i]);
			layer2g2[i] = logistic(layer2Local2[i]);
		}
		// compute output for layer 3
		layer3Local1 = layer3Local2 = 0;
		for (int i = 0; i < m_net.numNode; i++) {
			layer3Local1 += layer2g1[i] * m_net.layer3.lw[i];
			layer3Local2 += layer2g2[i] * m_net.layer3.lw[i];
		}
		layer3Local1 += m_net.layer3.b;
		layer3Local2 += m_net.layer3.b;

		// compute output layer
		layer3g1 = logistic(layer3Local1);
		layer3g2 = logistic(layer3Local2);
	}

	/**
	 * Logistic with slope 4, so logistic(0)=0.5 and logistic(0.25)=e/(1+e)≈0.731.
	 */
	private double logistic(double x) {
		double a = 4;
		double exp = Math.exp(a * x);
		return exp / (1 + exp);
	}

	/**
	 * The derivative is 4·s·(1−s), which peaks at 1 when x=0.
	 */
	private double logisticDev(double x) {
		double a = 4;
		double val = logistic(x);
		return a * val * (1 - val);
	}

	/**
	 * Predict the ranking score of given feature vector.
	 * 
	 * @param x1
	 * @return
	 */
	public double rankingScore(double[] x1) {
		// Scales the caller's array in place, so scoring the same array twice scales it twice. It
		// uses local arrays, so the shared training state is untouched.
		normalizeVector(x1);
		double[] _layer2Local1 = new double[m_net.numNode];
		double[] _layer2g1 = new double[m_net.numNode];
		// compute outputs for layer 2
		for (int i = 0; i < m_net.numNode; i++) {
			Neuron ne = m_net.layer2.get(i);
			_layer2Local1[i] = innerProduct(ne.lw, x1) + ne.b;
			_layer2g1[i] = logistic(_layer2Local1[i]);
		}
		// compute output for layer 3
		double score = 0;
		for (int i = 0; i < m_net.numNode; i++)
			score += _layer2g1[i] * m_net.layer3.lw[i];
		score += m_net.layer3.b;
		// compute output layer
		score = logistic(score);
		return score;
	}

	/**
	 * Computes the inner product of w[] and x[],x[0] is not used.
	 * 
	 * @param w
	 * @param x
	 * @return
	 */
	private double innerProduct(double[] w, double[] x) {
		// The loop runs to w.length, so x needs w.length+1 entries.
		double ret = 0;
		for (int i = 0; i < w.length; i++)
			ret += w[i] * x[i + 1];
		return ret;
	}

	private void trainModel(ArrayList<Pair> dataSet) {
		int iter = 0;
		double prec = 0.0;
		// With no pairs, prec becomes 0/0, which is NaN.
		double nPair = dataSet.size(); // number of pairs that should be
										// correct
		System.out.println("total pairs to be trained: " + nPair);
		while (iter++ < NUM_ITERATION) {
			double nCorrectPair = 0;
			for (int i = 0; i < dataSet.size(); i++) {
				Pair sample = dataSet.get(i);
				double[] x1 = sample.A;
				double[] x2 = sample.B;
				forwardProp(x1, x2);
				updateWeight(x1, x2, LEARNING_RATE, sample.prob);

				// Accuracy uses outputs from before this pair's update, and tied outputs count as
				// wrong.
				if (sample.prob > 0.5 && layer3g1 > layer3g2)
					nCorrectPair++;
				else if (sample.prob < 0.5 && layer3g1 < layer3g2)
					nCorrectPair++;
			}
			prec = nCorrectPair / nPair;
			if (iter % 10 == 0) {
				System.out.printf("iteration = %d, correct pair = %.6f\n", iter,
						prec);
			}
			// With 200 iterations this writes two snapshots. If ./train is missing, writeNetwork
			// only prints the error and training goes on.
			if (iter % 100 == 0) {
				// write the weights along the training process
				writeNetwork("./train/nn_iter" + (iter) + ".txt");
			}
		}
	}

	/**
	 * The file holds the output bias, a tab-separated line of output weights, and then, for each
	 * hidden node, a bias line and a line of index:weight tokens.
	 */
	public void writeNetwork(String filename) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(filename));
			out.printf("%.6f\n", m_net.layer3.b);
			for (int i = 0; i < NUM_HIDDEN_NODES; i++) {
				out.printf("%.6f\t", m_net.layer3.lw[i]);
			}
			out.println();
			for (int i = 0; i < NUM_HIDDEN_NODES; i++) {
				Neuron ne = m_net.layer2.get(i);
				out.printf("%.6f\n", ne.b);
				for (int j = 0; j < ne.lw.length; j++)
					out.printf("%s:%.6f\t", j, ne.lw[j]);
				out.println();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read previous network weights from 'filename'.
	 * 
	 * @param filename
	 * @return
	 */
	public Network readNetwork(String filename, int numHidden) {
		// Reverses writeNetwork's layout and drops the text up to ':' in each hidden weight. On
		// any failure it prints the error and returns null. The result is returned, not stored in
		// m_net.
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			Network net = new Network(NUM_HIDDEN_NODES);
			String line = in.readLine();
			net.layer3.b = Double.parseDouble(line.trim());
			line = in.readLine().trim();
			String arr[] = line.split("\\t+");
			net.layer3.lw = new double[numHidden];
			for (int i = 0; i < numHidden; i++)
				net.layer3.lw[i] = Double.parseDouble(arr[i].trim());

			for (int i = 0; i < numHidden; i++) {
				Neuron ne = net.layer2.get(i);
				line = in.readLine().trim();
				ne.b = Double.parseDouble(line);
				line = in.readLine().trim();
				arr = line.split("\\t+");
				ne.lw = new double[arr.length];
				for (int n = 0; n < arr.length; n++) {
					int pos = arr[n].indexOf(':');
					String val = arr[n].substring(pos + 1);
					ne.lw[n] = Double.parseDouble(val);
				}
			}
			return net;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void normalizeData(List<List<double[]>> x) {
		// For example, a column holding -4 and 2 has a maximum of 4 and becomes -1 and 0.5.
		// Columns whose maximum is 0 are left as they are.
		m_maxValues = new double[x.get(0).get(0).length - 1];

		for (int i = 0; i < m_maxValues.length; i++)
			m_maxValues[i] = 0;
		for (int i = 0; i < x.size(); i++)
			for (int j = 0; j < x.get(i).size(); j++)
				for (int k = 0; k < m_maxValues.length; k++)
					if (m_maxValues[k] < Math.abs(x.get(i).get(j)[k + 1]))
						m_maxValues[k] = Math.abs(x.get(i).get(j)[k + 1]);
		for (int i = 0; i < x.size(); i++)
			for (int j = 0; j < x.get(i).size(); j++)
				for (int k = 0; k < m_maxValues.length; k++)
					if (m_maxValues[k] != 0)
						x.get(i).get(j)[k + 1] /= m_maxValues[k];
		System.out.println("maximimal weights for normalizing features: "
				+ m_maxValues.length);
		for (int i = 0; i < m_maxValues.length; i++)
			System.out.println(m_maxValues[i]);
		System.out.println("#END");
	}

	/**
	 * Test values beyond the training range scale past ±1.
	 */
	private void normalizeVector(double[] x) {
		for (int i = 0; i < m_maxValues.length; i++)
			if (m_maxValues[i] != 0)
				x[i + 1] /= m_maxValues[i];
	}
}
