package statistics.rank;

/**
 * data structure
 */
class Neuron {
	/**
	 * Network.init sizes lw to the input dimension for hidden nodes and to the node count for the
	 * output node.
	 */
	double[] lw;
	double b;
	double output;
}
