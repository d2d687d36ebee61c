/*
 * Runs RankNet end to end on the GN feature files and checks that malformed or missing training
 * files raise exceptions. It also checks that a network written to a file reads back with the same
 * weights.
 */
package statistics.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;
import statistics.main.Experiment;

/** RankNet on feature files. */
public class RankNetTest {

	/** The example GN groups 40 times over: RankNet learns in small steps. */
	private String trainFile() {
		String gn = TestFiles.read("./GN/TrainData_50.txt");
		// Everything before the first group line, %101, is the header and is kept once.
		String header = gn.substring(0, gn.indexOf("%101"));
		StringBuilder groups = new StringBuilder();
		for (int i = 0; i < 40; i++)
			groups.append(gn.substring(gn.indexOf("%101")).replace("%1", "%" + i + "1"));
		return TestFiles.write("./tmp/ranknet.train", header + groups);
	}

	@Test
	public void trainsAndTestsOnFeatureFilesWithCheckpoints() {
		String train = trainFile();
		// Deleting the checkpoint first makes the later exists check prove that this run wrote it.
		TestFiles.delete("./train/nn_iter100.txt");
		String out = TestFiles.stdout(() -> {
			Vector<Double> correct = Experiment.trainTestRankNet(train, "./GN/TestData_50.txt", 2, "rn");
			assertEquals(2, correct.size());
		});
		assertTrue(out, out.contains("pmid=\t201\tanswer=\t2\tcorrect_predict=\t2\t_ranknet_\t4"));
		assertTrue(out, out.contains("precision=\t0.75\trecall=\t1.0\tmap=\t1.0"));
		assertTrue(new File("./train/nn_iter100.txt").exists());
		assertTrue(TestFiles.read("./logfiles/rn_top2_ranknet.log.txt").contains("precision=\t0.75"));
	}

	@Test
	public void unreadableTrainingFilesStopTraining() {
		String bad = TestFiles.write("./tmp/ranknet.bad", "@relation gn", "%1 1", "1,0.9,0.8", "0,0.1,0.2",
				"%2 1", "1,0.x,0.7", "0,0.2,0.1");
		// In the second group, 0.x is not a number.
		assertThrows(NumberFormatException.class, () -> new RankNet().train(bad, null));
		assertThrows(UncheckedIOException.class, () -> new RankNet().train("./tmp/no-such.train", null));
	}

	@Test
	public void networkFileGivesTheSameWeights() {
		TestFiles.makeFolders();
		RankNet rankNet = new RankNet();
		rankNet.train("./GN/TrainData_50.txt", null);
		rankNet.writeNetwork("./tmp/ranknet.txt");
		Network read = rankNet.readNetwork("./tmp/ranknet.txt", RankNet.NUM_HIDDEN_NODES);

		assertEquals(rankNet.m_net.layer3.b, read.layer3.b, 1e-6);
		for (int i = 0; i < RankNet.NUM_HIDDEN_NODES; i++) {
			assertEquals(rankNet.m_net.layer3.lw[i], read.layer3.lw[i], 1e-6);
			assertEquals(rankNet.m_net.layer2.get(i).b, read.layer2.get(i).b, 1e-6);
			// Each hidden node has one input weight per feature, and the training file gives two
			// features.
			assertEquals(2, read.layer2.get(i).lw.length);
			for (int j = 0; j < 2; j++)
				assertEquals(rankNet.m_net.layer2.get(i).lw[j], read.layer2.get(i).lw[j], 1e-6);
		}
	}
}
