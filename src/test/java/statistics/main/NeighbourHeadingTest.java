/*
 * Checks that the headings of an article's nearest neighbours, scored by summed similarity,
 * predict the article's own headings. Three fixtures write a neighbour collection, test articles
 * with their answer headings, and a score file of query, neighbour and similarity triples. Each
 * test rebuilds these fixtures under ./tmp. The first test ranks directly, and the second writes a
 * feature file of candidate headings. The third trains ListNet, logistic and RankNet rankers on
 * that file and ranks the same input with them.
 */
package statistics.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import statistics.TestFiles;
import statistics.common.DocumentSimilarity;
import statistics.common.FeatureExtractor;
import statistics.common.MeSHHeadings;

/** Ranking the headings of similar articles. */
public class NeighbourHeadingTest {

	/**
	 * Lines are id|t|title or id|m|headings separated by |, and the heading sets overlap so that
	 * several neighbours back the same heading.
	 */
	static String similar() {
		return TestFiles.write("./tmp/nb-similar.dat",
				"31|t|Heart failure in children", "31|m|Heart Diseases|Child|Heart Failure",
				"32|t|Heart valves", "32|m|Heart Diseases|Heart Valve Diseases",
				"33|t|Liver tumors", "33|m|Liver Neoplasms|Liver",
				"34|t|Lungs of children", "34|m|Child|Lung",
				"35|t|Liver and kidney", "35|m|Liver Neoplasms|Kidney");
	}

	/**
	 * Article 42's answer carries a *therapy suffix, yet the expected figures count Liver
	 * Neoplasms as correct, so the suffix does not take part in matching; 43 has no heading line.
	 */
	static String input() {
		return TestFiles.write("./tmp/nb-input.dat",
				"41|t|Heart disease of a child", "41|m|Heart Diseases|Child",
				"42|t|Liver cancer", "42|m|Liver Neoplasms*therapy|Neoplasms",
				"43|t|No headings");
	}

	/**
	 * The last line is not a score triple, and the expected results are reached from the triples
	 * before it alone.
	 */
	static String scores() {
		return TestFiles.write("./tmp/nb-scores.txt",
				"41 41 1.0", "41 31 0.9", "41 32 0.6", "41 34 0.5",
				"42 33 0.8", "42 35 0.3", "42 32 0.2", "not a score line");
	}

	@Test
	public void ranksTheHeadingsOfSimilarArticles() {
		String out = TestFiles.stdout(() -> {
			double[] correct = Experiment.testSimilarDocumentRanking(2, 4, DocumentSimilarity.ST_SIMILARITY,
					input(), similar(), scores());
			// 41: heart diseases 1.5, child 1.4; 42: liver neoplasms 1.1, liver 0.8
			assertArrayEquals(new double[] {2, 1}, correct, 0);
		});
		// There are four predictions over both articles and three are right (Heart Diseases,
		// Child, Liver Neoplasms), so precision is 3/4; the four answer headings also give a
		// recall of 3/4.
		assertTrue(out, out.contains("correct\t3.0\tprecision\t0.75\trecall\t0.75\tmap\t0.75"));
		// Coverage counts answers found anywhere among the four neighbours' headings: 41 finds
		// both of its answers and 42 lacks Neoplasms, so 3 of 4 are covered.
		assertTrue(out, out.contains("overall coverage with neighbors4 recall\t0.75"));
	}

	@Test
	public void featureFileHoldsNeighbourFrequencyAndSimilarity() {
		featureFile("./tmp/nb.features");
		String rows = TestFiles.read("./tmp/nb.features");
		assertTrue(rows, rows.startsWith("@relation mesh-heading-ranking\n@attribute class {1,0}\n"
				+ "@attribute neighborFreq real \n@attribute neighborSim real\n@data\n\n"));
		// Each article opens a group line of % plus its id, followed here by 2, the number of 41's
		// answer headings.
		assertTrue(rows, rows.contains("%41 2\n"));
		// Each row is class, the number of neighbours holding the heading, and their summed
		// similarity: Heart Diseases is in 31 and 32, so 0.9 + 0.6 = 1.5.
		assertTrue(rows, rows.contains("\n1,2.0,1.5\n"));	// heart diseases, an answer
		assertTrue(rows, rows.contains("\n0,1.0,0.5\n"));	// lung, not one
		assertTrue(rows, rows.contains("\n1,2.0,1.1\n"));	// liver neoplasms
		// Article 43 has no answer headings and gets no group.
		assertTrue(rows, !rows.contains("%43"));
	}

	private void featureFile(String name) {
		Experiment.generateFeatureFileWithSimilarMainHeading(4, similar(), input(), scores(), name,
				new FeatureExtractor(), TestFiles.mesh());
	}

	@Test
	public void trainedRankersRankNeighbourHeadingsOnTheFly() {
		featureFile("./tmp/nb.train");
		MeSHHeadings mesh = TestFiles.mesh();
		FeatureExtractor feaExt = new FeatureExtractor();
		String expected = "precision=\t0.75\trecall=\t0.75";

		// The rankers train on the feature file just built from this same input, and they are
		// expected to match the 0.75 of the direct ranking.
		String out = TestFiles.stdout(() -> Experiment.testListNet("./tmp/nb.train", null, input(), similar(), scores(),
				mesh, feaExt, 2, 4, "nbl"));
		assertTrue(out, out.contains(expected));
		assertTrue(TestFiles.read("./logfiles/testListNet_onTheFly_top2_nbl.log.txt").contains(expected));

		out = TestFiles.stdout(() -> Experiment.testLogistic("./tmp/nb.train", null, input(), similar(), scores(),
				mesh, feaExt, 2, 4, "nblr"));
		assertTrue(out, out.contains(expected));
		assertTrue(TestFiles.read("./logfiles/nblr.results").contains("###   ranked headings for doc:\t41"));

		// For RankNet only the finish message and the log lines for article 41 are checked, not
		// its precision.
		out = TestFiles.stdout(() -> Experiment.testRankNet("./tmp/nb.train", null, input(), similar(), scores(),
				mesh, feaExt, 2, 4, "nbr"));
		assertTrue(out, out.contains("finished RankNet on-the-fly testing!"));
		String log = TestFiles.read("./logfiles/testRankNet_onTheFly_top2_nbr.log.txt");
		assertTrue(log, log.contains("pmid=\t41\tanswer=\t2\tcorrect_predict=\t"));
		assertTrue(log, log.contains("ranks=\t4.0\tdocument=\t2"));
	}
}
