/*
 * Turns a document and a list of candidate MeSH main headings into ARFF-style rows, one
 * comma-separated row per heading keyed by its normalized form, with the class label first. Corpus
 * statistics come from setTrainingDocuments, and the translation and language models are read from
 * files and attached to the title and abstract query models. getTrainingExamples chooses the
 * candidates from a document's answers and their tree neighbours. computeFeatures builds the rows
 * and keeps the header from its first heading in m_header. The static appenders then add columns
 * to every row of the same map and return the matching @attribute lines, so the header text must
 * be joined in the same order as the calls.
 */
package statistics.common;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

import statistics.probModel.LanguageModel;
import statistics.probModel.QueryModel;
import statistics.probModel.TranslationModel;
import statistics.tools.Item;

public class FeatureExtractor
{
	public static int FEA_TITLE = 1;
	public static int FEA_ABSTRACT = 2;
	public static int FEA_TITLE_ABSTRACT = 3;
	
	public static int POS_FIRST_SEN = 1;
	public static int POS_LAST_SEN = 2;
	public QueryModel m_qmTitle = new QueryModel();
	public QueryModel m_qmAbstract = new QueryModel();
	public TranslationModel m_tmTitle2MH = new TranslationModel();
	public TranslationModel m_tmAbstract2MH = new TranslationModel();
	public LanguageModel m_langModel = new LanguageModel();
	/**
	 * Shared statistics object; computeFeatures reads its DF table, document count and average
	 * lengths, so one of the setTrainingDocuments overloads must run before it.
	 */
	public  DocumentStatistics m_wordStat = new DocumentStatistics();
	/**
	 * Empty until the first heading is processed, and then kept for the life of the object, so
	 * every later row must follow the same column layout.
	 */
	public String m_header = "";
	
	public void setTrainingDocuments(Vector<Document> docs)
	{
		// Order matters: filtering removes documents without MeSH terms before DF counts and
		// average lengths are taken, so all three describe the same set.
		m_wordStat.setDocumentVector(docs);
		m_wordStat.filterDocument();
		m_wordStat.buildDFTable();
		m_wordStat.computeDocAvgLen();
	}
	
	public void setTrainingDocuments(String filename)
	{
		// This path fills the DF table, document count and average lengths from the file header
		// and leaves the document vector unset.
		m_wordStat.loadDFTable(filename);
	}
	
	public QueryModel getTitleQueryModel()
	{
		return m_qmTitle;
	}

	public QueryModel getAbstractQueryModel()
	{
		return m_qmAbstract;
	}

	public void readTranslationModel(String filename, int type)
	{
		// Only FEA_TITLE and FEA_ABSTRACT are handled; any other type, including
		// FEA_TITLE_ABSTRACT, reads nothing.
		if(type == FeatureExtractor.FEA_TITLE)
		{
			m_tmTitle2MH.readModelFromFile(filename);
			m_qmTitle.setTranslationModel(m_tmTitle2MH);
		}else if(type == FeatureExtractor.FEA_ABSTRACT)
		{
			m_tmAbstract2MH.readModelFromFile(filename);
			m_qmAbstract.setTranslationModel(m_tmAbstract2MH);
		}
	}

	public void readLanguageModel(String filename)
	{
		m_langModel.readProbModel(filename);
		
		// One language model instance is shared by both query models, so reloading it changes
		// both.
		m_qmTitle.setLanguageModel(m_langModel);
		m_qmAbstract.setLanguageModel(m_langModel);
	}

	public Vector<MainHeading> getTrainingExamples(MeSHHeadings mesh, Document doc)
	{
		Vector<MainHeading> results = new Vector<MainHeading>();
		// get the answers for this document
		Vector<String> answers = doc.getAnswerVector(true);
		// Positives are the headings named in the document's own answer list and are listed first
		// in the result.
		Vector<MainHeading> positives = mesh.getMHVector(answers);
		results.addAll(positives);

		// negatives: first child and first sibling of each tree node of the positives
		Vector<MainHeading> negatives = new Vector<MainHeading>();
		for(MainHeading mh : positives)
		{
			HashMap<String, Integer> treeNums = mh.getTreeNums();
			// For each tree number of each positive, the first child and the first sibling, when
			// present, become negatives; nothing removes duplicates, so one heading can appear
			// several times or as both a positive and a negative.
			for(String node : treeNums.keySet())
			{
				Vector<MainHeading> neg = mesh.getChildren(node);
				if(neg != null)
					negatives.add(neg.get(0));
				neg = mesh.getSiblings(node);
				if(neg != null)
					negatives.add(neg.get(0));
			}
		}		
		results.addAll(negatives);
		return results;
	}

	public HashMap<String, String> computeFeatures(MeSHHeadings mesh, Vector<MainHeading> mhList, Document doc, boolean withClassLabel)
	{
		String title = doc.getTitle(true);
		String abs = doc.getAbstract(true);
		Vector<String> sentences = doc.getAbstract();
		String first_sen = "";
		// The first and last sentences are normalized like the title and abstract, and both stay
		// empty when the abstract has no sentences; a one-sentence abstract gives the same string
		// for both.
		if(sentences.size() > 0)
			first_sen = Document.Normalize(sentences.get(0));
		String last_sen = "";
		if(sentences.size() > 0)
			last_sen = Document.Normalize(sentences.get(sentences.size()-1));
		
		HashMap<String, Integer> dfData = m_wordStat.getDFTable();	
		HashMap<String, Integer> answers = doc.getMainheadingMap(true);
		double docNum = m_wordStat.getDocNum();
		
		HashMap<String, Integer> ti_tf = DocumentStatistics.getTFTable(title);
		HashMap<String, Integer> ab_tf = DocumentStatistics.getTFTable(abs);
		HashMap<String, Integer> doc_tf = new HashMap<String, Integer>();
		doc_tf.putAll(ti_tf);
		doc_tf.putAll(ab_tf);
		// get features for each MH
		HashMap<String, String> feaMap = new HashMap<String, String>();
		double param = 0.1;
		for(MainHeading mh : mhList)
		{
			String sz_mh = mh.getStemmedMH();
			Vector<Item> features = new Vector<Item>(); 
			if(withClassLabel){
				// The label is 1 only when the heading's normalized form is among the document's
				// main headings; without withClassLabel every row is labelled 0.
				if(answers.containsKey(mh.normalizedMH()))
					features.add(new Item( "@attribute class {1,0}", 1));
				else
					features.add(new Item( "@attribute class {1,0}", 0));
			}else
				features.add(new Item( "@attribute class {1,0}", 0));
			
			HashMap<String, Integer> mh_tf = DocumentStatistics.getTFTable(sz_mh);
			double value = 0;
			
			double docLen = m_wordStat.getAvgAbsLen();
			double titleLen = m_wordStat.getAvgTitleLen(); 

			// The header is taken from the first heading's item list, so it describes the columns
			// produced for that heading.
			if(m_header.isEmpty())
				m_header = featureHeader(features);
			// Rows are keyed by the normalized heading, so two candidates with the same normalized
			// form leave only the later row.
			feaMap.put(mh.normalizedMH(), featureValues(features, withClassLabel));
		}

		return feaMap;
	}

	private Vector<Item> getMHFeatures(MeSHHeadings mesh, MainHeading mh, int total_doc)
	{
		Vector<Item> features = new Vector<Item>();
		double value = 0;

		// on MeSH headings
		String key = mh.normalizedMH();
		// Both values are looked up by the normalized heading in the MeSH statistics and added in
		// a fixed order: medline probability, then subheaded rate.
		value = mesh.getMedProb(key);
		features.add(new Item( "@attribute medlineProb real", value));

		value = mesh.getSubheadedRate(key);
		features.add(new Item( "@attribute subheadedRate real", value));

		return features;
	}

	private Vector<Item> signatureFeature(MainHeading mh, String text)
	{
		// Padding with spaces lets a term match as a whole word at the very start or end of the
		// text, while " cell " does not match inside "cells".
		text = " "+text+" ";
		Vector<Item> ret = new Vector<Item>();

		HashMap<String, Integer> map = mh.getSignatureTerms();
		int appeared = 0;
		int num = 0;
		// appeared becomes 1 if any signature term occurs as an exact phrase, while num counts the
		// terms whose words all occur anywhere; for text "risk of heart attack", the term "heart
		// attack" sets both, and "attack heart" adds only to num.
		for(String key : map.keySet())
		{
			String ak = " "+key+" ";
			if(text.indexOf(ak) != -1) appeared = 1;
			if(binaryAllUnigraminText(key, text))	num++;
		}
		ret.add(new Item("@attribute binarySignTerm real", appeared));
		ret.add(new Item("@attribute numSignTerm real", num));

		return ret;
	}

	private Item binaryExactMatchingEntryTerm(MainHeading mh, String doc)
	{
		// Returns 1 as soon as one entry term occurs as an exact space-bounded phrase, and 0 if
		// none does.
		doc = " "+doc+" ";
		HashMap<String, Integer> map = mh.getEntryTerms();
		for(String key : map.keySet())
		{
			String k = " "+key+" ";
			if(doc.indexOf(k) != -1)
				return new Item("@attribute binaryExactMatchETerm real", 1);
		}
		return new Item("@attribute binaryExactMatchETerm real", 0);
	}

	private Item binaryAllUnigramOfEntryTerm(MainHeading mh, String doc)
	{
		// The padding is needed because binaryAllUnigraminText searches for space-bounded words
		// and does not pad the text itself.
		doc = " "+doc+" ";
		HashMap<String, Integer> map = mh.getEntryTerms();
		for(String key : map.keySet())
		{
			if(binaryAllUnigraminText(key, doc))
				return new Item("@attribute binaryAllUnigramOfETerm real", 1);
		}

		return new Item("@attribute binaryAllUnigramOfETerm real", 0);
	}

	// true if every unigram of the entry occurs as a whole word in the space-padded text
	private boolean binaryAllUnigraminText(String entry, String text)
	{
		// Repeated words in the entry collapse into one key, so each distinct word is checked
		// once.
		HashMap<String, Integer> map = DocumentStatistics.getTFTable(entry);
		for(String key : map.keySet())
		{
			String k = " "+key+" ";
			if(text.indexOf(k) == -1)
				return false;
		}
		return true;
	}

	private String featureHeader(Vector<Item> list)
	{
		if(list == null || list.size() == 0)
		{
			System.out.println("error in feature Header");
			return "";
		}

		// The header is the relation line followed by each item's attribute line, in list order,
		// so its columns line up with featureValues.
		String ret = "@relation mesh-heading-ranking\n";
		for(Item it : list)
			ret += it.getKey()+"\n";

		return ret;
	}

	private String featureValues(Vector<Item> list, boolean withClassLabel)
	{
		if(list == null || list.size() == 0)
		{
			System.out.println("error in feature values");
			return "";
		}

		String ret = "";
		if(withClassLabel)
			ret += (int)list.get(0).getValue();
		else ret += 0;
		// Other values keep at most five decimals and drop trailing zeros; for example 0.1234567
		// is written as 0.12346 and 2.0 as 2.
		DecimalFormat df = new DecimalFormat("##.#####");
		for(int i = 1; i < list.size(); i++)
			ret += ","+df.format(list.get(i).getValue());

		return ret;
	}

	public static boolean allZeros(String content)
	{
		String[] parts = content.split(",");
		double value = 0;
		for(int i = 0; i < parts.length; i++)
		{
			// Fields equal to the MINUS_INFINITY value from GlobalConfig are left out of the sum;
			// the row counts as all zeros when the rest add up to 0, so "0,0.5,-0.5" returns true,
			// and a non-numeric field throws NumberFormatException.
			if(Double.parseDouble(parts[i]) != GlobalConfig.MINUS_INFINITY)
				value += Double.parseDouble(parts[i]);
		}
		if(value == 0)
			return true;
		return false;
	}

	public static String freqSimilarityFeature(HashMap<String, String> features, DocumentSimilarity docSim)
	{
		String ret = "";
		boolean first_round = true;
		// Changing the value of an existing key during keySet iteration is not a structural
		// change, so the loop can write the longer row back without a
		// ConcurrentModificationException.
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);
			feature += ","+docSim.getFreqMap().get(mh);
			// The attribute lines are added only on the first pass, so the header gets two lines
			// whatever the number of headings, and an empty map gives an empty string.
			if(first_round) 
				ret += "@attribute neighborFreq real \n";
			feature += ","+docSim.getSimMap().get(mh);			
			if(first_round)
				ret += "@attribute neighborSim real\n";
			
			features.put(mh, feature);
			first_round = false;
		}
		
		return ret;
	}
	
	public static String topCorrelationFeature(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		// The mutual information column goes before the conditional probability column, and the
		// returned header lines keep that order.
		String ret = mutualInformation(features, docSim, topMHs, mesh);
		ret += conditionalProb(features, docSim, topMHs, mesh);
		return ret;
	}
	
	private static String googleDistance(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);			
			// smallest distance to any of the top MHs
			double g = 1.0;
			// The smallest distance over the top headings is kept, starting at 1.0, and 1 minus it
			// is appended; with no top headings the value is 0.
			for(String tMH : topMHs)
			{
				double p12 = mesh.googleDistance(mh, tMH);
				if(p12 < g)
					g = p12;
			}
			feature += ","+(1.0-g);			
			features.put(mh, feature);
		}
		return "@attribute topMHGoogleDist"+topMHs.size()+" real\n";
	}
	
	private static String mutualInformation(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);			
			// max mutual information with any of the top MHs
			double mi = 0.0;
			for(String tMH : topMHs)
			{
				double p12 = mesh.conditionalProb(mh, tMH);
				double p1 = mesh.getCorpusProb(mh);
				double p2 = mesh.getCorpusProb(tMH);
				// Pairs where either probability is zero are skipped, which avoids a zero or
				// infinite logarithm; the result never goes below 0.
				if(p12 > 0 && p1 > 0)
				{
					// For example, p12 = 0.2, p1 = 0.1 and p2 = 0.5 give 0.2 × 0.5 × ln 2 ≈
					// 0.0693.
					double v = p12*p2*Math.log(p12/p1);
					if(mi < v)
						mi = v;
				}
			}
			feature += ","+(mi);			
			features.put(mh, feature);
		}
		return "@attribute topMHMutualInfo"+topMHs.size()+" real\n";
	}
	
	private static String conditionalProb(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);			
			// max of conditional probability divided by p(top MH)
			double cp = 0.0;
			for(String tMH : topMHs)
			{
				double p12 = mesh.conditionalProb(mh, tMH);
				double p2 = mesh.getCorpusProb(tMH);
				// Keeps the largest ratio of conditionalProb(mh, top) to the top heading's corpus
				// probability; for example, 0.3 / 0.6 gives 0.5, and top headings with zero
				// probability are skipped.
				if(p2 != 0 && (p12/p2) > cp)
					cp = (p12/p2);
			}
			feature += ","+cp;			
			features.put(mh, feature);
		}
		return "@attribute topMHMaxConProb"+topMHs.size()+" real \n";
	}
	
	private static String reverseConProb(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);			
			// max of reverse conditional probability divided by p(mh)
			double cp = 0.0;
			for(String tMH : topMHs)
			{
				// Same as conditionalProb with the arguments swapped, and divided by the
				// candidate's own corpus probability, so a candidate with zero probability gets 0.
				double p12 = mesh.conditionalProb(tMH, mh);
				double p2 = mesh.getCorpusProb(mh);
				if(p2 != 0 && (p12/p2) > cp)
					cp = (p12/p2);
			}
			feature += ","+cp;			
			features.put(mh, feature);
		}
		return "@attribute topMHMaxReverseConProb"+topMHs.size()+" real \n";
	}
	
	private static String cosineSimilarity(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);			
			// max cosine with any of the top MHs
			double cp = 0.0;
			for(String tMH : topMHs)
			{
				// Keeps the largest cosine over the top headings, with 0 as the floor when there
				// are none.
				double p12 = mesh.cosine(mh, tMH);
				if(p12 > cp)
					cp = p12;
			}
			feature += ","+cp;			
			features.put(mh, feature);
		}
		return "@attribute topMHCosine"+topMHs.size()+" real \n";
	}
	
	private static String jaccardSimilarity(HashMap<String, String> features, DocumentSimilarity docSim, Vector<String> topMHs, MeSHHeadings mesh)
	{
		for(String mh : features.keySet())
		{
			String feature = features.get(mh);			
			// max Jaccard similarity with any of the top MHs
			double cp = 0.0;
			for(String tMH : topMHs)
			{
				// Keeps the largest Jaccard similarity over the top headings, also with 0 as the
				// floor.
				double p12 = mesh.jaccardSimilarity(mh, tMH);
				if(p12 > cp)
					cp = p12;
			}
			feature += ","+cp;			
			features.put(mh, feature);
		}
		return "@attribute topMHMaxJaccard"+topMHs.size()+" real \n";
	}
	
	
	/**
	 * Gives the fraction of the entry's adjacent word pairs that also occur next to each other in
	 * the content; for the entry "a b c" and content "x a b y", ab matches and bc does not, giving
	 * 0.5; a one-word entry gives 0.
	 */
	public static double bigramOverlap(String entry, String content)
	{
		String[] unigrams = entry.split("\\s+");
		if(unigrams.length <= 1) return 0;
		String[] sWords = content.split("\\s+");

		double olap = 0.0;
		for(int i = 0; i < unigrams.length - 1; i++)
		{
			String wi = unigrams[i];
			String wi_1 = unigrams[i+1];
			for(int j = 0; j < sWords.length-1; j++)
			{
				if(wi.equals(sWords[j]) && wi_1.equals(sWords[j+1]))
				{
					olap += 1.0;
				
					// Stopping at the first match counts each entry bigram at most once, however
					// often it repeats in the content.
					break;
				}
			}
		}
		return olap/(unigrams.length - 1);
	}

	public static double unigramOverlap(HashMap<String, Integer> entry, HashMap<String, Integer> content)
	{
		double olap = 0.0;
		for(String key : entry.keySet())
		{
			if(content.containsKey(key))
				olap += 1.0;
		}
		// Gives the fraction of the entry's distinct words that appear in the content; an empty
		// entry map gives 0.0/0, which is NaN.
		return olap/entry.size();
	}
	
	public static double unigramOverlap(String entry, String content)
	{
		// Both strings become word sets through getTFTable, so repeats do not count; "heart
		// disease" against "heart attack" gives 1/2 = 0.5.
		HashMap<String, Integer> map1 = DocumentStatistics.getTFTable(entry);
		HashMap<String, Integer> map2 = DocumentStatistics.getTFTable(content);

		return unigramOverlap(map1, map2);
	}
	

}
