/*
 * Ranks candidate MeSH main headings for a document from the headings of its neighbour documents,
 * and scores those rankings against the document's own headings. Neighbours come either from
 * cosine similarity over TF-IDF maps built from a filtered training set, or from a
 * whitespace-separated score file loaded by readSimilarScores into per-query lists that sim_john
 * and getSimilarDocuments(String, int) read. Headings are weighted by vote count, summed score or
 * a graph built from them, then sorted. setTrainingDocumentSet must run before getTFIDFMap, since
 * it fills the document-frequency table. getSimilarMHs fills three shared maps that
 * topNeighborHeading and the getters read.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import statistics.rank.GraphRank;
import statistics.tools.Item;

public class DocumentSimilarity {

	/**
	 * Strategy codes for weighting headings; callers compare them by value, and any code other
	 * than ST_SIMILARITY counts each neighbour as one vote in getSortedMHs.
	 */
	public static int ST_POPULARITY = 1;
	public static int ST_SIMILARITY = 2;
	public static int ST_MIXED = 3;
	/**
	 * Largest score read by readSimilarScores; it starts at 0, so negative scores never raise it.
	 */
	private double m_maxSimilarity = 0;
	
	/**
	 * Maps pmid to Document for both training and similar documents; it is never cleared, so
	 * repeated calls add to it.
	 */
	private HashMap<String, Document> m_trainDocs;
	private HashMap<String, HashMap<String, Double>> m_pmid2TFIDFTable;
	private DocumentStatistics m_docStat;
	private HashMap<String, Integer> m_dfTable;
	private HashMap<String, Integer> m_allRCs;
	/**
	 * Maps a query pmid to its (target pmid, score) entries in file order until
	 * getSimilarDocuments sorts the list in place.
	 */
	private HashMap<String, Vector<Item>> m_similarArticles;
	private HashMap<String, Double> m_mh2Freq = new HashMap<String, Double>();
	private HashMap<String, Double> m_mh2Sim = new HashMap<String, Double>();
	private HashMap<String, Double> m_mh2MaxSim = new HashMap<String, Double>();
	
	/**
	 * The three getters return the live maps that getSimilarMHs clears and refills, not copies.
	 */
	public HashMap<String, Double> getFreqMap(){
		return m_mh2Freq;
	}
	
	public HashMap<String, Double> getSimMap(){
		return m_mh2Sim;
	}
	
	public HashMap<String, Double> getMaxSimMap(){
		return m_mh2MaxSim;
	}
	
	public DocumentSimilarity(){

		m_pmid2TFIDFTable = new HashMap<String, HashMap<String, Double>>();
		m_docStat = new DocumentStatistics();
		m_trainDocs = new HashMap<String, Document>();
		
		m_similarArticles = new HashMap<String, Vector<Item>>();
		m_allRCs = new HashMap<String, Integer>();
	}
	

	public void setSimilarDocument(Vector<Document> vtDocs){
		
		convertDocuments(vtDocs);
	}
	
	/**
	 * Filtering runs before the DF table is built, and m_dfTable is set before buildTFIDFTables
	 * because getTFIDFMap reads it.
	 */
	public void setTrainingDocumentSet(Vector<Document> vtDocs){

		m_docStat.setDocumentVector(vtDocs);
		m_docStat.filterDocument();
		m_docStat.buildDFTable();
		convertDocuments(m_docStat.getDocuments());
		m_dfTable = m_docStat.getDFTable();
		
		buildTFIDFTables();
	}
	
	/**
	 * Also used by setSimilarDocument, so those documents enlarge the N used by tfidf and get
	 * TF-IDF tables if training is set later.
	 */
	private void convertDocuments(Vector<Document> docs){

		for(Document doc:docs){
			m_trainDocs.put(doc.getPmid(), doc);
		}		
	}
	
	
	private void buildTFIDFTables(){

		for(String key:m_trainDocs.keySet()){

			HashMap<String, Double> map = getTFIDFMap(m_trainDocs.get(key));
			m_pmid2TFIDFTable.put(key, map);
		}
	}
	
	
	/**
	 * Scores every document that has a TF-IDF table against the term-weight map doc using
	 * sim_tfidf, sorts by Item's ordering and returns the first topN documents; fewer come back
	 * when fewer documents are known.
	 */
	public Vector<Document> getSimilarDocuments(HashMap<String, Double> doc, int topN){

		Vector<Item> sortedResults = new Vector<Item>();
		
		for(String pmid:m_pmid2TFIDFTable.keySet()){
			HashMap<String, Double> d1 = m_pmid2TFIDFTable.get(pmid);
			double sim = sim_tfidf(d1, doc);
			sortedResults.add(new Item(pmid, sim));			
		}
		Collections.sort(sortedResults);
		
		Vector<Document> ret = new Vector<Document>();
		for(int i=0; i<Math.min(topN, sortedResults.size()); i++){
			String pmid = sortedResults.get(i).getKey();
			ret.add(m_trainDocs.get(pmid));
		}		
		
		return ret;
	}

	
	/**
	 * calculate the similarity value
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static double sim_tfidf(HashMap<String, Double> d1, HashMap<String, Double> d2){

		//find the overlapping term set
		double sim = 0.0;
		
		// Only terms present in both maps add to the dot product. Example: d1={a:1,b:1}, d2={a:1}
		// gives 1/sqrt(2*1), about 0.707.
		for(String term:d1.keySet()){
			if(d2.containsKey(term)){
				
				double v1 = d1.get(term).doubleValue();
				double v2 = d2.get(term).doubleValue();
				
				sim += v1*v2;
			}
		}
		
		//calculate the norm of each vector.
		double norm1 = norm(d1);
		double norm2 = norm(d2);
		
		// norm returns a sum of squares, so the square root of their product is the product of the
		// two vector lengths; an empty or all-zero map makes this 0/0, which is NaN.
		return sim/Math.sqrt(norm1*norm2);
	}


	public HashMap<String, Double> getTFIDFMap(Document doc){

		HashMap<String, Double> ret = new HashMap<String, Double>();		
		
		// Title and abstract are joined with a space so their edge words stay separate terms.
		String content = doc.getTitle(true) + " " +  doc.getAbstract(true);
		
		HashMap<String, Integer> tf_table = DocumentStatistics.getTFTable(content);
		double total = 0;
		for(String term:tf_table.keySet())
			total += tf_table.get(term);

		// Term frequency is the count divided by the document's total term count; a term missing
		// from the DF table is given df 0.
		for(String term:tf_table.keySet()){
			double df = 0;
			if(m_dfTable.containsKey(term))
				df = m_dfTable.get(term).intValue();
			
			double val = tfidf(tf_table.get(term)/total, df);
			ret.put(term, val);
		}

		return ret;
	}
	
	/**
	 * tf * (log N/(1+df))
	 * @param tf
	 * @param df
	 * @return
	 */
	private double tfidf(double tf, double df){

		// The document count divided by (1+df) is a double division. Example: 100 documents and df
		// 9 give log(10), about 2.303, and tf 2/20 gives 0.23; a df of N or more makes the log
		// zero or negative.
		return tf*Math.log(m_trainDocs.size()/(1+df));
	}

	private static double norm(HashMap<String, Double> tab){

		double val = 0.0;
		for(String term:tab.keySet()){
			double v = tab.get(term).doubleValue();
			val += v*v;
		}
		return val;
	}
	
	/**
	 * Returns the number of the document's headings that occur among the neighbours' headings, and
	 * the count of distinct neighbour headings.
	 */
	public int[] coverage(Vector<Document> similarDocs, Document doc){
		
		HashMap<String, Integer> answers = doc.getMainheadingMap(true);
		HashMap<String, Integer> similarMHs = new HashMap<String, Integer>();

		for(Document d:similarDocs)
			similarMHs.putAll(d.getMainheadingMap(true));		

		int[] ret = new int[2];
		ret[0] = 0;
		ret[1] = similarMHs.size();
		
		for(String mh:answers.keySet()){
			if(similarMHs.containsKey(mh))
				ret[0]++;
		}			
		
		return ret;
	}
	
	/**
	 * get the ranked meshheadings of a given article.
	 * @param similarDocs
	 * @param doc
	 * @return
	 */
	private Vector<Item> getSortedMHs(Vector<Document> similarDocs, Document doc, int strategy){
		
		HashMap<String, Double> mhList = new HashMap<String, Double>();
		
	
		// sim stays 1.0 for every strategy but ST_SIMILARITY, so a heading's weight is its vote
		// count. Example: three neighbours with scores 0.5, 0.4 and 0.2 give 3.0 by popularity or
		// 1.1 by similarity.
		double sim = 1.0;
		for(Document d:similarDocs){			
			HashMap<String, Integer> mhs = d.getMainheadingMap(true);
			if(strategy == ST_SIMILARITY)
				sim = sim_john(doc.getPmid(), d.getPmid());			
						
			for(String key:mhs.keySet()){
				if(mhList.containsKey(key)){
					mhList.put(key, mhList.get(key) + sim);
				}
				else{
					mhList.put(key, sim);		
				}
			}
		}
		
		Vector<Item> sortedList = new Vector<Item>();
		
		for(String mh:mhList.keySet()){
			sortedList.add(new Item(mh, mhList.get(mh)));
		}		
		
		Collections.sort(sortedList);
		
		return sortedList;
	}
	
	/**
	 * test the frequency distributions.
	 * @param similarDocs
	 * @param doc
	 * @return
	 */
	public HashMap<Integer, Integer> freqDistribution(Vector<Document> similarDocs, Document doc){
		
		HashMap<String, Integer> answers = doc.getMainheadingMap(true);
		Vector<Item> sortedList = getSortedMHs(similarDocs, doc, ST_POPULARITY);		
		
		HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
		for(int i=0; i<sortedList.size(); i++){
			Item it = sortedList.get(i);
			int freq = (int) it.getValue();
						
			if(answers.containsKey(it.getKey())){
				if(ret.containsKey(freq))
					ret.put(freq, ret.get(freq) + 1);
				else
					ret.put(freq, 1);
			}
			else{
				if(!ret.containsKey(freq))
					ret.put(freq, 0);
			}
		}

		return ret;
	}
	
	/**
	 * MeSH heading rank distribution
	 * @param similarDocs
	 * @param doc
	 * @return
	 */
	public HashMap<Integer, Integer> rankDistribution(Vector<Document> similarDocs, Document doc, int strategy){
		
		HashMap<String, Integer> answers = doc.getMainheadingMap(true);
		Vector<Item> sortedList = getSortedMHs(similarDocs, doc, strategy);		
		
		HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
		for(int i=0; i<sortedList.size(); i++){
			Item it = sortedList.get(i);
			int rank = i+1;
										
			if(answers.containsKey(it.getKey())){
				if(ret.containsKey(rank))
					ret.put(rank, ret.get(rank) + 1);
				else
					ret.put(rank, 1);
			}
			else{
				if(!ret.containsKey(rank))
					ret.put(rank, 0);
			}
		}

		return ret;
	}

	/**
	 * MeSH heading rank distribution
	 * @param sortedList
	 * @param doc
	 * @return
	 */
	public HashMap<Integer, Integer> rankDistribution(ArrayList<Item> sortedList, Document doc){
		
		HashMap<String, Integer> answers = doc.getMainheadingMap(true);
		
		HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
		for(int i=0; i<sortedList.size(); i++){
			Item it = sortedList.get(i);
			int rank = i+1;
										
			if(answers.containsKey(it.getKey())){
				if(ret.containsKey(rank))
					ret.put(rank, ret.get(rank) + 1);
				else
					ret.put(rank, 1);
			}
			else{
				if(!ret.containsKey(rank))
					ret.put(rank, 0);
			}
		}

		return ret;
	}

	
	/**
	 * get the ranked similar meshheadings of a given document.
	 * @param similarDocs
	 * @param doc
	 * @param top
	 * @param strategy
	 * @return hits within the top ranks, summed precision at each hit, number of ranked headings
	 */
	public double[] similarRanking(Vector<Document> similarDocs, Document doc, int top, int strategy){
		
		HashMap<String, Integer> answers = doc.getMainheadingMap(true);
		Vector<Item> sortedList = getSortedMHs(similarDocs, doc, strategy);		
		
		double[] rets = new double[3];
		rets[0] = 0.; //at top rank
		rets[1] = 0.; //MAP
		rets[2] = 0.; //total ranked headings.
		
		double topr = 0.0;
		for(int i=0; i<sortedList.size(); i++){
			
			if(answers.containsKey(sortedList.get(i).getKey())){
				if(i+1 <= top)
					rets[0] ++;
				topr ++;
				rets[1] += topr/(i+1.0);
			}
			
			rets[2] ++;
		}

		return rets;
	}
	
	public Vector<Item> graphRank(Vector<Document> similarDocs, Document doc, MeSHHeadings mesh, int strategy){
		
		HashMap<String, Double> mat = new HashMap<String, Double>();
		HashMap<String, Integer> unique = new HashMap<String, Integer>();
		HashMap<String, Integer> freq = new HashMap<String, Integer>();
		
		
		//update the similarity matrix, scan the articles once.
		int index = 0;
		for(Document d:similarDocs){
		
			double sim = sim_john(doc.getPmid(), d.getPmid());

			Vector<String> mhs = d.getMainheadingVector(true);
			for(int i=0; i<mhs.size(); i++){
				String ki = mhs.get(i);
				
				if(freq.containsKey(ki))
					freq.put(ki, freq.get(ki)+1);
				else
					freq.put(ki, 1);
				
				if(!unique.containsKey(ki)){
					unique.put(ki, index);
					index++;
				}
				
				// j starts at i, so each heading also pairs with itself, and each pair is stored
				// under one order only, which is why the lookup below tries both orders.
				for(int j=i; j<mhs.size(); j++){
					String key = ki + Document.VERTICAL_LINE + mhs.get(j);
					if(mat.containsKey(key)){
						mat.put(key, mat.get(key) + sim);
					}
					else{
						mat.put(key, sim);
					}
				}
			}
		}

		Vector<Item> ret = new Vector<Item>();
		ret.setSize(unique.size());
		for(String mh:unique.keySet()){
			ret.set(unique.get(mh), new Item(mh, 0));
		}		
		
		int N = ret.size();
		double[][] M = new double[N][N];
		
		for(int i=0; i<N; i++){
			Item iti = ret.get(i);
			for(int j=0; j<N; j++){
				Item itj = ret.get(j);

				double v = 0.0;
				String key = iti.getKey() + Document.VERTICAL_LINE + itj.getKey();
				if(mat.containsKey(key)){
					v = mat.get(key);
				}
				else{
					key = itj.getKey() + Document.VERTICAL_LINE + iti.getKey();
					if(mat.containsKey(key)){
						v = mat.get(key);
					}
				}
				
				// Self-loops are set to zero so a heading gets no score from itself.
				if(i == j)
					M[i][i] = 0.0;
				else{
					double cp = mesh.conditionalProb(itj.getKey(), iti.getKey());
					// m_maxSimilarity stays 0 until readSimilarScores has read a positive score, and
					// c2 is then 0.
					double c2 = m_maxSimilarity == 0 ? 0.0 : (v/m_maxSimilarity)/Math.min(freq.get(iti.getKey()), freq.get(itj.getKey()));
					
					M[i][j] = 0.7*cp + 0*c2;
				}
			}
		}
		
		GraphRank rank = new GraphRank();
		
		// Each pr[i] is read as the score of the heading at index i of ret before the list is
		// sorted.
		double[] pr = rank.powerMethod(M, 0.85, 1e-10);
		for(int i=0; i<N; i++){
			Item it = ret.get(i);
			it.setValue(pr[i]);
			ret.set(i, it);
		}
			
		Collections.sort(ret);
		return ret;
	}
	
	public Vector<String> getSimilarMHs(Vector<Document> similarDocs, Document doc){
		
		Vector<String> vtMHs = new Vector<String>();
		
		// Clearing first means the maps describe only the last document passed, which
		// topNeighborHeading then reads.
		m_mh2Freq.clear(); m_mh2Sim.clear(); m_mh2MaxSim.clear();
		for(Document d:similarDocs){
			
			HashMap<String, Integer> mhs = d.getMainheadingMap(true);
			double sim = sim_john(doc.getPmid(), d.getPmid());
						
			for(String key:mhs.keySet()){
				if(m_mh2Freq.containsKey(key))
					m_mh2Freq.put(key, m_mh2Freq.get(key) + 1);
				else
					m_mh2Freq.put(key, 1.);
				
				if(m_mh2Sim.containsKey(key)){
					m_mh2Sim.put(key, m_mh2Sim.get(key) + sim);
				}
				else
					m_mh2Sim.put(key, sim);
				
				// Keeps the highest single-neighbour score for each heading.
				if(m_mh2MaxSim.containsKey(key)){
					if(m_mh2MaxSim.get(key) < sim){
						m_mh2MaxSim.put(key, sim);
					}
				}
				else
					m_mh2MaxSim.put(key, sim);				
			}
		}

		for(String mh:m_mh2Freq.keySet()){
			vtMHs.add(mh);
		}
		
		return vtMHs;
	}
	
	//utility functions.
	public HashMap<String, Integer> readList(String filename){
		
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		try{
			BufferedReader freader = new BufferedReader(new FileReader(filename));
			String line;
			while((line=freader.readLine()) != null){
				map.put(line.trim(), 1);
			}
			
			freader.close();
			System.out.println("read translation model: " + filename);
			
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	public double[] getPMIDOverlap(String filename1, String filename2){

		HashMap<String, Integer> map1, map2;
		map1 = readList(filename1);
		map2 = readList(filename2);

		int found = 0;
		for(String key:map1.keySet())
			if(map2.containsKey(key))
				found++;
		
		// Holds the number of keys common to both files, then the distinct line counts of the
		// first and second file.
		double[] ret = new double[3];
		ret[0] = found; ret[1] = map1.size(); ret[2] = map2.size();
		
		return ret;
	}

	//#dist format: <pmid_query, pmid_target, sim_score>
	public void readSimilarScores(String filename){

		try (BufferedReader freader = new BufferedReader(new FileReader(filename))) {
			String line;
			while((line=freader.readLine()) != null){
				String[] parts = line.split("\\s+");
				
				// Lines without exactly three whitespace-separated fields are skipped; a third
				// field that is not a number throws NumberFormatException, which is not caught
				// here.
				if(parts.length != 3)
					continue;
				
				// Records every target pmid for saveSimilarPMIDs; reading a file twice appends its
				// entries again to the lists.
				m_allRCs.put(parts[1], 1);
				
				double val = Double.parseDouble(parts[2]);
				if(m_maxSimilarity < val){
					m_maxSimilarity = val;
				}
				
				if(m_similarArticles.containsKey(parts[0])){
					
					Vector<Item> list = m_similarArticles.get(parts[0]);
					list.add(new Item(parts[1], val));
					m_similarArticles.put(parts[0], list);
				}
				else{
					Vector<Item> list = new Vector<Item>();
					list.add(new Item(parts[1], val));
					m_similarArticles.put(parts[0], list);
				}
			}
			
			
			System.out.println("finished processing: " + filename);
			
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveSimilarPMIDs(String filename){
		
		try{
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			// Writes each distinct target pmid on its own line in hash-map order.
			for(String key:m_allRCs.keySet()){
				fwriter.write(key);
				fwriter.newLine();
			}
			
			fwriter.close();
			System.out.println("finished saving: " + filename);		
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	//load from local data.
	public Vector<Document> getSimilarDocuments(String pmid, int top){
		
		// Returns null, not an empty vector, for an unknown pmid.
		if(!m_similarArticles.containsKey(pmid))
			return null;
		
		Vector<Document> docs = new Vector<Document>();
		Vector<Item> list = m_similarArticles.get(pmid);		
		
		// Sorting reorders the stored list itself. Entries outside the training set and the query
		// itself are skipped, so fewer than top documents may come back.
		Collections.sort(list);
		for(int i=0; i<Math.min(top, list.size()); i++){
			String pm = list.get(i).getKey();
			if(m_trainDocs.containsKey(pm) && !pm.equals(pmid)){
				Document doc = m_trainDocs.get(pm);
				docs.add(doc);
			}
		}
		
		return docs;
	}
	
	public double sim_john(String pmid1, String pmid2){

		Vector<Item> list; String target;
		// pmid1's list is searched first; if it exists but lacks pmid2, pmid2's list is not
		// checked and the result is 0.
		if(m_similarArticles.containsKey(pmid1)){
			list = m_similarArticles.get(pmid1);
			target = pmid2;
		}
		else{
			if(m_similarArticles.containsKey(pmid2)){
				list = m_similarArticles.get(pmid2);
				target = pmid1;
			}
			else
				return 0;
		}
		
		for(int i=0; i<list.size(); i++){
			if(list.get(i).getKey().equals(target))
				return list.get(i).getValue();
		}
		
		return 0;
	}

	/**
	 * Returns the position just after the first gap above 0.1 between neighbouring values,
	 * otherwise the list size. Example: 0.9, 0.85, 0.6 gives 2; an empty list gives 1.
	 */
	public static int decideCutoff(ArrayList<Item> sortedList){
		
		//find the first drop larger than 0.1.
		int i = 0;
		for(i=0; i<sortedList.size() - 1; i++){
			double dif = sortedList.get(i).getValue() - sortedList.get(i+1).getValue();
			if(dif > 0.1)
				return i+1;
		}
		
		return i+1;
	}
	
	public Vector<String> topNeighborHeading(int strategy, int top){
		
		HashMap<String, Double> table = null;
		// Any strategy other than ST_POPULARITY, ST_MIXED included, uses the summed scores.
		if(strategy == ST_POPULARITY)
			table = m_mh2Freq;
		else
			table = m_mh2Sim;
		
		Vector<Item> sorted = new Vector<Item>();
		for(String mh:table.keySet())
			sorted.add(new Item(mh, table.get(mh)));
		Collections.sort(sorted);
		
		Vector<String> ret = new Vector<String>();
		for(int i=0; i<Math.min(top, sorted.size()); i++)
			ret.add(sorted.get(i).getKey());
		
		return ret;
	}

	private Vector<Item> breakTies(Vector<Item> list){
		
		Vector<Item> ret = new Vector<Item>();
		
		for(int i=0; i<list.size(); ){
			
			Item it = list.get(i);
			
			double v = it.getValue();
			int offset = 1;
			// Only adjacent equal values form a run, so ties are found only when equal values sit
			// next to each other.
			while((i+offset<list.size()) && (list.get(i+offset).getValue() == v)){
				offset ++;
			}
			
			if(offset != 1){	
				for(int j=0; j<offset; j++){
					// Each tied item gains a random amount below 0.01, so the sort that follows
					// orders ties at random.
					ret.add(new Item(list.get(i+j).getKey(), list.get(i+j).getValue() + 0.01*Math.random()));
				}
			}
			else
				ret.add(new Item(list.get(i).getKey(), list.get(i).getValue()));
				
			i += offset;
		}			
		
		Collections.sort(ret);
		
		return ret;
	}
}
