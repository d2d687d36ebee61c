package statistics.rank;

import org.junit.Test;

import statistics.TestFiles;

/** Job 21: SVM training reads its file. */
public class LIBSVMTest {

	@Test
	public void trainsOnATwoClassFile() {
		String file = TestFiles.write("./tmp/svm.train",
				"1 1:0.9 2:0.8",
				"1 1:0.8 2:0.9",
				"-1 1:0.1 2:0.2",
				"-1 1:0.2 2:0.1");
		new LIBSVM().train(file);
	}
}
