package statistics.rank;

import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

import statistics.TestFiles;

/** SVM training reads its file. */
public class LIBSVMTest {

	@Test
	public void trainsOnATwoClassFile() {
		String file = TestFiles.write("./tmp/svm.train",
				"1 1:0.9 2:0.8",
				"1 1:0.8 2:0.9",
				"-1 1:0.1 2:0.2",
				"-1 1:0.2 2:0.1");
		String out = TestFiles.stdout(() -> new LIBSVM().train(file));

		assertTrue(out, out.contains("optimization finished"));
		// support vectors come from the file's four examples
		assertTrue(out, Pattern.compile("Total nSV = [1-4]\\b").matcher(out).find());
	}
}
