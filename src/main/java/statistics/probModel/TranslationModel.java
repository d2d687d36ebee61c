package statistics.probModel;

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

import statistics.common.DocumentOutput;
import statistics.common.DocumentStatistics;
import statistics.common.GlobalConfig;
import statistics.tools.Item;

public class TranslationModel {

	private HashMap<String, Double> m_transProb; //source_word@target_word -> translation_prob
	private Vector< HashMap<String, Integer> > m_sPair;  //source_word  frequency
	private Vector< HashMap<String, Integer> > m_tPair;  //target_word frequency
	private HashMap<String, Integer> m_wordsInSource; // source_word 
	private HashMap<String, Integer> m_wordsInTarget; // target_word 
		
	public static String SEPARATOR = "@";
	public static String NULL_SLOT = "#NULL";
	public int m_count_threshold = 0;
	
	public TranslationModel(){
		m_transProb = new HashMap<String, Double>();
		m_sPair = new Vector< HashMap<String,Integer> >();
		m_tPair = new Vector< HashMap<String,Integer> >();
		m_wordsInSource = new HashMap<String,Integer>();
		m_wordsInTarget = new HashMap<String,Integer>();
	}
	
	/** 
	 * clear intermediate results
	 */
	public void initialize()
	{
		if(m_transProb != null)
			m_transProb.clear();
		else
			m_transProb = new HashMap<String, Double>();		
		if( m_wordsInSource != null)
			m_wordsInSource.clear();
		else
			m_wordsInSource = new  HashMap<String,Integer>();
		
		if( m_wordsInTarget != null)
			m_wordsInTarget.clear();
		else
			m_wordsInTarget = new  HashMap<String,Integer>();
	}
	
	/**
	 * Training function, used for Expectation Maximization 
	 * 
	 * @param iteration iteration steps
	 */
	public void computeProb( int iteration, String identifier )
	{
		String log = "";
		log += "training sample=\t" + m_tPair.size() + "\r\n";
		log += "source words=\t" + this.m_wordsInSource.size() + "\r\n";
		log += "Target words=\t" + this.m_wordsInTarget.size() + "\r\n";
		log += "(source,target) unigram pair size=\t" + this.m_transProb.size();
		
		String logfile = identifier + "_model_c" + this.m_count_threshold + ".log.txt";
		// write log information 
		DocumentOutput.writeLogFile(logfile, log);
		
		for ( int itr=0; itr< iteration; itr++){
			log = "";
			long tm = System.currentTimeMillis();
			HashMap<String, Double> count_s_t_i = new HashMap<String, Double>();
			for ( int i=0; i< m_tPair.size(); i++ ){
				for ( String tWord: m_tPair.get(i).keySet()){
					//<target_word, frequency>
					if ( !m_wordsInTarget.containsKey(tWord))
						continue ;
					double prob_t_i = 0;
					for ( String sWord: m_sPair.get(i).keySet() ){
						if ( !m_wordsInSource.containsKey(sWord))
							continue;
						//P(v | w,\theta_m )
						String tmp = sWord + SEPARATOR + tWord;
						if ( m_transProb.containsKey(tmp) ){
							prob_t_i += m_transProb.get(tmp);
						}							
					}
					for ( String sWord : m_sPair.get(i).keySet() ){
						if ( !m_wordsInSource.containsKey(sWord))
							continue;
						String tmp = sWord + SEPARATOR + tWord;
						if ( m_transProb.containsKey(tmp)){
							double c_s_si = m_sPair.get(i).get(sWord);
							double c_t_ti = m_tPair.get(i).get(tWord);
							// E-step: splits the joint count c(s)*c(t) of this sample across the
							// sample's source words in proportion to the current P(t|s). prob_t_i
							// sums those P values, so the shares for one tWord add up to c(s)*c(t)
							// summed over sources.
							double value = m_transProb.get(tmp) * c_s_si * c_t_ti/ prob_t_i;
							// Key is source@target@sampleIndex. Splitting on the first SEPARATOR
							// assumes words never contain "@".
							count_s_t_i.put(tmp + SEPARATOR + i, value);
						}
					}
				}
			}
			
			log += "count_s_t_i size: " + count_s_t_i.size() + "\r\n";
			log += "table building time spent: " + ( System.currentTimeMillis() - tm );
			
			System.out.println("count_s_t_i size: " + count_s_t_i.size());
			System.out.println("table building time spent: " + ( System.currentTimeMillis() - tm ) );
			
			String debugkey = "";
			double crossEnt= 0;
			int time_count = 0;
			
			// Only existing keys get put() here, so the map is not structurally changed and
			// iterating its keySet stays valid. The counts were built from the previous
			// probabilities, so updating in place does not affect this pass.
			for( String key : m_transProb.keySet() ){
				int index = key.indexOf(SEPARATOR);
				String sWord = key.substring( 0, index );
				double norm_s = 0;
				double count_s_t_all = 0;
				// Scans every target word, once per key of m_transProb.
				Vector<String> tWords = this.getAssociatedTargetWords(sWord);
				for ( int i=0; i< m_sPair.size(); i++ ){
					String key_sti = key + SEPARATOR + i;
					if ( count_s_t_i.containsKey(key_sti)){
						count_s_t_all += count_s_t_i.get(key_sti);
					}
					for ( int t = 0; t< tWords.size(); t++ ){						
						// norm_s depends only on sWord: the total expected count of sWord over all
						// its targets and samples.
						String key1 = sWord + SEPARATOR + tWords.get(t) +SEPARATOR + i;
						if ( count_s_t_i.containsKey(key1))
							norm_s += count_s_t_i.get(key1);
					}
				}
				// M-step: normalises per source word, so P(t|s) summed over t is 1. Example:
				// expected counts 3 for (s,t1) and 1 for (s,t2) give 0.75 and 0.25.
				double update_prob = count_s_t_all/norm_s ;
				this.m_transProb.put( key, update_prob );
				// Summed -p*log(p) over all pairs. It is only logged and printed.
				crossEnt += (-update_prob)* Math.log(update_prob);
				debugkey = key;
				
				// Post-increment: logs at the first key and then after every further 1000 keys.
				if( time_count++ % 1000 ==0  ) {
					long tm1 = System.currentTimeMillis();
					log += time_count +"th key updating time spent: " + ( tm1 - tm ) + "\r\n";
					System.out.println( time_count +"th key updating time spent: " + ( tm1 - tm ) );
					tm = tm1;
				}
			}
			// Writes a snapshot after every iteration. The file name carries the threshold and the
			// iteration index.
			writeProbModel ( identifier + "_model_c" + this.m_count_threshold +"_" + itr );
			log += "prob. updating time spent: " + ( System.currentTimeMillis() - tm )+"\r\n";
			
			System.out.println("iteration= "+itr+ " entropy= "+ crossEnt+ " prob= " + this.m_transProb.get( debugkey ));
			log += "iteration\t" + itr + "\tentropy\t" + crossEnt + "\tprob\t" + this.m_transProb.get(debugkey);
			//write log information
			DocumentOutput.writeLogFile(logfile, log);
		}			
	}
	
	public Vector<String> getAssociatedTargetWords( String sKey){
		Vector<String> words = new Vector<String>();
		for ( String key: m_wordsInTarget.keySet() ){
			String keyProb = sKey + SEPARATOR + key;
			if( m_transProb.containsKey( keyProb ) ){
				words.add(key);
			}
		}
		return words;
	}
	
	
	/**
	 * read a parallel corpus from training file to generate translation probabilities
	 * The training file contains two line for one sample 
	 * The first line is the source document
	 * the second line is the target document
	 * 
	 * @param filename parallel corpus file
	 * @param freq co-occurrence count threshold
	 */
	public boolean readCorpus(String filename, int freq ){
		
		try{
			m_count_threshold = freq;
			m_wordsInSource.clear();
			m_wordsInTarget.clear();
			m_transProb.clear();
			HashMap<String, Integer> tempHashMap = new HashMap<String, Integer>();
			
			System.out.println("start reading corpus!");
			BufferedReader freader = new BufferedReader( new FileReader( filename ));
			String line_s = freader.readLine(); // source text
			String line_t = freader.readLine(); // target text		
			int cnt = 0;
			//read file line by line sequently
			while( line_s != null && line_t != null ){
				int index = line_s.indexOf(":");
				// Text up to the first ":" is dropped. A pair is skipped if either line has no
				// ":".
				if(index != -1 ){
					line_s = line_s.substring(index+1);
					if( (index = line_t.indexOf(":")) != -1){
						line_t = line_t.substring(index+1);
						HashMap<String, Integer> hash_s = DocumentStatistics.getTFTable(line_s);
						// m_sPair and m_tPair are never cleared, so each call appends samples.
						// Index i must refer to the same pair in both.
						m_sPair.add( hash_s );
						HashMap<String, Integer> hash_t = DocumentStatistics.getTFTable(line_t);
						m_tPair.add( hash_t );
						
						//get the cooccurred (source, target) frequency
						//one source word with one target word
						for ( String sKey : hash_s.keySet()){
							for ( String tKey : hash_t.keySet() ){
								String key =sKey + SEPARATOR + tKey; 
								if( tempHashMap.containsKey(key)){
									// The co-occurrence count is tf(s)*tf(t), summed over samples.
									// Example: s twice and t three times in one sample adds 6.
									tempHashMap.put(key, hash_s.get(sKey) * hash_t.get(tKey)+ tempHashMap.get(key));
								}else{
									tempHashMap.put(key, hash_s.get(sKey) * hash_t.get(tKey));
								}
							}
						}
						cnt++;
					}
				}
				line_s = freader.readLine();
				line_t = freader.readLine();
			}
			
			String sWord, tWord; 
			for ( String key: tempHashMap.keySet() ){
				double value = 0;
				int index = key.indexOf(SEPARATOR);
				sWord = key.substring(0, index );
				tWord = key.substring( index+SEPARATOR.length());
				
				//filter low frequency words
				if(( value = tempHashMap.get(key) )> freq  ){
					m_transProb.put(key, value );
					if ( !m_wordsInSource.containsKey( sWord))
						m_wordsInSource.put(sWord, 1);
					if ( !m_wordsInTarget.containsKey( tWord ))
						m_wordsInTarget.put(tWord, 1);
				}
			}
			// clear translation cache
			tempHashMap.clear();
			
			System.out.println("training sample = "+ cnt );
			System.out.println("source words="+ this.m_wordsInSource.size() );
			System.out.println("Target words="+ this.m_wordsInTarget.size() );
			System.out.println("(source,target) unigram pair size= "+ this.m_transProb.size() );
			freader.close();			
		}catch ( FileNotFoundException e){
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * write the translation probability model to file
	 * 
	 * @param filename
	 */
	public boolean writeProbModel(String filename){
		try (BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename))) {
			for ( String key: m_transProb.keySet() ){
				fwriter.write(key+"\t"+ m_transProb.get(key) );
				fwriter.newLine();
			}
		}catch ( IOException e){
			e.printStackTrace();
			return false;
		}
		System.out.println("finished saving model"+ filename );
		return true;
	}
	
	/**
	 * get translation probability of word pair
	 * 
	 * @param source source word
	 * @param target target word
	 * @return translation probability
	 */
	public double getTransProb(String source, String target){
		String key = source + SEPARATOR + target;
		if( m_transProb.containsKey(key)){
			return m_transProb.get(key);
		}	
		return 0;
	}
	
	/**
	 * The probability of two documents translate to each other
	 * 
	 * @param srcDoc source document
	 * @param trgDoc target document
	 * @return translation prob.
	 */
	public double docTransProb(String srcDoc, String trgDoc){
		HashMap<String, Integer>srcWords = DocumentStatistics.getTFTable(srcDoc);
		HashMap<String, Integer>trgWords = DocumentStatistics.getTFTable(trgDoc);
		return docTransProb(srcWords, trgWords);
	}
	
	/**
	 * The probability of two documents translate to each other
	 * 
	 * @param srcWords source documents
	 * @param trgWords target documents
	 * @return translation prob.
	 */
	public double docTransProb(HashMap<String, Integer>srcWords, HashMap<String, Integer>trgWords ){
		double prob = 1.0;
		if (GlobalConfig.LOG_VALUE)
			prob = 0.0;
		for ( String tWord: trgWords.keySet() ){
			double sigma = 0;
			for ( String sWord: srcWords.keySet()){
				if( m_transProb.containsKey(sWord + SEPARATOR + tWord ))
					sigma += m_transProb.get(sWord + SEPARATOR + tWord);
			}
			// Any target word with no known pair makes the whole document probability 0, or
			// MINUS_INFINITY in log mode.
			if( sigma ==0 ) 
				return GlobalConfig.LOG_VALUE? GlobalConfig.MINUS_INFINITY: 0;
			if(GlobalConfig.LOG_VALUE ){
				prob += Math.log(sigma);
				// Each sum is divided by the number of distinct source words, in both branches.
				prob -= Math.log( srcWords.size());
			}
			else prob *= sigma / srcWords.size();
		}
		// An empty target map returns 1.0, or 0.0 in log mode.
		return prob;
	}
	
	
	
	/**
	 * Read translation model from file 
	 * 
	 * @param filename
	 */
	public void readModelFromFile( String filename ){
		try {
			// Clears the probabilities and vocabularies but not the sample vectors.
			this.initialize(); //initialize the translation model
			BufferedReader freader = new BufferedReader( new FileReader( filename));
			String line;
			while( ( line = freader.readLine() )!= null){
				int index  = line.indexOf("\t");
				// Expects the key<TAB>value lines written by writeProbModel. Lines without a tab
				// are skipped. A bad number throws NumberFormatException, which is not caught.
				if( index != -1 ){
					String key = line.substring(0,index);
					double value = Double.parseDouble( line.substring(index+1) );
					this.m_transProb.put(key, value);
					index = key.indexOf(SEPARATOR);
					if(  index != -1 ){
						this.m_wordsInSource.put(key.substring(0,index),1);
						this.m_wordsInTarget.put(key.substring(index+SEPARATOR.length()), 1);
					}
				}
			}
			
			freader.close();
			System.out.println("read translation model: "+ filename );
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Given a source or target language word, retrieve its top candidates in the other language
	 * 
	 * @param input source word or target word
	 * @param N top N words
	 * @param bSourceOrTarget true: source language; false: target language 
	 * @return top candidates 
	 */
	public HashMap<String, Double> getTopN_Prob(String input, int N, boolean bSourceOrTarget){
		HashMap<String, Double> temp = new HashMap<String, Double>();
		ArrayList<Item> list = new ArrayList<Item>();
		System.out.println((bSourceOrTarget?"source_key=\t": "target_key=\t")+input);
		for ( String key : m_transProb.keySet() ){
			int index = key.indexOf(SEPARATOR);
			if( index != -1 ){
				String source = key.substring(0,index);
				String target = key.substring(index + SEPARATOR.length());
				if( bSourceOrTarget){
					if( source.equals(input)){
						list.add(new Item(target, this.m_transProb.get(key)));
					}
				}else if( target.equals(input)){
					list.add( new Item( source, this.m_transProb.get(key)));
				}
			}
		}
		if( list.size() ==0 ){
			System.out.println("no words can match the input");
			// Callers get null rather than an empty map when nothing matches.
			return null;
		}
		//sort the candidates by their probabilities
		Collections.sort(list);
		
		int i =0, cnt = 0;
		// Takes the first N items in Item's sort order. The returned HashMap does not keep that
		// order, and N <= 0 yields an empty map.
		while( cnt<N&& i<list.size()){
			temp.put( list.get(i).getKey(), list.get(i).getValue());
			cnt++;
			System.out.println("key=\t"+list.get(i).getKey() +" \tprob=\t"+list.get(i).getValue() );
			i++;
		}		
		return temp;
	}
	
	
	
	/**
	 * Read a file containing many words, which can be source words or target words
	 * 
	 * @param filename 
	 * @return a vector storing the words read from the file
	 */
	public Vector<String> readWords(String filename){
		Vector<String> result = new Vector<String>();
		try {
			BufferedReader freader = new BufferedReader( new FileReader( filename ));
			String line;
			while( (line = freader.readLine())!= null){
				result.add(line);
			}
			freader.close();
			return result;
		}catch ( FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void trainTranslationModel( String fCorpus, int iteration, int countThreshold,
			String fModel, String identifier ){
	
		TranslationModel tm = new TranslationModel();
		if( !tm.readCorpus( fCorpus, countThreshold) ) return;
		tm.computeProb(iteration, identifier);
		tm.writeProbModel(fModel);		
	}
	
}
