/*
 * Holds a two-layer network: numNode hidden neurons in layer2 and one output neuron in layer3. The
 * constructor only creates neurons, so init(nDimension) must run before any lw is read.
 */
package statistics.rank;

import java.util.ArrayList;
import java.util.Random;

class Network {
	int numNode;
	ArrayList<Neuron> layer2;
	Neuron layer3;
	
	public Network(int numNode) {
		this.numNode = numNode;
		layer2 = new ArrayList<Neuron>();
		layer3 = new Neuron();
		for(int i = 0; i < numNode; i++) {
			layer2.add(new Neuron());
		}
	}
	
	public void init(int nDimension) {
		// layer3: one weight per hidden node, plus bias
		layer3.lw = new double[numNode];
		Random rand = new Random();
		// The fixed seed makes every init produce identical weights, with output weights in
		// [-0.1,0.1) and hidden weights and biases in [-1,1).
		rand.setSeed(12345);
		for(int i = 0; i < numNode; i++)
		{
			double val = rand.nextDouble();
			layer3.lw[i] = -0.1 + val * 0.2;
		}
		layer3.b = -0.1 + rand.nextDouble() * 0.2;
		
		// layer2: one weight per input dimension, plus bias
		for(Neuron ne : layer2) {
			ne.lw = new double[nDimension];
			for (int j = 0; j < nDimension; j++) {
				ne.lw[j] = -1 + 2 * rand.nextDouble();
			}
			ne.b = -1 + 2 * rand.nextDouble();
		}
	}
	
}
