/*
 * Scores how likely a query is under a document using several language-model variants, and also
 * offers static term-weighting scores and precision measures over ranked keys. Each instance
 * scorer accepts either raw strings, which it turns into term-frequency maps, or the maps
 * themselves. Each one mixes the document's word distribution with the background LanguageModel,
 * directly or through wordProb. The translation variants also call the TranslationModel, so the
 * matching setters must run before scoring. GlobalConfig.LOG_VALUE decides whether per-word values
 * are summed as logs or multiplied.
 */
package statistics.probModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import statistics.common.BinomialTest;
import statistics.common.DocumentStatistics;
import statistics.common.GlobalConfig;
import statistics.tools.Item;

/**
 * common used query models
 */
public class QueryModel {
	
	private LanguageModel m_langModel;
	private TranslationModel m_transModel;
	private int m_smoothManner;
	/**
	 * m_namda is the background weight in the linear mixes and the pseudo-count in the Dirichlet
	 * formula; m_beta is the translation share in queryProb_smoothQW.
	 */
	private double m_namda = 0.1, m_beta = 0.2;
	
	public static int SMOOTH_DIRICHLET = 2;
	public static int SMOOTH_DEFAULT = 1;
	public static int SMOOTH_RAW = 0;
	
	public void setLanguageModel(LanguageModel lm){ m_langModel = lm; }
	public void setTranslationModel(TranslationModel tm){ m_transModel = tm;}
	public void setSmoothParam(double namda, double beta){
		m_namda = namda;
		m_beta = beta;
	}
	public double getNamda(){ return m_namda; }
	public double getBeta(){ return m_beta; }
	public void setSmoothManner(int mann){ m_smoothManner = mann; }
	public QueryModel(){
		m_smoothManner = SMOOTH_DEFAULT;
	}
	
	public double queryProb_smoothQW(String query, String document){
		HashMap<String, Integer> w_in_q = DocumentStatistics.getTFTable(query);
		HashMap<String, Integer> w_in_d = DocumentStatistics.getTFTable(document);
		return queryProb_smoothQW(w_in_q, w_in_d);
	}
	public double queryProb_smoothQW(HashMap<String, Integer> w_in_q, HashMap<String, Integer> w_in_d){
		double prob;
		
		double sigma; // probability for each query word
		// Total token count of the document, used as the length L in the weights below.
		double doc_len = 0;
		for(String key: w_in_d.keySet())
			doc_len += w_in_d.get(key);
		
		if(GlobalConfig.LOG_VALUE)
			prob = 0.0;
		else
			prob = 1.0;
		for(String q: w_in_q.keySet()){
			// sigma mixes three parts: raw document probability with weight (1-beta)L/(L+namda),
			// background with namda/(L+namda), and translations with beta·L/(L+namda). With L=9,
			// namda=1 and beta=0.2 these weights are 0.72, 0.1 and 0.18.
			sigma  = wordProb(q, w_in_d, SMOOTH_RAW) * (1.0-m_beta)* doc_len/(doc_len + m_namda);
			sigma += m_langModel.getProb(q)* m_namda/(doc_len + m_namda);
			for(String w: w_in_d.keySet()){
				double wd = wordProb(w, w_in_d, SMOOTH_RAW);
				double wq = m_transModel.getTransProb(w, q);
				sigma += wd * wq * m_beta * doc_len/(doc_len + m_namda);
			}
			// A single query word with zero probability makes the whole query zero, or
			// MINUS_INFINITY in log mode, and returns at once.
			if(sigma == 0.0)
				return GlobalConfig.LOG_VALUE?GlobalConfig.MINUS_INFINITY:0.0;
			if(GlobalConfig.LOG_VALUE)
				prob += Math.log(sigma);
			else
				prob *= sigma;
		}
		
		return prob;
	}
	
	public double queryProb_transModel(String query, String document){
		HashMap<String, Integer> w_in_q = DocumentStatistics.getTFTable(query);
		HashMap<String, Integer> w_in_d = DocumentStatistics.getTFTable(document);
		return queryProb_transModel(w_in_q, w_in_d);
	}
	public double queryProb_transModel(HashMap<String, Integer> w_in_q, HashMap<String, Integer> w_in_d){
		double prob;
		
		if(GlobalConfig.LOG_VALUE)
			prob = 0.0;
		else
			prob = 1.0;
		for(String q: w_in_q.keySet()){
			double sigma = 0;
			for(String w: w_in_d.keySet()){
				// SMOOTH_DEFAULT gives each document word a share of background probability before
				// it is weighted by its translation to q.
				double wd = wordProb(w, w_in_d, SMOOTH_DEFAULT);
				double wq = m_transModel.getTransProb(w, q);
				sigma += wd * wq;
			}
			if(sigma == 0.0)
				return GlobalConfig.LOG_VALUE?GlobalConfig.MINUS_INFINITY:0.0;
			if(GlobalConfig.LOG_VALUE)
				prob += Math.log(sigma);
			else
				prob *= sigma;
		}
		
		return prob;
	}
	
	public double queryProb_baseline(String query, String document){
		HashMap<String, Integer> w_in_q = DocumentStatistics.getTFTable(query);
		HashMap<String, Integer> w_in_d = DocumentStatistics.getTFTable(document);
		return queryProb_baseline(w_in_q, w_in_d);
	}
	
	public double queryProb_baseline(HashMap<String, Integer> w_in_q, HashMap<String, Integer> w_in_d){
		double prob;
		
		if(GlobalConfig.LOG_VALUE)
			prob = 0.0;
		else
			prob = 1.0;
		for(String q: w_in_q.keySet()){
			double sigma = 0;
			// Linear interpolation: with namda 0.1, a word seen 2 times in 10 tokens and
			// background 0.01, sigma is 0.9·0.2 + 0.1·0.01 = 0.181.
			sigma = (1-m_namda) * wordProb(q, w_in_d, SMOOTH_RAW) + m_namda * m_langModel.getProb(q);
			if(sigma == 0.0)
				return GlobalConfig.LOG_VALUE?GlobalConfig.MINUS_INFINITY:0.0;
			if(GlobalConfig.LOG_VALUE)
				prob += Math.log(sigma);
			else
				prob *= sigma;
		}
		
		return prob;
	}
	
	public double multiNomial(String query, String document){
		HashMap<String, Integer> w_in_q = DocumentStatistics.getTFTable(query);
		HashMap<String, Integer> w_in_d = DocumentStatistics.getTFTable(document);
		return multiNomial(w_in_q, w_in_d);
	}
	
	/**
	 * Same per-word product as the baseline, times the factorial of the number of distinct query
	 * words; query term counts do not enter.
	 */
	public double multiNomial(HashMap<String, Integer> w_in_q, HashMap<String, Integer> w_in_d){
		double prob;
		
		if(GlobalConfig.LOG_VALUE)
			prob = 0.0;
		else
			prob = 1.0;
		for(String q: w_in_q.keySet()){
			double sigma = 0;
			sigma = (1-m_namda) * wordProb(q, w_in_d, SMOOTH_RAW) + m_namda * m_langModel.getProb(q);
			if(sigma == 0.0)
				return GlobalConfig.LOG_VALUE?GlobalConfig.MINUS_INFINITY:0.0;
			if(GlobalConfig.LOG_VALUE)
				prob += Math.log(sigma);
			else
				prob *= sigma;
		}
		//multiply the polynomial coefficience
		if(GlobalConfig.LOG_VALUE)
			prob += Math.log(BinomialTest.factorial(w_in_q.size()).doubleValue());
		else
			prob *= BinomialTest.factorial(w_in_q.size()).doubleValue();
		
		return prob;
	}
	
	public double wordProb(String w, String document, int mann){
		HashMap<String, Integer> words_in_doc = DocumentStatistics.getTFTable(document);
		return wordProb(w, words_in_doc, mann);
	}
	
	public double wordProb(String w, HashMap<String, Integer> words_in_doc, int mann){
		double bg_pr_w = m_langModel.getProb(w);
		double count_all = 0;
		double count_w = 0;
		for(String key: words_in_doc.keySet())
			count_all += words_in_doc.get(key);
		// An empty document returns 0 under every manner, even when the background probability is
		// non-zero.
		if(count_all == 0.0)
			return 0.0;//Should return a zero probability.
		if(words_in_doc.containsKey(w))
			count_w = words_in_doc.get(w);
		
		// Dirichlet example: count 2 of 10 tokens, namda 0.1 and background 0.01 give (2 + 0.001)
		// / 10.1.
		if(mann == SMOOTH_DEFAULT)
			return (1 - m_namda) * count_w / count_all + m_namda * bg_pr_w;
		else if(mann == SMOOTH_DIRICHLET)
			return (count_w + m_namda * bg_pr_w) / (m_namda + count_all);
		else if(mann == SMOOTH_RAW)
			return count_w / count_all;
		else
			return 0.0;
	}
	
	public static double okapi(String query, String document, HashMap<String, Integer> df_map, double avg_doc_len, double N){
		HashMap<String, Integer> w_in_q = DocumentStatistics.getTFTable(query);
		HashMap<String, Integer> w_in_d = DocumentStatistics.getTFTable(document);
		return okapi(w_in_q, w_in_d, df_map, avg_doc_len, N);
	}
	
	/**
	 * Query words absent from the document add nothing; each matched word adds
	 * tf·log((N-df+0.5)/(df+0.5)) divided by a length-normalised term that grows with tf. The log
	 * turns negative once df exceeds half of N.
	 */
	public static double okapi(HashMap<String, Integer> w_in_q, HashMap<String, Integer> w_in_d, HashMap<String, Integer> df_map, double avg_doc_len, double N){
		double val = 0, len_d = 0;
		double df, tf;
		for(String w: w_in_d.keySet())
			len_d += w_in_d.get(w);		
		
		for(String q: w_in_q.keySet()){
			if(!w_in_d.containsKey(q))
				continue;
			df = 0;
			if(df_map.containsKey(q))
				df = df_map.get(q);
			tf = w_in_d.get(q);
			val += tf * Math.log((N-df+0.5)/(df+0.5)) / (0.5 + 1.5 * len_d/avg_doc_len + tf);
		}
		return val;
	}
	
	public static double poisson(HashMap<String, Integer> w_in_q, HashMap<String, Integer> w_in_d, HashMap<String, Integer> df_map, double doc_num){
		double val = 0, l = 0, df, k, global, local;
		for(String t: w_in_d.keySet())
			l += w_in_d.get(t);
		// local is 1/(1 + eta·(mu/namda)^k·exp(-(mu-namda)·l)) and global is
		// sqrt(log(doc_num/(df+1))); the +1 keeps the log finite for unseen terms. If doc_num is
		// below df+1 the log is negative and the term is NaN.
		double namda = 0.022, mu = 0.013, eta = namda/mu;
		for(String t: w_in_q.keySet()){
			k = 0;
			if(w_in_d.containsKey(t))
				k = w_in_d.get(t);
			df = 1;
			if(df_map.containsKey(t))
				df += df_map.get(t);
			local = 1 + eta * Math.pow(mu/namda, k) * Math.exp(-(mu-namda)*l);
			local = 1.0/local;
			global = Math.sqrt(Math.log(doc_num/df));
			val += local * global;
		}
		return val;
	}
	
	public static int getCorrectCount(Vector<String> goldStandard, ArrayList<Item> sortedResults, int N){
		return getCorrectCount(goldStandard, getKeys(sortedResults), N);
	}

	public static int getCorrectCount(Vector<String> goldStandard, Vector<String> sortedResults, int N){
		int correct = 0;
		// Only the first N results are checked; each result counts once, but a key repeated in the
		// results counts at every position.
		for(int i = 0; i < Math.min(sortedResults.size(), N); i++){
			String result = sortedResults.get(i);
			for(int j = 0; j < goldStandard.size(); j++){
				if(result.equals(goldStandard.get(j))){
					correct++;
					break;
				}
			}
		}
		return correct;
	}
	
	public static double getPrecisionAt(Vector<String> goldStandard, ArrayList<Item> sortedResults, int N){
		return getPrecisionAt(goldStandard, getKeys(sortedResults), N);
	}
	
	public static double getPrecisionAt(Vector<String> goldStandard, Vector<String> sortedResults, int N) {
		// Divides by min(size, N), so an empty result list gives 0/0, which is NaN.
		return 1.0*getCorrectCount(goldStandard, sortedResults, N)/Math.min(sortedResults.size(), N);
	}
	
	public static double getAveragePrecisionAt(Vector<String> goldStandard, ArrayList<Item> sortedResults, int N){
		return getAveragePrecisionAt(goldStandard, getKeys(sortedResults), N);
	}
	
	public static double getAveragePrecisionAt(Vector<String> goldStandard, Vector<String> sortedResults, int N) {
		double ap = 0.0;
		int correct = 0;
		for(int i = 0; i < Math.min(sortedResults.size(), N); i++){
			String curR = sortedResults.get(i);
			int rel_R = 0;
			for(int j = 0; j < goldStandard.size(); j++){
				if(curR.equals(goldStandard.get(j))){
					rel_R = 1;
					break;
				}
			}
			if(rel_R==1){
				correct++;
				// Sums the precision at each relevant rank without dividing by the number of
				// relevant items; hits at ranks 1 and 3 give 1 + 2/3 ≈ 1.667.
				ap += correct * 1.0/(i+1);
			}
		}
		return ap;
	}
	
	/**
	 * Keys keep the order of the input list, so ranks stay aligned for the precision methods.
	 */
	public static Vector<String> getKeys(ArrayList<Item> sortedResults){
		Vector<String> ret = new Vector<String>();
		for(Item it: sortedResults)
			ret.add(it.getKey());
		return ret;
	}
	
	public static Vector<String> getKeys(Vector<Item> sortedResults){
		Vector<String> ret = new Vector<String>();
		for(Item it: sortedResults)
			ret.add(it.getKey());
		return ret;
	}
}
