package statistics.rank;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_parameter;
import libsvm.svm_problem;

public class LIBSVM
{
	private svm_parameter param;
	private svm_problem prob;
	private svm_model model;
	
	public void train(String filename)
	{
		// Builds the model from the prob and param fields, not from filename.
		model = svm.svm_train(prob, param);
	}
}
