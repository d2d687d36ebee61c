/*
 * Checks Experiment.trainTestLogistic: it trains Weka logistic regression on one feature file,
 * ranks the samples of each group in another, and prints per-group and total scores. It refuses
 * test files whose header differs from the training file's.
 */
package statistics.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import statistics.TestFiles;

/** Weka's logistic regression on feature files. */
public class LogisticFeatureFileTest {

	/**
	 * The helper writes a four-line header and then the groups. Each group opens with "%id
	 * answers", followed by "class,f1" rows.
	 */
	private String file(String name, String... groups) {
		String[] lines = new String[4 + groups.length];
		lines[0] = "@relation lr";
		lines[1] = "@attribute class {1,0}";
		lines[2] = "@attribute f1 real";
		lines[3] = "@data";
		System.arraycopy(groups, 0, lines, 4, groups.length);
		return TestFiles.write("./tmp/" + name, lines);
	}

	@Test
	public void trainsAndRanksTheTestSamples() {
		String train = file("lr.train", "%1 2", "1,0.9", "0,0.1", "1,0.8", "0,0.2", "%2 1", "0,0.3", "1,0.7", "0,0.15");
		String test = file("lr.test", "%3 1", "0,0.2", "1,0.85", "0,0.1", "%4 2", "1,0.6", "0,0.05", "1,0.95");
		TestFiles.delete("./logfiles/top1lr_logistic.log.txt");
		// The top-1 cutoff means one prediction per group.
		String out = TestFiles.stdout(() -> Experiment.trainTestLogistic(train, test, 1, "lr"));

		assertTrue(out, out.contains("pmid=\t3\tanswer=\t1\tcorrect_predict=\t1\t_logistic_\t3\tAP=\t1.0"));
		// Group 4 has two answers but only one rank, so one is found.
		assertTrue(out, out.contains("pmid=\t4\tanswer=\t2\tcorrect_predict=\t1\t_logistic_\t3\tAP=\t1.0"));
		// Two hits in two ranks gives precision 1.0, and two of three answers gives recall 2/3.
		assertTrue(out, out.contains("precision=\t1.0\trecall=\t0.6666666666666666\tmap=\t1.0"));
		assertTrue(TestFiles.read("./logfiles/top1lr_logistic.log.txt").contains("precision=\t1.0"));
	}

	@Test
	public void refusesTestFilesWithAnotherHeader() {
		String train = file("lr.train2", "%1 1", "1,0.9", "0,0.1");
		// A different @relation line, without the attribute lines, makes the headers differ.
		String test = TestFiles.write("./tmp/lr.test2", "@relation other", "%3 1", "1,0.9");
		String out = TestFiles.stdout(() -> Experiment.trainTestLogistic(train, test, 1, "lr2"));
		assertTrue(out, out.contains("the header of the train/test files are inconsistent"));
	}
}
