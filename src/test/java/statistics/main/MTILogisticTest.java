/*
 * Builds logistic-regression examples from MTI lists, trains a model and reranks the lists with
 * it, and checks the other MTI outputs: feature rows, per-type counts and the expanded signature
 * dictionary. Each test reads fresh Documents and a fresh MTIRanking from the shared fixtures.
 */
package statistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;
import statistics.common.Document;
import statistics.common.DocumentFileReader;
import statistics.common.FeatureExtractor;
import statistics.common.MTIRanking;

/** MTI logistic re-ranking and the MTI by-products. */
public class MTILogisticTest {

	/**
	 * "#" ends each term type kept: MH, HM, ET and CT.
	 */
	private static final String ALL_TYPES = "MH#HM#ET#CT#";

	private Vector<Document> docs() {
		return new DocumentFileReader().getDocumentVector(null, null, TestFiles.articles());
	}

	private MTIRanking mti() {
		MTIRanking rank = new MTIRanking();
		rank.readData(TestFiles.mti());
		return rank;
	}

	@Test
	public void examplesTrainALogisticModelThatReranksTheMTILists() {
		TestFiles.delete("./logfiles/normal_t11_rerank_mti_top3_logistic.log.txt");
		// The file name gets the pmid range appended, here "0-100".
		Experiment.saveLogisticRegressionExamples("./tmp/logistic.examples.", mti(), docs(), 0, 100);
		String examples = TestFiles.read("./tmp/logistic.examples.0-100");
		assertTrue(examples, examples.startsWith("@relation mti-reranking\n@attribute class {YES,NO}\n"));
		// Each row holds the label, the score and the "_"-joined location, type and source fields,
		// then how the item was found.
		assertTrue(examples, examples.contains("%21 3\nYES,900.0,TI_AB,MH,MM_RC,BY_METAMAP\n"));
		// Kidney comes after the "21|---" line and is not an answer.
		assertTrue(examples, examples.contains("NO,100.0,AB,MH,RC,BY_RULE\n"));
		assertTrue(examples, examples.contains("%22 2\n"));
		// 23 has no MTI list and gets no group.
		assertTrue(examples, !examples.contains("%23"));
		assertNotNull(Experiment.trainLRModel("./tmp/logistic.examples.0-100"));

		Experiment.testLogistic(1, 3, ALL_TYPES, "./tmp/logistic.examples.0-100", null, null,
				TestFiles.articles(), TestFiles.mti(), "t11");
		String log = TestFiles.read("./logfiles/normal_t11_rerank_mti_top3_logistic.log.txt");
		assertTrue(log, log.contains("pmid=\t21\tanswer=\t3\tcorrect_predict=\t3\t_mti_\t5"));
		assertTrue(log, log.contains("pmid=\t22\tanswer=\t2\tcorrect_predict=\t2\t_mti_\t5"));
		// 23 has no MTI list and is not counted
		assertTrue(log, !log.contains("pmid=\t23"));
		// 5 correct in 3 + 3 ranks gives 5 / 6, and all 5 answers are found.
		assertTrue(log, log.contains("precision=\t0.8333333333333334\trecall=\t1.0\tmap=\t1.0"));
	}

	@Test
	public void trainsFromTheMTIListsOfTheDocuments() {
		assertNotNull(Experiment.trainLRModel(ALL_TYPES, mti(), docs(), 0, 500, 0));
	}

	@Test
	public void newFeaturesSkipAnArticleWithoutMTI() {
		Experiment.testNewFeatures("./tmp/feat", docs(), mti(), new FeatureExtractor(), TestFiles.mesh(), 0, 3, "");
		String rows = TestFiles.read("./tmp/feat.0-3");
		assertTrue(rows, rows.startsWith("@relation mesh-heading-ranking\n@attribute class {1,0}\n@data\n\n%21"));
		// one row a heading that is an answer (all-zero rows are left out)
		assertTrue(rows, rows.contains("%21 3\n1\n1\n1\n%22 2\n1\n1\n"));
		assertTrue(rows, !rows.contains("%23"));
	}

	@Test
	public void statisticsCountCorrectItemsByType() {
		String out = TestFiles.stdout(() -> Experiment.getStatistics(null, null, TestFiles.articles(), TestFiles.mti()));
		// CT items found are Child and Humans for 21 and Humans for 22, which makes 3.
		assertTrue(out, out.contains("MH=\t2\tHM=\t0\tET=\t0\tCT=\t3"));
	}

	@Test
	public void expandedDictionaryHoldsSignatureTerms() {
		mti().generateExpandedMHDic("./tmp/MH-signature.dic");
		String dic = TestFiles.read("./tmp/MH-signature.dic");
		// The heading and its signature are lowercase and joined by "@", one per line.
		assertTrue(dic, dic.contains("heart diseases@heart disease\n"));
		assertTrue(dic, dic.contains("liver neoplasms@liver cancer\n"));
		// an item whose only signature is its own term has none
		assertEquals(dic, 2, dic.split("\n").length);
	}
}
