/*
 * Runs offline experiments that rank candidate subject headings for documents and score each
 * ranking against the document's gold headings. Candidates come either from MTI output read by
 * MTIRanking or from the headings of similar documents found through DocumentSimilarity. A query
 * model, a Weka logistic model, ListNet or RankNet scores them, and each list is sorted, then
 * measured by correct headings in the top positions and by average precision. Some methods first
 * write ARFF feature files (a header, then a "%pmid count" comment line and feature rows per
 * document) that trainLRModel and the trainTest methods read back later. Every method is static,
 * and the feature flags below must hold the same values when a file is written and when it is
 * tested.
 */
package statistics.main;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import statistics.common.Document;
import statistics.common.DocumentFileReader;
import statistics.common.DocumentOutput;
import statistics.common.DocumentSimilarity;
import statistics.common.DocumentStatistics;
import statistics.common.FeatureExtractor;
import statistics.common.LogisticFile;
import statistics.common.LogisticSample;
import statistics.common.MTIItem;
import statistics.common.MTIRanking;
import statistics.common.MainHeading;
import statistics.common.MeSHHeadings;
import statistics.probModel.QueryModel;
import statistics.probModel.TranslationModel;
import statistics.rank.ListNet;
import statistics.rank.RankNet;
import statistics.tools.Item;

import weka.classifiers.functions.Logistic;
import weka.core.Instances;
import weka.core.converters.ArffLoader;

/**
 * Has no instance state: every method is static, and the only shared data are the private static
 * configuration fields that follow.
 */
public class Experiment {
    /**
     * Strategy codes compared with a method's strategy argument; in testMTIRanking any value other
     * than RANDOM or NLM takes the default branch, and rerankMTIListwithLogistic only checks for
     * NLM.
     */
    private static int RANDOM = 1;
    private static int NLM = 2;
    private static int DEFAULT = 10;
    /**
     * When true, freqSimilarityFeature adds neighbor columns both while feature files are
     * generated and while headings are scored on the fly, so a model trained on a file made with
     * one setting expects rows made with the same setting.
     */
    private static boolean _WITH_NEIGHBOR_FEATURE = true;
    /**
     * Enables the topCorrelationFeature columns built from the _TOP_NEIGHBOR_MH top neighbor
     * headings; like the flag above, it must match between generation and testing or the column
     * count changes.
     */
    private static boolean _WITH_TOP_SIM_FEATURE = false;
    private static int _TOP_NEIGHBOR_MH = 2;
    
	private static String HEADER = "@relation mti-reranking\n"
            + "@attribute class {YES,NO}\n" 
            + "@attribute mtiscore real\n" + "@attribute position {TI,AB,TI_AB}\n"
            + "@attribute termtype {MH,HM,ET,CT}\n" 
            + "@attribute findmethod {MM,RC,MM_RC}\n"
            + "@attribute assigntype {BY_METAMAP,BY_RULE}\n"
            + "@data\n\n";
    
    /**
     * Methods that take a mesh parameter shadow this field inside their bodies.
     */
    private static MeSHHeadings mesh;
    
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Paths are relative to the working directory; with top 2 and id GN50 the run logs to
		// ./logfiles/GN50_top2_listnet.log.txt and ./logfiles/GN50_top2_listnet.result.
		trainTestListNet("./GN/TrainData_50.txt", "./GN/TestData_50.txt", 2, "GN50");
	}

	/**
	 * rank the headings of the similar documents for each test document and report
	 * the coverage and ranking quality
	 * @return the number of correct headings for each test document
	 */
	public static double[] testSimilarDocumentRanking(int topRank, int topSimilar, int strategy, String fTestDoc,
			String fSimilarDoc, String fSimilarScores) {
		// Both files are read with null pmid and keyword files, so documents come from the third
		// argument alone.
		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> trainDocs = fileReader.getDocumentVector(null, null, fSimilarDoc);
		Vector<Document> testDocs = fileReader.getDocumentVector(null, null, fTestDoc);
		// Only test documents are filtered, and ret is sized after filtering, so ret[i] lines up
		// with the filtered order.
		testDocs = DocumentStatistics.filterDocument(testDocs);

		DocumentSimilarity docSim = new DocumentSimilarity();
		// Neighbor documents must be set and their scores read before getSimilarDocuments is
		// called inside the loop.
		docSim.setSimilarDocument(trainDocs);
		docSim.readSimilarScores(fSimilarScores);

		System.out.println("testing neighbor ranking");
		double t_c = 0;
		double t_a = 0;
		double t_ap = 0;
		int i = 0;
		double[] ret = new double[testDocs.size()];
		// Sums, across all test documents, the per-rank counts that freqDistribution returns for
		// each one.
		HashMap<Integer, Integer> rankDistribution = new HashMap<Integer, Integer>();
		double t_cv = 0;
		double t_mh = 0;

		for (Document doc : testDocs) {
			Vector<Document> similarDocs = docSim.getSimilarDocuments(doc.getPmid(), topSimilar);
			Vector<String> answers = doc.getAnswerVector(true);
			t_a += answers.size();

			HashMap<Integer, Integer> ds = docSim.freqDistribution(similarDocs, doc);
			// Merges this document's counts into the running totals, adding to a rank already
			// present and inserting a rank seen for the first time.
			for (Integer t : ds.keySet()) {
				if (rankDistribution.containsKey(t))
					rankDistribution.put(t, rankDistribution.get(t) + ds.get(t));
				else
					rankDistribution.put(t, ds.get(t));
			}

			// results[0] is the correct count, results[1] is divided by the answer count to give
			// this document's AP, and results[2] is the number of headings ranked.
			double[] results = docSim.similarRanking(similarDocs, doc, topRank, strategy);
			// cvs[0] counts answers found among the neighbors' headings and cvs[1] counts those
			// headings; their totals become coverage recall and average headings per document.
			int[] cvs = docSim.coverage(similarDocs, doc);
			t_cv += cvs[0];
			t_mh += cvs[1];
			t_c += results[0];
			t_ap += results[1] / answers.size();

			// i is read before it is incremented below, so the first document and every 50th after
			// it (indexes 0, 50, 100) are printed.
			if (i % 50 == 0)
				System.out.println("pmid=" + doc.getPmid() + "\tranked\t" + results[2] + "\tanswer\t"
						+ answers.size() + "\tcorrect\t" + results[0] + "\tAP\t" + results[1] / answers.size());
			ret[i++] = results[0];
		}

		System.out.println("total answers: " + t_a);
		for (Integer t : rankDistribution.keySet())
			System.out.println("rank\t" + t + "\tnum\t" + rankDistribution.get(t));
		// Precision divides by topRank slots for every document whatever was ranked: 100 documents
		// at topRank 25 give 2500 in the denominator.
		System.out.println("correct\t" + t_c + "\tprecision\t" + t_c / (testDocs.size() * topRank)
				+ "\trecall\t" + t_c / t_a + "\tmap\t" + t_ap / testDocs.size());
		System.out.println("\n\n\noverall coverage with neighbors" + topSimilar + " recall\t" + t_cv / t_a
				+ "\tavg. MH\t" + t_mh / testDocs.size());
		return ret;
	}

	/**
	 * write the features of the headings of the similar documents for each input document
	 * @param topSimilar number of similar documents used for each input document
	 * @param fSimilarDocs all similar documents
	 * @param fInputDocs input documents
	 * @param fSimScore similarity scores for input documents
	 * @param fResult output feature file
	 */
	public static void generateFeatureFileWithSimilarMainHeading(int topSimilar, String fSimilarDocs, String fInputDocs,
			String fSimScore, String fResult, FeatureExtractor feaExt, MeSHHeadings mesh) {
		DocumentFileReader fileReader = new DocumentFileReader();
		// Candidate headings come from these neighbor documents, while rows are written only for
		// the filtered input documents.
		Vector<Document> similarDocs = fileReader.getDocumentVector(null, null, fSimilarDocs);
		Vector<Document> inputDocs = fileReader.getDocumentVector(null, null, fInputDocs);
		inputDocs = DocumentStatistics.filterDocument(inputDocs);

		DocumentSimilarity docSim = new DocumentSimilarity();
		docSim.setSimilarDocument(similarDocs);
		// The file header below is read from m_header after the first computeFeatures call.
		// Resetting it here keeps text left from an earlier run out of this file.
		feaExt.m_header = "";
		// Scores must be loaded before getSimilarDocuments runs in the loop.
		docSim.readSimilarScores(fSimScore);

		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(fResult));
			String header = "";
			Vector<MainHeading> mhList = null;
			String h1 = "";
			String h2 = "";

			for (Document doc : inputDocs) {
				String pmid = doc.getPmid();
				Vector<Document> simDocs = docSim.getSimilarDocuments(doc.getPmid(), topSimilar);
				// Gathers the heading strings of this document's neighbors, and getMHVector maps
				// them to MainHeading objects for feature extraction.
				Vector<String> mhs = docSim.getSimilarMHs(simDocs, doc);
				mhList = mesh.getMHVector(mhs);

				// Returns one comma-separated row per candidate heading, keyed by heading; every
				// value is written below as a data line.
				HashMap<String, String> features = feaExt.computeFeatures(mesh, mhList, doc, true);

				if (_WITH_NEIGHBOR_FEATURE) {
					// Only the first header fragment is kept, so every later document must produce
					// the same neighbor columns as the first.
					String h = FeatureExtractor.freqSimilarityFeature(features, docSim);
					if (h1.isEmpty())
						h1 = h;
				}
				if (_WITH_TOP_SIM_FEATURE) {
					Vector<String> topMHs = docSim.topNeighborHeading(DocumentSimilarity.ST_POPULARITY, _TOP_NEIGHBOR_MH);
					String h = FeatureExtractor.topCorrelationFeature(features, docSim, topMHs, mesh);
					if (h2.isEmpty())
						h2 = h;
				}

				// The header can only be written after the first computeFeatures call has filled
				// m_header; it then carries base attributes, then neighbor and top-similarity
				// attributes, then "@data". The "%%" lines that follow are ARFF comments naming
				// the source files.
				if (header.isEmpty()) {
					header = feaExt.m_header;
					header = header + h1 + h2 + "@data\n\n";
					fwriter.write(header);
					fwriter.write("%%similar documents: " + fSimilarDocs);
					fwriter.newLine();
					fwriter.write("%%input documents: " + fInputDocs);
					fwriter.newLine();
					fwriter.write("%%similarity scores for input documents: " + fSimScore);
					fwriter.newLine();
					fwriter.newLine();
				}

				// An ARFF comment line with the pmid and the document's gold heading count marks
				// where this document's rows begin.
				fwriter.write("%" + pmid + " " + doc.getMainheadingMap(true).size() + "\n");
				for (String key : features.keySet()) {
					String fea = features.get(key);
					// Rows that allZeros accepts are dropped, so a document may have its comment
					// line and no data rows.
					if (!FeatureExtractor.allZeros(fea)) {
						fwriter.write(fea);
						fwriter.newLine();
					}
				}
			}
			fwriter.close();
			System.out.println("finished saving: " + fResult);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * write the features of the NLM strategy MTI headings for the documents in [start, end)
	 * @param filename prefix of the output file
	 * @param vtDocuments 
	 * @param mtiResults
	 * @param feaExt
	 * @param mesh
	 * @param start the idx of the first document to process
	 * @param end the idx after the last document to process
	 * @param flag
	 */
	public static void testNewFeatures(String filename, Vector<Document> vtDocuments, 
			MTIRanking mtiResults, FeatureExtractor feaExt, MeSHHeadings mesh, int start, int end, String flag) {
		// Output name gets the range as a suffix: prefix "feat" with start 0 and end 100 becomes
		// "feat.0-100".
		String fResult = filename + "." + start + "-" + end; 

		try {
            BufferedWriter fwriter = new BufferedWriter(new FileWriter(fResult));
            String header = "";
            int count = 0;
            Vector<MainHeading> mhList = null;
            
            for (Document doc : vtDocuments) {
            	// count is the position in vtDocuments, counted whether or not the document has
            	// MTI data, so the range [start, end) is by position: start 100, end 200 covers
            	// positions 100 to 199.
            	if (count < start) {
            		count++;
            		continue;
            	} else if (count >= end)	
            		break;
            	
            	count++;
	            String pmid = doc.getPmid();
				Vector<MTIItem> mtiList = mtiResults.getNLMStrategyMTList(pmid, 25, true);

				// Documents without an MTI list are skipped after count was advanced, so they
				// still use up a position in the range.
				if (mtiList == null || mtiList.size() == 0)
					continue;
				
				// getNLMStrategyMTList gives every CT item and at most 25 others; a cap of 9999 keeps them all.
				Vector<String> headings = MTIRanking.convert2String(mtiList, 9999, true);
				mhList = mesh.getMHVector(headings);
				
				// The header is taken from m_header only after this call, so it comes from the
				// first document that reaches here.
				HashMap<String, String> features = feaExt.computeFeatures(mesh, mhList, doc, true);

				// The header comes from the first document that has an MTI list, and it is written
				// with the data section marker before any data row.
				if (header.isEmpty()) {
					header = feaExt.m_header;
	                fwriter.write(header + "@data\n\n");
				}
				
				// Same "%pmid goldCount" comment line as in
				// generateFeatureFileWithSimilarMainHeading; rows whose values are all zero are
				// left out below.
				fwriter.write("%" + pmid + " " + doc.getMainheadingMap(true).size() + "\n");
				for (String key: features.keySet()) {
					String fea = features.get(key);
					if (!FeatureExtractor.allZeros(fea)) {
						fwriter.write(fea + "\n");
					}
				}
            }
            fwriter.close();
            System.out.println("finished saving: " + fResult);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Writes the first 100 documents that have MTI features, under the fixed HEADER, to
	 * ./train/logistic.examples.0-100.
	 */
	public static void generateLogisticFiles() {
		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> testDocs = fileReader.getDocumentVector("./data/pmids.dat", "./data/pmid_authorKeywords.dat",
				"./data/pmidTitleAbsMesh.dat");
		System.out.println("#documents in test documents:" + testDocs.size());
		MTIRanking testData = new MTIRanking();
		testData.readData("./train/mti-13000.out");
		saveLogisticRegressionExamples("./train/logistic.examples.", testData, testDocs, 0, 100);
	}

	/**
	 * Loads documents and MTI output from the given files and hands them to
	 * rerankMTIListwithLogistic, which trains its model on fTrain.
	 */
	public static void testLogistic(int strategy, int top, String term_type, String fTrain, String fPmid, String fAKW,
			String fMeTiAb, String fMTI, String fID) {
		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> testDocs = fileReader.getDocumentVector(fPmid, fAKW, fMeTiAb);
		MTIRanking testData = new MTIRanking();
		testData.readData(fMTI);
		rerankMTIListwithLogistic(strategy, fTrain, testDocs, testData, top, term_type, fID);
	}
	
	public static void testOnAllMainHeadings(int top, MeSHHeadings mesh, QueryModel qm, Vector<Document> testDocs) {
		int count = 0;
		// Headings are chosen by getMHVectorByFreq with this value, and their count goes into the
		// log file name.
		int freq = 4;
		String logfile = "";

		Vector<MainHeading> headings = mesh.getMHVectorByFreq(freq);
		int query_num = headings.size();

		
		System.out.println("testing headings: " + query_num);
		// Smoothing is set once before the loop, so every document is scored with the same
		// parameters.
		qm.setSmoothParam(0.2, 0);
		int t_count = 0;
		double t_ap = 0;	// mean average precision

		for (Document doc : testDocs) {
			Vector<String> goldStandard = doc.getAnswerVector(true);
			// The name is rebuilt per document with the same value each time; (int) truncates the
			// scaled value, so 0.5 gives 5 while 0.3 gives 2, as 0.3 / 0.1 is 2.9999999999999996
			// in double arithmetic.
			logfile = "./logfiles/query_title_" + query_num + "_transModel_namda_" +
					(int)(qm.getNamda() / 0.1) +
					"_top_" + top + ".log.txt";
			String query_document = doc.getAbstract(true);
			ArrayList<Item> list = new ArrayList<Item>();
			double prob;

			// Every selected heading is scored against the document's abstract, so each list has
			// query_num entries.
			for (MainHeading q : headings) {
				prob = qm.queryProb_transModel(q.getStemmedMH(), query_document);
				q.getEntryTerms(); 
				list.add(new Item(q.normalizedMH(), prob));
			}
			// Ordering comes from Item's compareTo; the counting below reads the first top entries
			// of the sorted list.
			Collections.sort(list);	// rank list
			int cCount = QueryModel.getCorrectCount(goldStandard, list, top);
			t_count += cCount;
			// AP is taken over the full list and divided by the gold count to give this document's
			// AP before it is summed into t_ap.
			Double ap = QueryModel.getAveragePrecisionAt(goldStandard, list, list.size());
			t_ap += ap / goldStandard.size();
			
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ goldStandard.size() + "\tcorrect_predict=\t" + cCount +
					"\tAP=\t" + ap.toString() + "\r\n";
			// count is compared before it is incremented, so the first document and every tenth
			// after it are printed, with the printed count one past the index.
			if (count++ % 10 == 0)
				System.out.println(log + "count: " + count);
			
			DocumentOutput.writeLogFile(logfile, log);
		}
		// The timestamp line closes this run's entries in the log file.
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		System.out.println("total correct number:" + t_count + "\tMAP=" + t_ap / testDocs.size());
		System.out.println("finished all tasks!");
	}

	/**
	 * re-ranking MTI position, and output top ranked MTIs
	 * 
	 * @param qm
	 * @param top
	 * @param term_type
	 * @param fpmid
	 * @param fakw
	 * @param fMeTiAb
	 * @param fMTI
	 * @param fid
	 */
	public static void rerankMTIList(QueryModel qm, int top, String term_type, String fpmid, String fakw, String fMeTiAb, 
				String fMTI, String fid) {
		DocumentFileReader fileReader = new DocumentFileReader(); 
		Vector<Document> testDocs = fileReader.getDocumentVector(fpmid, fakw, fMeTiAb);
		MTIRanking testData = new MTIRanking();
		testData.readData(fMTI);

		// Keyed by pmid; used only to skip documents that have no MTI output.
		HashMap<String, Vector<MTIItem>> mti = testData.getMTISamples();
		int count = 0;

		// The name embeds getBeta scaled by ten and truncated, so a beta of 0.2 gives "namda2".
		String logfile = "./logfiles/" + fid + "_rerank_mti_top" + top + 
				"_smoothQW_beta02_namda" + (int)(qm.getBeta() / 0.1) + ".log.txt";
		
		DocumentOutput.writeLogFile(logfile, "mesh term type: " + term_type);

		boolean lowercase = true;
		int t_answer = 0;
		int t_correct = 0;
		double t_ap = 0;
		int t_doc = 0;
		int t_rank = 0;
		
		for (Document doc : testDocs) {
			Vector<String> goldStandard = doc.getAnswerVector(lowercase);
			String pmid = doc.getPmid();
			
			if (!mti.containsKey(pmid)) {
				continue;
			}

			String query_document = doc.getAbstract(true);
			
			// Only items of term_type are taken, and convert2String receives top as its limit, so
			// at most top headings are scored.
			Vector<MTIItem> mtiList = testData.getMTIVector(pmid, term_type, lowercase);
			Vector<String> queries = MTIRanking.convert2String(mtiList, top, lowercase);
			double p = 0;
			ArrayList<Item> list = new ArrayList<Item>();

			for (String q : queries) {
				// Each MTI heading string is scored against the abstract by the smoothed query
				// model.
				p = qm.queryProb_smoothQW(q, query_document);
				list.add(new Item(q, p));
			}
			
			// rank list
			Collections.sort(list);	
			
			int cCount = QueryModel.getCorrectCount(goldStandard, list, top);
			
			// list.size() is less than top for some docs 
			Double ap = QueryModel.getAveragePrecisionAt(goldStandard, list, list.size());
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ goldStandard.size() + "\tcorrect_predict=\t" + cCount +
							"\t_mti_\t" + list.size() + "\tAP=\t" + ap.toString();
			
			if (count++ % 10 == 0)
				System.out.println(log + "count: " + count);

			// t_rank adds only the positions actually filled: with top 25 and a document giving 10
			// items it adds 10, so precision is not lowered by short lists.
			t_answer += goldStandard.size();
			t_correct += cCount;
			t_ap += ap / goldStandard.size();
			t_doc ++;
			t_rank += Math.min(top, list.size());
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results
		}
		
		// Precision = t_correct / t_rank, recall = t_correct / t_answer, MAP = t_ap / t_doc; MAP
		// is printed twice in the line.
		String finalresult = "precision=\t" + ((double)t_correct / t_rank) + "\trecall=\t" + 
				((double)t_correct) / t_answer + "\tmap=\t" + t_ap / t_doc + "\tcorrect=\t" + 
				t_correct + "\tranks=\t" + t_rank + "\tanswer=\t" + t_answer + "\tmap=\t" + t_ap / t_doc;
		System.out.println(finalresult);
		DocumentOutput.writeLogFile(logfile, finalresult);		// summary of reranking results
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		System.out.println("finished all tasks!");
	}
	
	/**
	 * test the performance on original MTI list results
	 * 
	 * @param strategy
	 * @param top
	 * @param term_type
	 * @param fpmid
	 * @param fakw
	 * @param fMeTiAb
	 * @param fMTI
	 * @param fid
	 */
	public static void testMTIRanking(int strategy, int top, String term_type, String fpmid, String fakw, String fMeTiAb, 
				String fMTI, String fid) {
		DocumentFileReader fileReader = new DocumentFileReader(); 
		Vector<Document> testDocs = fileReader.getDocumentVector(fpmid, fakw, fMeTiAb);
		MTIRanking testData = new MTIRanking();
		testData.readData(fMTI);
		
		HashMap<String, Vector<MTIItem>> mti = testData.getMTISamples();
		int count = 0;
		// The log file name records the strategy so runs with different strategies write to
		// separate files.
		String logfile = "./logfiles/";
		if (strategy == RANDOM)
			logfile += "random_" + fid + "_mti_top_" + top + ".log.txt";
		else if (strategy == NLM)
			logfile += "nlm_" + fid + "_mti_top_" + top + ".log.txt";
		else	// default
			logfile += "default_" + fid + "_mti_top_" + top + ".log.txt";

		DocumentOutput.writeLogFile(logfile, "origin MTI list, term_type: " + term_type + "top\t" + top);
		
		boolean lowercase = true;
		int t_answer = 0;
		int t_correct = 0;
		double t_ap = 0;
		int t_doc = 0;
		int t_rank = 0;
		
		for (Document doc : testDocs) {
			Vector<String> goldStandard = doc.getAnswerVector(lowercase);
			String pmid = doc.getPmid();
			
			if (!mti.containsKey(pmid)) {
				System.out.println("no mti record for pmid:\t" + pmid);
				continue;
			}

			Vector<MTIItem> MTIlist = null;
			// num_items is the cutoff for correct counting; only the NLM branch changes it, to the
			// length of its own list, so every NLM item is judged.
			int num_items = top;
			if (strategy == RANDOM) {
				 // RANDOM and NLM lists are built from top, while the default branch takes all
				 // items of term_type in MTI order and applies top only as the counting cutoff.
				 MTIlist = testData.randomalizeMTIList(pmid, top, lowercase);
			} else if (strategy == NLM) {
				MTIlist = testData.getNLMStrategyMTList(pmid, top, lowercase);
				num_items = MTIlist.size();
			} else {	// default
				MTIlist = testData.getMTIVector(pmid, term_type, lowercase);	
			}
				
			// Each document's list, whatever the strategy, goes to this fixed file as a "###" pmid
			// line followed by term, score and term type lines.
			DocumentOutput.writeLogFile("./train/NLM2007_mti.results", "###\t" + doc.getPmid());
			for (int k = 0; k < MTIlist.size(); k++)
				DocumentOutput.writeLogFile("./train/NLM2007_mti.results", 
						MTIlist.get(k).getTerm(lowercase) + "\t" + MTIlist.get(k).getScore() + "\t" + MTIlist.get(k).getTermType());

			// The limit equals the list size, so every item is converted and AP below covers the
			// whole list.
			Vector<String> list = MTIRanking.convert2String(MTIlist, MTIlist.size(), lowercase);
			int cCount = QueryModel.getCorrectCount(goldStandard, list, num_items);
			// list.size() is less than top for some docs 
			Double ap = QueryModel.getAveragePrecisionAt(goldStandard, list, list.size());
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ goldStandard.size() + "\tcorrect_predict=\t" + cCount +
							"\t_mti_\t" + list.size() + "\tAP=\t" + ap.toString() + "\r\n";
			
			t_answer += goldStandard.size();
			t_correct += cCount;
			t_ap += ap / goldStandard.size();
			t_doc ++;
			// The precision denominator counts min(num_items, list size) per document, as in
			// rerankMTIList.
			t_rank += Math.min(num_items, list.size());

			if (count++ % 10 == 0)
				System.out.println(log + "count: " + count);
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results
		}
		
		String finalresult = "precision=\t" + ((double)t_correct / t_rank) + "\trecall=\t" + 
				((double)t_correct) / t_answer + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tranks=\t" + t_rank + "\tanswer=\t" + t_answer + "\tDocs=\t" + t_doc;
		System.out.println(finalresult);
		DocumentOutput.writeLogFile(logfile, finalresult);		// summary of reranking results
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		System.out.println("finished all tasks!");
	}
	
	/**
	 * The pmid file argument is null, so documents come from the keyword and
	 * title/abstract/heading files; the pairs written here are the input of the third model built
	 * in generatePairCorpus.
	 */
	public static void processCorpus() {
		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> documentVector = fileReader.getDocumentVector(null, 
			"./data/pmid_authorKeywords.dat", "./data/pmidTitleAbsMesh.dat");

		DocumentOutput.writeMainheadingKeywordPairsByPmid("./output/mainheading_keyword.pmid", documentVector);		
	}
	
	/** 
	 * Save the MTI features of the documents with features, from position start to end
	 * @param filename prefix of the output file
	 * @param rank
	 * @param Docs
	 * @param start
	 * @param end
	 */
	public static void saveLogisticRegressionExamples(String filename, MTIRanking rank, 
			Vector<Document> Docs, int start, int end) {
		try {
            // The suffix is appended with no separator, so prefix "./train/logistic.examples."
            // with 0 and 100 gives "./train/logistic.examples.0-100".
            BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename + start + "-" + end));
            // HEADER goes first so the file can be read by trainLRModel(String) and by the
            // LogisticFile-based tests.
            fwriter.write(HEADER);
            int count = 0;
            int handled = 0;
            for (Document doc : Docs) {
            	// Documents with empty feature text are skipped before count is advanced, so start
            	// and end count only documents that have features: start 0 and end 100 keep the
            	// first 100 such documents.
            	String szcontent = rank.getAllMTIFeatures(doc, true);
            	if (szcontent.isEmpty())
            		continue;
            	
            	if (++count <= start)
            		continue;
            	// The loop continues rather than stops past end, so features are still computed
            	// for the remaining documents and then discarded.
            	if (count > end) 
            		continue;
            	
            	handled++;
            	// The comment line records the pmid and the gold heading count from
            	// getAnswerVector(false).
            	fwriter.write("%" + doc.getPmid() + " " + doc.getAnswerVector(false).size());
            	fwriter.newLine();
            	fwriter.write(szcontent);
            	fwriter.newLine();
            }
        	fwriter.close();
			System.out.println("processed pmid: " + handled);
			System.out.println("finished processing: " + filename);
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		}
	}
	
	public static void trainTestLogistic(String trainFile, String testFile, int top, String id) {
		// Trained before the headers are compared; trainLRModel returns null when loading or
		// training throws.
		Logistic logistic = trainLRModel(trainFile);
		
		String logfile = "./logfiles/top" + top + id + "_logistic.log.txt";
		String resultfile = "./logfiles/" + id + "_top" + top + "_logistic.result";

		DocumentOutput.writeLogFile(logfile, "\ntrain file=" + trainFile + "\ttest file=" + testFile + "\ttop\t" + top);
		
		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		double t_ap = 0;
		int t_doc = 0;

		LogisticFile train = new LogisticFile(trainFile);
		LogisticFile test = new LogisticFile(testFile);
		// Test rows are parsed under the test header, so a header that differs from the training
		// file's stops the run before any scoring.
		if (!train.getHeader().equals(test.getHeader())) {
			System.out.println("the header of the train/test files are inconsistent");
			return;
		}		

		String header = test.getHeader();
		DocumentOutput.writeLogFile(logfile, header);
		
		// Keys of getSamples are document ids, and each maps to that document's sample rows.
		for (String doc : test.getSamples().keySet()) {
			
			DocumentOutput.writeLogFile(resultfile, "id: " + doc);
			Vector<LogisticSample> samps = test.getSampleVector(doc);
			for (int i = 0; i < samps.size(); i++) {
				LogisticSample smp = samps.get(i);
				
	            try {
					// Each sample is parsed on its own as a one-instance dataset under the test
					// header. The header was checked above to equal the training header, so its
					// attributes are the model's.
					String dataString = header + smp.getFeatures(false);
		            InputStream in = new ByteArrayInputStream(dataString.getBytes());
		            
	    		    ArffLoader atf_test=new ArffLoader();  
	    		    atf_test.setSource(in);
	    		    Instances instancesTest= atf_test.getDataSet();
	    		    instancesTest.setClassIndex(0);  
	    		    
	                // Index 0 of the distribution is the first declared value of the class
	                // attribute (YES in HEADER), so samples are ranked by that class's
	                // probability.
	                double[] result = logistic.distributionForInstance(instancesTest.instance(0));
	                double prob = result[0];
	                smp.m_score = prob;
	                
	    			samps.set(i, smp);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// LogisticSample's compareTo, which uses the m_score values set above, decides the
			// order that truePositiveAt and averagePrecisionAt read.
			Collections.sort(samps);	// rank list
			DocumentOutput.writeLogFile(resultfile, "Ranked samples for id (score <tab> vector): " + doc);
			for (int i = 0; i < samps.size(); i++) {
				DocumentOutput.writeLogFile(resultfile, samps.get(i).m_score + "\t" 
						+ samps.get(i).getFeatures(true));
			}
			
			int cCount = LogisticFile.truePositiveAt(samps, top);
			t_correct += cCount;
			t_answer += test.getAnswerNum(doc);
			// As in the other evaluators, precision counts at most top positions per document: a
			// document with 1 sample and top 2 adds 1.
			t_ranks += Math.min(top, samps.size());
			t_doc ++;
			
			// list.size() is less than top for some docs 
			Double ap = LogisticFile.averagePrecisionAt(samps, samps.size()) / test.getAnswerNum(doc);
			t_ap += ap;
			
			String log = "pmid=\t" + doc + "\tanswer=\t"
					+ test.getAnswerNum(doc) + "\tcorrect_predict=\t" + cCount +
							"\t_logistic_\t" + samps.size() + "\tAP=\t" + ap.toString();
			System.out.println(log);
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results
		}
		
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		String content = "precision=\t" + (t_correct / t_ranks ) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks + "\tdocument=\t" + t_doc;
		DocumentOutput.writeLogFile(logfile, content);
		System.out.println(content);
		
		System.out.println("finished Logistic Testing!");
	}
	
	/**
	 * Loads an ARFF file whose first attribute is the class and fits Weka's Logistic model;
	 * returns null if loading or training throws.
	 */
	public static Logistic trainLRModel(String trainfile) {
        try {
        	Logistic logistic = new Logistic();  
            ArffLoader atf_train=new ArffLoader();  
            File inputFile = new File(trainfile);
	        atf_train.setFile(inputFile);  
            Instances instancesTrain=atf_train.getDataSet();  
            instancesTrain.setClassIndex(0);  
            logistic.buildClassifier(instancesTrain);
        	return logistic;
        }catch(IOException e) {
        	e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }		
        return null;
	}
	
	/**
	 * Train MTI logistic model
	 * @param term_type
	 * @param rank
	 * @param Docs
	 * @param start starting position of train data
	 * @param end ending position of train data
	 * @param featureMask
	 * @return
	 */
	public static Logistic trainLRModel(String term_type, MTIRanking rank, 
			Vector<Document> Docs, int start, int end, int featureMask) {
		int count = 0;
		boolean lowercase = true;
		// Rows of the selected documents are appended to HEADER so that the whole training set is
		// parsed from one in-memory ARFF string.
		String data = HEADER;
		
		int pmid_read = 0;
        for (Document doc : Docs) {
			Vector<MTIItem> items = rank.getMTIVector(doc.getPmid(), term_type, lowercase);
        	// The flag is true here and false in rerankMTIListwithLogistic, which builds test rows
        	// with the same method.
        	String szcontent = rank.getMTIFeatures(items, doc, true);	
        	
        	if (szcontent.isEmpty())
        		continue;
        	
        	// Same window as saveLogisticRegressionExamples: count advances only for documents
        	// with feature text, and those numbered start+1 to end are kept.
        	if (++count <= start)
        		continue;
        	if (count > end) 
        		continue;
        	
        	data += szcontent;
        	pmid_read ++;

        }

        System.out.println("the number of PMID for training:" + pmid_read);
        try {
        	Logistic logistic = new Logistic();  
            ArffLoader atf_train=new ArffLoader();  

            // getBytes uses the platform default charset, the charset ArffLoader reads the stream
            // back with.
            InputStream in = new ByteArrayInputStream(data.getBytes());
            atf_train.setSource(in);

            Instances instancesTrain = atf_train.getDataSet();  
            instancesTrain.setClassIndex(0);  
            logistic.buildClassifier(instancesTrain);

            System.out.println("finished training logistic regression model!");
        	return logistic;
        }catch(IOException e) {
        	e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }		
        return null;
	}
	
	public static void rerankMTIListwithLogistic(int strategy, String trainfile, Vector<Document> testDocs,
			MTIRanking testData, int top, String term_type, String fResult) {
		// The model is trained on the examples in trainfile, as saveLogisticRegressionExamples
		// writes them.
		Logistic logistic = trainLRModel(trainfile);

		String logfile = "./logfiles/";
		if (strategy == NLM)
			 logfile += "nlm_";
		else 
			 logfile += "normal_";
		logfile += fResult + "_rerank_mti_top" + top + "_logistic.log.txt";
		
		DocumentOutput.writeLogFile(logfile, "re-rank MTI list with logistic regression: top\t" + top);

		boolean lowercase = true;
		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		int t_doc = 0;
		double t_ap = 0;
	
		int num_items = 0;
		for (Document doc : testDocs) {
			Vector<String> goldStandard = doc.getAnswerVector(lowercase);
			String pmid = doc.getPmid();

			Vector<MTIItem> items = testData.getMTIVector(pmid, term_type, lowercase);
			// Documents without MTI items of term_type are skipped before any total is changed.
			if (items == null) {
				continue;
			}
			
			// The cutoff is top, except under NLM where every item is judged.
			num_items = top;
			if (strategy == NLM) {
				num_items = items.size();
			}
	
			// re-ranking based on logistic regression begin
			String data = testData.getMTIFeatures(items, doc, false);	//testing sample
			// Rows are parsed under HEADER, so getMTIFeatures must emit the same six columns the
			// training examples had.
			String dataString = HEADER + data;

			// re-ranking based on logistic regression end			
			ArrayList<Item> list = new ArrayList<Item>();
            InputStream in = new ByteArrayInputStream(dataString.getBytes());
            try {
        		    ArffLoader atf_test = new ArffLoader();
        		    atf_test.setSource(in);
        		    Instances instancesTest = atf_test.getDataSet();
        		    instancesTest.setClassIndex(0);  
        		    // Instance i is paired with items.get(i), so getMTIFeatures must emit exactly
        		    // one row per item in item order.
        		    for (int i = 0; i < instancesTest.numInstances(); i ++) {
		                double[] result = logistic.distributionForInstance(instancesTest.instance(i));
		                double prob = result[0];
		                list.add(new Item(items.get(i).getTerm(lowercase), prob));
        		    }
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			
			// rank list
			Collections.sort(list);	
			
			int cCount = QueryModel.getCorrectCount(goldStandard, list, num_items);
			t_correct += cCount;
			t_answer += goldStandard.size();
			t_ranks += Math.min(num_items, list.size());
			t_doc ++;
			
			// list.size() is less than top for some docs 
			Double ap = QueryModel.getAveragePrecisionAt(goldStandard, list, list.size());
			t_ap += ap / goldStandard.size();
			
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ goldStandard.size() + "\tcorrect_predict=\t" + cCount +
							"\t_mti_\t" + list.size() + "\tAP=\t" + ap.toString();
			System.out.println(log);
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results
		}
		
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());

		// Same precision, recall and MAP formulas as the other evaluators; this summary goes to
		// the log file only, not the console.
		DocumentOutput.writeLogFile(logfile, "precision=\t" + (t_correct / t_ranks ) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks );
		System.out.println("finished all tasks!");
		
	}
	
    public static void generatePairCorpus() {
        // processCorpus writes only the heading-to-keyword pair file; the other three pair files
        // must already exist under ./output.
        processCorpus();
        // iter is passed to computeProb and tf to readCorpus for all four models.
        int iter = 40;
        int tf = 100;

        // One TranslationModel is reused: each readCorpus, computeProb, writeProbModel triple must
        // run in this order before the next corpus is read.
        TranslationModel tm = new TranslationModel();
        
        tm.readCorpus("./output/keyword_mainheading.pmid", tf);
        tm.computeProb(iter, "kw_mh");
        tm.writeProbModel("./compModel/tm_keyword_mainheading.model");
        
        tm.readCorpus("./output/title_mainheading.pmid", tf);
        tm.computeProb(iter, "ti_mh");
        tm.writeProbModel("./compModel/tm_title_mainheading.model");

        tm.readCorpus("./output/mainheading_keyword.pmid", tf);
        tm.computeProb(iter, "mh_kw");
        tm.writeProbModel("./compModel/tm_mainheading_keyword.model");

        tm.readCorpus("./output/abstract_mainheading.pmid", tf);
        tm.computeProb(iter, "ab_mh");
        tm.writeProbModel("./compModel/tm_abstract_mainheading.model");
    }
	
	
	public static void mineUsefulInfoFromMTI() {
		MTIRanking test = new MTIRanking();
		// Reads one MTI output file and builds a heading dictionary from it at
		// ./data/MH-signature.dic.
		test.readData("./from_aurelie/has_mesh_akw_MTI.out");
		test.generateExpandedMHDic("./data/MH-signature.dic");
	}
	
	/**
	 * Writes one line per MTI item with a non-empty term: pmid, term, 1 if the term equals a gold
	 * heading exactly or 0 if not, and the score cast to int, so 823.7 becomes 823.
	 */
	public static void writeZhiyongFile(String filename, Document doc, Vector<MTIItem> itemList, 
			Vector<String> goldStandard) {
		String line = "";
		String term = "";
		boolean lowercase = true;
		
		for (MTIItem it : itemList) {
			int flag = 0;
			term = it.getTerm(lowercase);
			
			// skip items without a term
			if (term.isEmpty()) {
				continue;
			}
			for (String an : goldStandard) {
				if (an.equals(term)) {
					flag = 1;
					break;
				}
			}
			// Lines are accumulated and written with one writeLogFile call after the loop.
			line += doc.getPmid() + "\t" + it.getTerm(lowercase) + "\t" + flag + "\t" + (int)it.getScore() + "\r\n";
		}
		DocumentOutput.writeLogFile(filename, line);
	}
	
	// compute the correct mti item number
	public static void getStatistics(String fpmid, String fakw, String fMeTiAb, String fMTI) {
		DocumentFileReader fileReader = new DocumentFileReader(); 
		Vector<Document> testDocs = fileReader.getDocumentVector(fpmid, fakw, fMeTiAb);
		MTIRanking testData = new MTIRanking();
		testData.readData(fMTI);
		
		int mh = 0;
		int hm = 0;
		int ct = 0;
		int et = 0;
		
		for (Document doc : testDocs) {
			mh += testData.correctNum(doc, MTIItem.TT_MainHeading);
			hm += testData.correctNum(doc, MTIItem.TT_HeadingMapped);
			
			ct += testData.correctNum(doc, MTIItem.TT_CheckTag);
			et += testData.correctNum(doc, MTIItem.TT_EntryTerm);
		}
		System.out.println("MH=\t" + mh + "\tHM=\t" + hm + "\tET=\t" + et + "\tCT=\t" + ct);
	}
	
    public static Vector<Double> trainTestListNet(String trainFile, String testFile, int top, String sid) {
    	// Trained with a null development file; testListNet passes a development file instead.
    	ListNet listNet = new ListNet(0);
    	listNet.train(trainFile, null);
		
		String logfile = "./logfiles/" + sid + "_top" + top + "_listnet.log.txt";
		String resultfile = "./logfiles/" + sid + "_top" + top + "_listnet.result";

		DocumentOutput.writeLogFile(logfile, "\r\ntrain file=" + trainFile + "\ttest file=" + testFile + "\ttop\t" + top);
		
		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		double t_ap = 0;
		int t_doc = 0;

		LogisticFile train = new LogisticFile(trainFile);
		LogisticFile test = new LogisticFile(testFile);
		// Headers must match so test rows have the columns the model was trained on.
		if (!train.getHeader().equals(test.getHeader())) {
			System.out.println("the header of the train/test files are inconsistent");
			return null;
		}		

		String header = test.getHeader();
		DocumentOutput.writeLogFile(logfile, header);
		
		Vector<Double> ret = new Vector<Double>();
		for (String doc : test.getSamples().keySet()) {
			
			DocumentOutput.writeLogFile(resultfile, "\r\nid: " + doc);
			Vector<LogisticSample> samps = test.getSampleVector(doc);
			for (int i = 0; i < samps.size(); i++) {
				LogisticSample smp = samps.get(i);
				
				// missing values ("?") are scored as 0
				String dataString = smp.getFeatures(false);
				// Splits on commas and maps missing "?" values to 0: "0.5,?,1" becomes {0.5, 0,
				// 1}.
				String[] feature = dataString.trim().split(",");
				double[] onedata = new double[feature.length];
				
				for(int j = 0; j < onedata.length; j ++) {
					if (feature[j].equals("?")) {
						onedata[j] = 0;
					}
					else {
						onedata[j] = Double.parseDouble(feature[j]);
					}
				}				
				smp.m_score = listNet.rankingScore(onedata);
			}
			
			Collections.sort(samps);	// rank list
			DocumentOutput.writeLogFile(resultfile, "Ranked samples for id (score <tab> vector): " + doc);
			for (int i = 0; i < samps.size(); i++) {
				DocumentOutput.writeLogFile(resultfile, samps.get(i).m_score + "\t" 
						+ samps.get(i).getFeatures(true));
			}
			
			int cCount = LogisticFile.truePositiveAt(samps, top);
			// One entry per test document, in the key order of getSamples.
			ret.add(1.0 * cCount);
			t_correct += cCount;
			t_answer += test.getAnswerNum(doc);
			t_ranks += Math.min(top, samps.size());
			t_doc ++;
			
			// AP is cut at top and divided by the answer count.
			Double ap = LogisticFile.averagePrecisionAt(samps, top) / test.getAnswerNum(doc);
			t_ap += ap;
			
			String log = "pmid=\t" + doc + "\tanswer=\t"
					+ test.getAnswerNum(doc) + "\tcorrect_predict=\t" + cCount +
							"\t_listNet_\t" + samps.size() + "\tAP=\t" + ap.toString();
			System.out.println(log);
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results
		}
		
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		String content = "precision=\t" + (t_correct / t_ranks ) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks + "\tdocument=\t" + t_doc;
		DocumentOutput.writeLogFile(logfile, content);
		System.out.println(content);
		
		System.out.println("finished ListNet testing!");
		return ret;
    }

    /**
     * 
     * @param trainFile
     * @param developFile
     * @param fTestDoc: test documents
     * @param fSimilarTestDoc : all similar documents
     * @param fSimilarScoreDoc : similarity scores for input doc and its similar docs 
     * @param topR : how many top scoring results to be used
     * @param topSimilar : how many similar docs to be used
     * @return
     */
	public static double[] testListNet(String trainFile, String developFile, String fTestDoc, String fSimilarTestDoc,
			String fSimilarScoreDoc, MeSHHeadings mesh, FeatureExtractor feaExt, int topR, int topSimilar, String sid) {
		
		// Unlike trainTestListNet, rows are not read from a test file but built on the fly from
		// each document's neighbors.
		ListNet listNet = new ListNet(0);
		listNet.train(trainFile, developFile);

		String logfile = "./logfiles/testListNet_onTheFly_top" + topR + "_" + sid + ".log.txt";
		String resultfile = "./logfiles/" + sid + ".results";

		DocumentOutput.writeLogFile(logfile, "\r\ntrain file=" + trainFile + "\ttest file=" + fTestDoc
				+ "\ttop\t" + topR);
		DocumentOutput.writeLogFile(logfile, "\r\nall similar documents=" + fSimilarTestDoc + "\t similar score document=" + fSimilarScoreDoc 
				+ "\ttop\t" + topR);


		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		double t_ap = 0;
		int t_doc = 0;

		LogisticFile train = new LogisticFile(trainFile);
		train.getHeader();
		
		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> similarTestDocs = fileReader.getDocumentVector(null, null, fSimilarTestDoc);
		Vector<Document> inputTestDocs = fileReader.getDocumentVector(null, null, fTestDoc);
		// Only filtered documents are scored, and ret has one slot per filtered document in that
		// order.
		inputTestDocs = DocumentStatistics.filterDocument(inputTestDocs);
		
		DocumentSimilarity docSim = new DocumentSimilarity();
		docSim.setSimilarDocument(similarTestDocs);
		docSim.readSimilarScores(fSimilarScoreDoc);

		double[] ret = new double[inputTestDocs.size()];
		
		int k = 0;
		for (Document doc : inputTestDocs) {
			// get top similar documents for current doc
			Vector<Document> simDocs = docSim.getSimilarDocuments(doc.getPmid(), topSimilar);
			// The result file lists each document's neighbor pmids, then its gold headings, then
			// its top ranked headings.
			for (Document sd : simDocs) {
				DocumentOutput.writeLogFile(resultfile, doc.getPmid() + "\t" + sd.getPmid());
			}
			
			Vector<String> answers = doc.getAnswerVector(true);
			DocumentOutput.writeLogFile(resultfile, "###   " + answers.size() + " answers for doc\t" + doc.getPmid());
			for (int i = 0; i < answers.size(); i ++)
				DocumentOutput.writeLogFile(resultfile, answers.get(i));
			
			//get all similar mesh headings begin
			Vector<String> mhs = docSim.getSimilarMHs(simDocs, doc);
			Vector<MainHeading> mhList = mesh.getMHVector(mhs);
			
			// feature table begin
			HashMap<String, String> features = feaExt.computeFeatures(mesh, mhList, doc, false);
			// feature table end

			// neighbor features and other similar features
			if ( _WITH_NEIGHBOR_FEATURE) {
				// The returned header fragment is not needed here; the call keeps rows built the
				// same way as in the generated training files.
				FeatureExtractor.freqSimilarityFeature(features, docSim);
			}
			if (_WITH_TOP_SIM_FEATURE) {
				Vector<String> topMHs = docSim.topNeighborHeading(DocumentSimilarity.ST_POPULARITY, _TOP_NEIGHBOR_MH);
				FeatureExtractor.topCorrelationFeature(features, docSim, topMHs, mesh);
			}
			
			ArrayList<Item> sortedResults = new ArrayList<Item>();
			for (String mh : features.keySet()) {
				// string2Feature turns a comma-separated row into the value array the model
				// scores.
				double[] feaValues = ListNet.string2Feature(features.get(mh));
				double f = listNet.rankingScore(feaValues);
				sortedResults.add(new Item(mh, f));
			}
				
			Collections.sort(sortedResults);	// rank list
			DocumentOutput.writeLogFile(resultfile, "###   ranked headings for doc:\t" + doc.getPmid());
			// Only the first topR ranked headings are written, though all are used for AP below.
			for (int i = 0; i < Math.min(topR, sortedResults.size()); i ++)
				DocumentOutput.writeLogFile(resultfile, sortedResults.get(i).getKey() + "\t" + sortedResults.get(i).getValue());
			
			int cCount = QueryModel.getCorrectCount(answers, sortedResults, topR);
			
			t_correct += cCount;
			t_answer += answers.size();
			t_ranks += Math.min(topR, sortedResults.size());
			t_doc ++;
			
			// AP covers every ranked heading, not only the first topR.
			Double ap = QueryModel.getAveragePrecisionAt(answers, sortedResults, sortedResults.size());
			t_ap += ap / answers.size();
			
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ answers.size() + "\tcorrect_predict=\t" + cCount +
							"\t_listNet_\t" + sortedResults.size() + "\tAP=\t" + ap / answers.size();
			if (k % 50 == 0)
				System.out.println(log);
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results	
			
			ret[k++] = cCount;
		}
		
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		DocumentOutput.writeLogFile("./train/train.log", "test with: " + fTestDoc + " correct\t" + t_correct);
		
		String content = "precision=\t" + (t_correct / t_ranks ) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks + "\tdocument=\t" + t_doc;
		DocumentOutput.writeLogFile(logfile, content);
		DocumentOutput.writeLogFile("./train/train.log", content);
		System.out.println(content);
		System.out.println("finished ListNet on-the-fly testing!");
		return ret;
	}

	
	public static double[] testLogistic(String trainFile, String developFile, String fTestDoc, String fSimilarTestDoc,
			String fSimilarScoreDoc, MeSHHeadings mesh, FeatureExtractor feaExt, int topR, int topSimilar, String sid) {
		// Each heading's row is parsed under the training file's header, so columns come from that
		// file rather than from HEADER.
		Logistic logistic = trainLRModel(trainFile);
		LogisticFile train = new LogisticFile(trainFile);
		String header = train.getHeader();

		String logfile = "./logfiles/testlogistic_onTheFly_top" + topR + "_" + sid + ".log.txt";
		String resultfile = "./logfiles/" + sid + ".results";

		DocumentOutput.writeLogFile(logfile, "\r\ntrain file=" + trainFile + "\ttest file=" + fTestDoc
				+ "\ttop\t" + topR);
		DocumentOutput.writeLogFile(logfile, "\r\nall similar documents=" + fSimilarTestDoc + "\t similar score document=" + fSimilarScoreDoc 
				+ "\ttop\t" + topR);
		
		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		double t_ap = 0;
		int t_doc = 0;

		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> similarTestDocs = fileReader.getDocumentVector(null, null, fSimilarTestDoc);
		Vector<Document> inputTestDocs = fileReader.getDocumentVector(null, null, fTestDoc);
		inputTestDocs = DocumentStatistics.filterDocument(inputTestDocs);
		
		DocumentSimilarity docSim = new DocumentSimilarity();
		docSim.setSimilarDocument(similarTestDocs);
		docSim.readSimilarScores(fSimilarScoreDoc);

		double[] ret = new double[inputTestDocs.size()];
		int k = 0;
		for (Document doc : inputTestDocs) {
			// get top similar documents for current doc
			Vector<Document> simDocs = docSim.getSimilarDocuments(doc.getPmid(), topSimilar);
			for (Document sd : simDocs) {
				DocumentOutput.writeLogFile(resultfile, doc.getPmid() + "\t" + sd.getPmid());
			}
			
			Vector<String> answers = doc.getAnswerVector(true);
			DocumentOutput.writeLogFile(resultfile, "###   " + answers.size() + " answers for doc\t" + doc.getPmid());
			for (int i = 0; i < answers.size(); i ++)
				DocumentOutput.writeLogFile(resultfile, answers.get(i));
			//get all similar mesh headings begin
			Vector<String> mhs = docSim.getSimilarMHs(simDocs, doc);
			Vector<MainHeading> mhList = mesh.getMHVector(mhs);
			
			// feature table begin
			HashMap<String, String> features = feaExt.computeFeatures(mesh, mhList, doc, false);
			// feature table end

			if ( _WITH_NEIGHBOR_FEATURE) {
				FeatureExtractor.freqSimilarityFeature(features, docSim);
			}
			if (_WITH_TOP_SIM_FEATURE) {
				Vector<String> topMHs = docSim.topNeighborHeading(DocumentSimilarity.ST_POPULARITY, _TOP_NEIGHBOR_MH);
				FeatureExtractor.topCorrelationFeature(features, docSim, topMHs, mesh);
			}
			
			ArrayList<Item> sortedResults = new ArrayList<Item>();
			for (String mh : features.keySet()) {
				// A failure for one heading drops just that heading from this document's ranking;
				// the other headings are still ranked and counted.
				try {
					String dataString = header + features.get(mh);
		            InputStream in = new ByteArrayInputStream(dataString.getBytes());
		            
		    		    ArffLoader atf_test=new ArffLoader();  
		    		    atf_test.setSource(in);
		    		    Instances instancesTest= atf_test.getDataSet();
		    		    instancesTest.setClassIndex(0);  
		    		    
		                // Index 0 is the first declared class value in the training file's header.
		                double[] result = logistic.distributionForInstance(instancesTest.instance(0));
		                double probability = result[0];

		                sortedResults.add(new Item(mh, probability));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			// Items are ordered by Item's compareTo on the probabilities collected above.
			Collections.sort(sortedResults);	// rank list
			DocumentOutput.writeLogFile(resultfile, "###   ranked headings for doc:\t" + doc.getPmid());
			for (int i = 0; i < Math.min(topR, sortedResults.size()); i ++)
				DocumentOutput.writeLogFile(resultfile, sortedResults.get(i).getKey() + "\t" + sortedResults.get(i).getValue());
			
			int cCount = QueryModel.getCorrectCount(answers, sortedResults, topR);
			
			t_correct += cCount;
			t_answer += answers.size();
			t_ranks += Math.min(topR, sortedResults.size());
			t_doc ++;
			
			Double ap = QueryModel.getAveragePrecisionAt(answers, sortedResults, sortedResults.size());
			t_ap += ap / answers.size();
			
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ answers.size() + "\tcorrect_predict=\t" + cCount +
							"\t_Logistic_\t" + sortedResults.size() + "\tAP=\t" + ap / answers.size();
			if (k % 50 == 0)
				System.out.println(log);
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results	
			
			// ret[k] holds this document's correct count at topR, in the filtered document order.
			ret[k++] = cCount;
		}
		
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		DocumentOutput.writeLogFile("./train/train.log", "test with: " + fTestDoc + " correct\t" + t_correct);
		String content = "precision=\t" + (t_correct / t_ranks) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks + "\tdocument=\t" + t_doc;
		DocumentOutput.writeLogFile(logfile, content);
		DocumentOutput.writeLogFile("./train/train.log", content);
		System.out.println(content);
		System.out.println("finished Logistic on-the-fly testing!");
		return ret;
	}

	public static double[] testRankNet(String trainFile, String developFile, String fTestDoc, String fSimilarTestDoc,
			String fSimilarScoreDoc, MeSHHeadings mesh, FeatureExtractor feaExt, int topR, int topSimilar, String sid) {
		// RankNet is trained with both files, as ListNet is in testListNet.
		RankNet rankNet = new RankNet();
		rankNet.train(trainFile, developFile);

		String logfile = "./logfiles/testRankNet_onTheFly_top" + topR + "_" + sid + ".log.txt";
		String resultfile = "./logfiles/" + sid + ".results";

		DocumentOutput.writeLogFile(logfile, "\r\ntrain file=" + trainFile + "\ttest file=" + fTestDoc
				+ "\ttop\t" + topR);
		DocumentOutput.writeLogFile(logfile, "\r\nall similar documents=" + fSimilarTestDoc + "\t similar score document=" + fSimilarScoreDoc 
				+ "\ttop\t" + topR);
		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		double t_ap = 0;
		int t_doc = 0;

		LogisticFile train = new LogisticFile(trainFile);
		train.getHeader();
		
		DocumentFileReader fileReader = new DocumentFileReader();
		Vector<Document> similarTestDocs = fileReader.getDocumentVector(null, null, fSimilarTestDoc);
		Vector<Document> inputTestDocs = fileReader.getDocumentVector(null, null, fTestDoc);
		inputTestDocs = DocumentStatistics.filterDocument(inputTestDocs);
		
		DocumentSimilarity docSim = new DocumentSimilarity();
		docSim.setSimilarDocument(similarTestDocs);
		docSim.readSimilarScores(fSimilarScoreDoc);

		double[] ret = new double[inputTestDocs.size()];
		
		int k = 0;
		for (Document doc : inputTestDocs) {
			// get top similar documents for current doc
			Vector<Document> simDocs = docSim.getSimilarDocuments(doc.getPmid(), topSimilar);
			Vector<String> answers = doc.getAnswerVector(true);
			
			//get all similar mesh headings begin
			Vector<String> mhs = docSim.getSimilarMHs(simDocs, doc);
			Vector<MainHeading> mhList = mesh.getMHVector(mhs);
			
			// feature table begin
			HashMap<String, String> features = feaExt.computeFeatures(mesh, mhList, doc, false);
			// feature table end

			if ( _WITH_NEIGHBOR_FEATURE) {
				FeatureExtractor.freqSimilarityFeature(features, docSim);
			}
			if (_WITH_TOP_SIM_FEATURE) {
				// Top neighbor headings are picked by ST_SIMILARITY here, while testListNet and
				// testLogistic use ST_POPULARITY.
				Vector<String> topMHs = docSim.topNeighborHeading(DocumentSimilarity.ST_SIMILARITY, _TOP_NEIGHBOR_MH);
				FeatureExtractor.topCorrelationFeature(features, docSim, topMHs, mesh);
			}
			
			ArrayList<Item> sortedResults = new ArrayList<Item>();
			for (String mh : features.keySet()) {
				double[] feaValues = ListNet.string2Feature(features.get(mh));
				
				double f = rankNet.rankingScore(feaValues);
				sortedResults.add(new Item(mh, f));
			}
				
			Collections.sort(sortedResults);	// rank list
			
			// Counts gold headings among the first topR ranked headings.
			int cCount = QueryModel.getCorrectCount(answers, sortedResults, topR);
			// k is incremented before the progress check below, so the first document printed is
			// the 50th one (k = 50), then the 100th, and so on.
			ret[k++] = 1.0 * cCount;
						
			t_correct += cCount;
			t_answer += answers.size();
			t_ranks += Math.min(topR, sortedResults.size());
			t_doc ++;
			
			Double ap = QueryModel.getAveragePrecisionAt(answers, sortedResults, sortedResults.size());
			// AP covers the full ranked list, divided by the number of gold headings.
			t_ap += ap / answers.size();
			
			String log = "pmid=\t" + doc.getPmid() + "\tanswer=\t"
					+ answers.size() + "\tcorrect_predict=\t" + cCount +
					"\tRankNet\t" + sortedResults.size() + "\tAP=\t" + ap / answers.size();
			
			if (k % 50 == 0)
				System.out.println(log);
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results			
		}

		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		DocumentOutput.writeLogFile("./train/train.log", "test with: " + fTestDoc + " correct\t" + t_correct);
		String content = "precision=\t" + (t_correct / t_ranks) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks + "\tdocument=\t" + t_doc;
		DocumentOutput.writeLogFile(logfile, content);
		DocumentOutput.writeLogFile("./train/train.log", content);
		System.out.println(content);
		System.out.println("finished RankNet on-the-fly testing!");
		return ret;
	}
	
	
    public static Vector<Double> trainTestRankNet(String trainFile, String testFile, int top, String sid) {
    	// Trained with no development file, as in trainTestListNet.
    	RankNet rankNet = new RankNet();
    	rankNet.train(trainFile, null);
		
		String logfile = "./logfiles/" + sid + "_top" + top + "_ranknet.log.txt";
		String resultfile = "./logfiles/" + sid + "_top" + top + "_ranknet.result";

		DocumentOutput.writeLogFile(logfile, "\r\ntrain file=" + trainFile + "\ttest file=" + testFile + "\ttop\t" + top);
		
		double t_correct = 0;
		double t_answer = 0;
		double t_ranks = 0;
		double t_ap = 0;
		int t_doc = 0;

		LogisticFile train = new LogisticFile(trainFile);
		LogisticFile test = new LogisticFile(testFile);
		// A header mismatch returns null before any document is scored.
		if (!train.getHeader().equals(test.getHeader())) {
			System.out.println("the header of the train/test files are inconsistent");
			return null;
		}		

		String header = test.getHeader();
		DocumentOutput.writeLogFile(logfile, header);
		
		Vector<Double> ret = new Vector<Double>();
		for (String doc : test.getSamples().keySet()) {
			
			DocumentOutput.writeLogFile(resultfile, "\r\nid: " + doc);
			Vector<LogisticSample> samps = test.getSampleVector(doc);
			for (int i = 0; i < samps.size(); i++) {
				LogisticSample smp = samps.get(i);
				
				// missing values ("?") are scored as 0
				String dataString = smp.getFeatures(false);
				// Same parsing as trainTestListNet: comma-separated values, with "?" scored as 0.
				String[] feature = dataString.trim().split(",");
				double[] onedata = new double[feature.length];
				
				for(int j = 0; j < onedata.length; j ++) {
					if (feature[j].equals("?")) {
						onedata[j] = 0;
					}
					else {
						onedata[j] = Double.parseDouble(feature[j]);
					}
				}				
				smp.m_score = rankNet.rankingScore(onedata);
			}
			
			Collections.sort(samps);	// rank list
			DocumentOutput.writeLogFile(resultfile, "Ranked samples for id (score <tab> vector): " + doc);
			for (int i = 0; i < samps.size(); i++) {
				DocumentOutput.writeLogFile(resultfile, samps.get(i).m_score + "\t" 
						+ samps.get(i).getFeatures(true));
			}
			
			int cCount = LogisticFile.truePositiveAt(samps, top);
			// One correct count per test document, in the key order of getSamples.
			ret.add(1.0 * cCount);
			t_correct += cCount;
			t_answer += test.getAnswerNum(doc);
			t_ranks += Math.min(top, samps.size());
			t_doc ++;
			
			// As in trainTestListNet, AP is cut at top and divided by the answer count.
			Double ap = LogisticFile.averagePrecisionAt(samps, top) / test.getAnswerNum(doc);
			t_ap += ap;
			
			String log = "pmid=\t" + doc + "\tanswer=\t"
					+ test.getAnswerNum(doc) + "\tcorrect_predict=\t" + cCount +
							"\t_ranknet_\t" + samps.size() + "\tAP=\t" + ap.toString();
			System.out.println(log);
			
			DocumentOutput.writeLogFile(logfile, log);		// each doc has results
		}
		
		DocumentOutput.writeLogFile(logfile, "###### time:" + System.currentTimeMillis());
		// Precision, recall and MAP use the same totals as trainTestListNet, so the two rankers'
		// summaries can be compared directly.
		String content = "precision=\t" + (t_correct / t_ranks ) + "\trecall=\t" + 
				(t_correct / t_answer) + "\tmap=\t" + t_ap / t_doc + "\ncorrect=\t" + 
				t_correct + "\tanswer=\t" + t_answer + "\tranks=\t" + t_ranks + "\tdocument=\t" + t_doc;
		DocumentOutput.writeLogFile(logfile, content);
		System.out.println(content);
		
		System.out.println("finished ranknet testing!");
		return ret;
    }
}
