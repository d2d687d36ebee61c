/*
 * Runs Experiment.main end to end on the GN ListNet feature files and checks the printed
 * per-article scores, the totals and the files written in logfiles. A second test trains ListNet,
 * writes its model, reads it into a fresh instance and compares ranking scores, so the model file
 * must hold everything scoring needs.
 */
package statistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import statistics.TestFiles;
import statistics.rank.ListNet;

/** The start, ListNet on the example GN feature files. */
public class ExperimentStartTest {

	@Test
	public void mainTrainsAndTestsListNetOnTheGNFiles() {
		TestFiles.makeFolders();
		// The old log is removed so the assertions read this run's output only.
		TestFiles.delete("./logfiles/GN50_top2_listnet.log.txt");
		String out = TestFiles.stdout(() -> Experiment.main(new String[0]));

		// Article 201 has both answers in its top 2 and AP 1.0.
		assertTrue(out, out.contains("pmid=\t201\tanswer=\t2\tcorrect_predict=\t2\t_listNet_\t4\tAP=\t1.0"));
		assertTrue(out, out.contains("pmid=\t202\tanswer=\t1\tcorrect_predict=\t1\t_listNet_\t3\tAP=\t1.0"));
		// 3 hits in 2 + 2 ranks, all 3 answers found, each AP divided by its answer count
		assertTrue(out, out.contains("precision=\t0.75\trecall=\t1.0\tmap=\t1.0"));
		String log = TestFiles.read("./logfiles/GN50_top2_listnet.log.txt");
		assertTrue(log, log.contains("precision=\t0.75"));
		String ranked = TestFiles.read("./logfiles/GN50_top2_listnet.result");
		// The result file lists each group's ranked samples as score and vector.
		assertTrue(ranked, ranked.contains("Ranked samples for id (score <tab> vector): 201"));
	}

	@Test
	public void listNetModelFileGivesTheSameScores() {
		TestFiles.makeFolders();
		ListNet trained = new ListNet(0);
		// The training file is read from GN relative to the working folder.
		trained.train("./GN/TrainData_50.txt", null);
		trained.writeModelToFile("./tmp/listnet.model");
		ListNet read = new ListNet(0);
		read.readModelFromFile("./tmp/listnet.model");

		// The same vector must score identically before and after the model round trip.
		assertEquals(trained.rankingScore(new double[] {0, 0.9, 0.8}), read.rankingScore(new double[] {0, 0.9, 0.8}), 1e-12);
		// A higher-valued vector ranks above a lower one, so the learned weights are not all zero.
		assertTrue(read.rankingScore(new double[] {0, 0.9, 0.8}) > read.rankingScore(new double[] {0, 0.1, 0.2}));
	}
}
