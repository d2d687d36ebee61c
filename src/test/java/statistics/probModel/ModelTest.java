/*
 * Trains a translation model on a tiny parallel corpus and a language model on a two-line corpus,
 * then reads each one back from its model file. Probabilities are checked against hand-computed
 * values, and the second test also checks query likelihood and Okapi scores built on the language
 * model.
 */
package statistics.probModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import statistics.TestFiles;
import statistics.common.GlobalConfig;

/** The translation model, the language model and the retrieval scores. */
public class ModelTest {

	@Test
	public void translationModelLearnsTheSharedWord() {
		// Each id has an x line and a y line, and liver occurs on both sides of two pairs, so it
		// translates mostly to itself.
		String corpus = TestFiles.write("./tmp/tm.corpus",
				"1_x:liver tumor", "1_y:liver neoplasm",
				"2_x:liver cell", "2_y:liver",
				"3_x:tumor growth", "3_y:neoplasm");
		TranslationModel.trainTranslationModel(corpus, 5, 0, "./tmp/tm.model", "./tmp/tm");
		TranslationModel tm = new TranslationModel();
		tm.readModelFromFile("./tmp/tm.model");

		HashMap<String, Double> top = tm.getTopN_Prob("liver", 1, true);
		assertEquals(1, top.size());
		assertTrue(top.toString(), top.containsKey("liver"));
		assertTrue(tm.getTransProb("liver", "liver") > tm.getTransProb("liver", "neoplasm"));
		assertTrue(tm.getTopN_Prob("tumor", 1, true).containsKey("neoplasm"));
		// With false the lookup runs the other way, from the y-side word neoplasm back to the
		// x-side word tumor.
		assertTrue(tm.getTopN_Prob("neoplasm", 2, false).containsKey("tumor"));
		assertNull(tm.getTopN_Prob("kidney", 1, true));
		// P(t|s) sums to 1 over the targets of a source word
		assertEquals(1.0, tm.getTransProb("liver", "liver") + tm.getTransProb("liver", "neoplasm"), 1e-9);

		assertEquals(Math.log(tm.getTransProb("liver", "liver")), tm.docTransProb("liver", "liver"), 1e-12);
		// A pair that was never seen gives GlobalConfig.MINUS_INFINITY instead of the log of zero.
		assertEquals(GlobalConfig.MINUS_INFINITY, tm.docTransProb("liver", "kidney"), 0);
	}

	@Test
	public void languageModelAndRetrievalScores() {
		String corpus = TestFiles.write("./tmp/lm.corpus", "d1 a a a", "d2 b|a");
		LanguageModel.trainLanguageModel(corpus, 0, LanguageModel.SMOOTH_LAPLACE, "./tmp/lm.model");
		LanguageModel lm = new LanguageModel();
		lm.readProbModel("./tmp/lm.model");
		// counts a:4, b:1 (first tokens left out) with add-one: 5/7 and 2/7
		assertEquals(5.0 / 7, lm.getProb("a"), 1e-12);
		assertEquals(2.0 / 7, lm.getProb("b"), 1e-12);
		assertEquals(0, lm.getProb("d1"), 0);

		QueryModel qm = new QueryModel();
		qm.setLanguageModel(lm);
		// The document's own estimate gets weight 0.9 and the collection model 0.1: a is half of
		// "a b", while b, absent from "a a", falls back to 0.1 × 2/7.
		assertEquals(Math.log(0.9 * 0.5 + 0.1 * 5 / 7), qm.queryProb_baseline("a", "a b"), 1e-12);
		assertEquals(Math.log(0.1 * 2 / 7), qm.queryProb_baseline("b", "a a"), 1e-12);
		// zzz is in neither the document nor the model, so its probability and the whole product
		// are zero.
		assertEquals(GlobalConfig.MINUS_INFINITY, qm.queryProb_baseline("a zzz", "a"), 0);

		HashMap<String, Integer> df = new HashMap<String, Integer>();
		df.put("liver", 10);
		// Only liver scores here: an idf of log(90.5/10.5) times a term weight of 2/4 for its two
		// occurrences, while kidney is not in the document.
		assertEquals(2 * Math.log(90.5 / 10.5) / 4, QueryModel.okapi("liver kidney", "liver cell liver", df, 3, 100), 1e-12);
	}
}
