/*
 * Trains a libsvm C-SVC model with an RBF kernel from a sparse-format text file. train parses each
 * line into a label and an array of index/value nodes, packs them into prob, fills param and calls
 * svm.svm_train. The fields prob, param and model hold the last run that got past reading. An
 * IOException while reading prints the trace and returns before any field is reassigned.
 */
package statistics.rank;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

public class LIBSVM
{
	private svm_parameter param;
	private svm_problem prob;
	private svm_model model;
	
	public void train(String filename)
	{
		// Reads filename ("label index:value ...", one example a line) into prob, sets param to
		// svm-train's defaults and builds the model from them.
		Vector<Double> labels = new Vector<Double>();
		Vector<svm_node[]> examples = new Vector<svm_node[]>();
		int maxIndex = 0;
		try
		{
			BufferedReader freader = new BufferedReader(new FileReader(filename));
			String line;
			while((line=freader.readLine())!=null)
			{
				String[] parts = line.trim().split("\\s+");
				// Trimming and splitting a blank line yields one empty token, so blank lines are
				// skipped instead of being parsed as a label.
				if(parts[0].isEmpty()) continue;
				labels.add(Double.parseDouble(parts[0]));
				svm_node[] x = new svm_node[parts.length-1];
				for(int i=1; i<parts.length; i++)
				{
					String[] iv = parts[i].split(":");
					x[i-1] = new svm_node();
					x[i-1].index = Integer.parseInt(iv[0]);
					x[i-1].value = Double.parseDouble(iv[1]);
					// The largest feature index seen sets gamma below.
					maxIndex = Math.max(maxIndex, x[i-1].index);
				}
				examples.add(x);
			}
			freader.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		prob = new svm_problem();
		prob.l = labels.size();
		prob.y = new double[prob.l];
		prob.x = new svm_node[prob.l][];
		for(int i=0; i<prob.l; i++)
		{
			prob.y[i] = labels.get(i);
			prob.x[i] = examples.get(i);
		}
		
		param = new svm_parameter();
		param.svm_type = svm_parameter.C_SVC;
		param.kernel_type = svm_parameter.RBF;
		param.degree = 3;
		// gamma is one over the largest feature index, e.g. 0.05 when the highest index is 20, and
		// 0 when no line carries any feature.
		param.gamma = (maxIndex > 0) ? 1.0/maxIndex : 0;
		param.coef0 = 0;
		param.nu = 0.5;
		param.cache_size = 100;
		param.C = 1;
		param.eps = 1e-3;
		param.p = 0.1;
		param.shrinking = 1;
		param.probability = 0;
		param.nr_weight = 0;
		param.weight_label = new int[0];
		param.weight = new double[0];
		
		model = svm.svm_train(prob, param);
	}
}
