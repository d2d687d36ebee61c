/*
 * Evaluates MTI heading lists against the articles' own headings through Experiment: plain
 * ranking, reranking by a QueryModel, and ranking every main heading. The queryModel helper trains
 * a language model and a translation model on tiny corpora, writes them, reads them back and hands
 * them to a QueryModel. Scores are read from log files named after the run's arguments, and each
 * test deletes the old file first.
 */
package statistics.main;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;
import statistics.common.Document;
import statistics.common.DocumentFileReader;
import statistics.probModel.LanguageModel;
import statistics.probModel.QueryModel;
import statistics.probModel.TranslationModel;

/** MTI list evaluation and ranking with the translation query model. */
public class MTIEvaluationTest {

	@Test
	public void nlmStrategyPutsCheckTagsFirst() {
		// The results file is written fresh by this run.
		TestFiles.delete("./train/NLM2007_mti.results");
		TestFiles.delete("./logfiles/nlm_t9_mti_top_2.log.txt");
		// A first argument of 2 gives the "nlm" log name, while 10 in the next test gives
		// "default".
		String out = TestFiles.stdout(() -> Experiment.testMTIRanking(2, 2, "MH#", null, null,
				TestFiles.articles(), TestFiles.mti(), "t9"));
		assertTrue(out, out.contains("no mti record for pmid:\t23"));
		// The saved list uses CRLF line ends and puts the CT items of 21 before its MH item.
		assertTrue(TestFiles.read("./train/NLM2007_mti.results").startsWith("###\t21\r\nchild\t800.0\tCT\r\nhumans\t500.0\tCT\r\n"
				+ "heart diseases\t900.0\tMH\r\n"));
		// every item of the NLM list is scored: 3 of 5 for 21, 2 of 5 for 22
		String log = TestFiles.read("./logfiles/nlm_t9_mti_top_2.log.txt");
		assertTrue(log, log.contains("pmid=\t21\tanswer=\t3\tcorrect_predict=\t3\t_mti_\t5\tAP=\t3.0"));
		// 5 correct of 10 ranks gives 0.5, and 5 of the 5 answers gives recall 1.0.
		assertTrue(log, log.contains("precision=\t0.5\trecall=\t1.0\tmap=\t1.0\ncorrect=\t5\tranks=\t10"));
	}

	@Test
	public void defaultStrategyScoresTheTopItemsOfTheTermType() {
		TestFiles.delete("./logfiles/default_t9_mti_top_2.log.txt");
		Experiment.testMTIRanking(10, 2, "MH#", null, null, TestFiles.articles(), TestFiles.mti(), "t9");
		String log = TestFiles.read("./logfiles/default_t9_mti_top_2.log.txt");
		assertTrue(log, log.contains("pmid=\t21\tanswer=\t3\tcorrect_predict=\t1\t_mti_\t3"));
		// 2 correct in 4 ranks gives precision 0.5, and 2 of the 5 answers of 21 and 22 gives
		// recall 0.4.
		assertTrue(log, log.contains("precision=\t0.5\trecall=\t0.4\tmap=\t0.41666666666666663"));
	}

	/** A query model whose language and translation models are trained on the test articles. */
	private QueryModel queryModel() {
		// Each line is a pmid followed by its words.
		String lm = TestFiles.write("./tmp/mti-lm.corpus",
				"21 heart studi children heart failur found heart diseases child humans",
				"22 liver tumor treat liver neoplasms humans lung kidney");
		LanguageModel.trainLanguageModel(lm, 0, LanguageModel.SMOOTH_LAPLACE, "./tmp/mti-lm.model");
		// Lines pair an "_x" word side with a "_y" heading side by pmid. Pmid 24 has no article.
		String tm = TestFiles.write("./tmp/mti-tm.corpus",
				"21_x:heart studi children heart failur found", "21_y:heart diseas child human",
				"22_x:liver tumor treat", "22_y:liver neoplasm human",
				"24_x:heart children", "24_y:heart child diseases");
		TranslationModel.trainTranslationModel(tm, 5, 0, "./tmp/mti-tm.model", "./tmp/mti-tm");

		QueryModel qm = new QueryModel();
		LanguageModel langModel = new LanguageModel();
		langModel.readProbModel("./tmp/mti-lm.model");
		TranslationModel transModel = new TranslationModel();
		transModel.readModelFromFile("./tmp/mti-tm.model");
		qm.setLanguageModel(langModel);
		qm.setTranslationModel(transModel);
		return qm;
	}

	@Test
	public void rerankingPutsTheHeadingOfTheAbstractFirst() {
		// MTI ranks heart diseases last
		String mti = TestFiles.write("./tmp/mti-rerank.out",
				"21|Lung|D008168|900|MH|lung|AB|RC",
				"21|Kidney|D007668|500|MH|kidney|AB|RC",
				"21|Heart Diseases|D006331|100|MH|heart disease|TI;AB|MM");
		// The log name includes the model settings.
		TestFiles.delete("./logfiles/t10_rerank_mti_top3_smoothQW_beta02_namda2.log.txt");
		Experiment.rerankMTIList(queryModel(), 3, "MH#", null, null, TestFiles.articles(), mti, "t10");
		String log = TestFiles.read("./logfiles/t10_rerank_mti_top3_smoothQW_beta02_namda2.log.txt");
		// Heart diseases is the one answer found and sits at rank 1 after reranking, so AP is 1.0.
		assertTrue(log, log.contains("pmid=\t21\tanswer=\t3\tcorrect_predict=\t1\t_mti_\t3\tAP=\t1.0"));
		// This MTI file has no list for 22, so 22 is not scored.
		assertTrue(log, !log.contains("pmid=\t22"));
	}

	@Test
	public void ranksAllMainHeadings() {
		Vector<Document> docs = new DocumentFileReader().getDocumentVector(null, null, TestFiles.articles());
		String logfile = "./logfiles/query_title_10_transModel_namda_2_top_2.log.txt";
		TestFiles.delete(logfile);
		String out = TestFiles.stdout(() -> Experiment.testOnAllMainHeadings(2, TestFiles.mesh(), queryModel(), docs));
		// Ten headings are tested, the same count getMHVectorByFreq gives once kidney is left out.
		assertTrue(out, out.contains("testing headings: 10"));
		String log = TestFiles.read(logfile);
		assertTrue(log, log.contains("pmid=\t21\tanswer=\t3\tcorrect_predict=\t2"));
		assertTrue(out, out.contains("total correct number:"));
	}
}
