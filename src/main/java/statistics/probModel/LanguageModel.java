/*
 * Builds a unigram model from a corpus file, turns its counts into add-one smoothed probabilities,
 * and saves or loads them as word-tab-probability lines. readCorpus fills the frequency map, and
 * computeProb filters it and fills the probability map and the fallback for unseen words. getProb
 * answers from those two. readProbModel fills only the probability map, so afterwards unseen words
 * still get whatever fallback the constructor or an earlier computeProb set. trainLanguageModel
 * chains reading, computing and writing.
 */
package statistics.probModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class LanguageModel {

    private double m_smoothingRate;
    private int m_smoothingManner;
    /**
     * The value getProb returns for words missing from m_unigram2Prob when the smoothing manner is
     * Laplace.
     */
    private double m_smoothedProb;
    public static int SMOOTH_LAPLACE = 1;
    public static int SMOOTH_GOOD_TURING = 2;

    HashMap<String, Integer> m_unigram2Frequency = new HashMap<String, Integer>();
    HashMap<String, Double> m_unigram2Prob = new HashMap<String, Double>();

    public LanguageModel() {
        m_smoothingRate = 0.0;
        m_smoothingManner = SMOOTH_LAPLACE;
        m_smoothedProb = 0.0;
    }

    public void computeProb(double smoothingRate, int smoothingManner, int leastFrqn) {
        m_smoothingRate = smoothingRate;
        m_smoothingManner = smoothingManner;
        this.m_unigram2Prob.clear();
        // Filtering runs before the totals, so total and vocab_size count only the words that
        // survive.
        this.filterLowFreq(leastFrqn);

        int total = 0;
        int vocab_size = m_unigram2Frequency.size();
        for (String key : m_unigram2Frequency.keySet()) {
            total += m_unigram2Frequency.get(key);
        }
        System.out.println("vocab size= " + vocab_size);
        // Only the Laplace manner fills the map; with any other manner it stays empty after the
        // clear above.
        if (m_smoothingManner == SMOOTH_LAPLACE) {
            for (String key : m_unigram2Frequency.keySet()) {
                // Add-one example: counts 3 and 1 give total 4 and vocab 2, so the probabilities
                // are 4/6 and 2/6 and an unseen word gets 1/6.
                double tf = m_unigram2Frequency.get(key) + 1;
                this.m_unigram2Prob.put(key, tf / (total + vocab_size));
            }
            m_smoothedProb = 1.0 / (total + vocab_size);
        }
    }

    private void filterLowFreq(int freq) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (String key : this.m_unigram2Frequency.keySet()) {
            int fq = m_unigram2Frequency.get(key);
            // Keeps counts at or above freq, so a threshold of 0 or -1 keeps every word.
            if (fq >= freq)
                map.put(key, fq);
        }
        this.m_unigram2Frequency.clear();
        this.m_unigram2Frequency.putAll(map);
    }
    
    public boolean readCorpus(String filename){
        try {
            this.m_unigram2Frequency.clear();
            System.out.println("start reading corpus!");
            String line, part[];
            BufferedReader freader = new BufferedReader(new FileReader(filename));
            while((line = freader.readLine()) != null){
                // Pipes count as separators; the first whitespace token of each line is skipped by
                // starting at index 1.
                line = line.replaceAll("\\|", " ");
                part = line.split("\\s+");
                for(int i = 1; i < part.length; i++){
                    if(this.m_unigram2Frequency.containsKey(part[i]))
                        m_unigram2Frequency.put(part[i], m_unigram2Frequency.get(part[i]) + 1);
                    else
                    	m_unigram2Frequency.put(part[i], 1);
                }
            }
            freader.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();            
	        return false;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return false;
	    }
		return true;
	}
	
	public boolean readProbModel(String filename) {
        try {
            if (this.m_unigram2Prob == null)
                this.m_unigram2Prob = new HashMap<String, Double>();
            else
                this.m_unigram2Prob.clear();
            String line;
            BufferedReader freader = new BufferedReader(new FileReader(filename));
            while ((line = freader.readLine()) != null) {
                int index = line.indexOf("\t");
                // Lines without a tab are skipped; a value that fails to parse throws
                // NumberFormatException, which is not caught here.
                if (index == -1)
                    continue;
                String key = line.substring(0, index);
                String value = line.substring(index + 1);
                this.m_unigram2Prob.put(key, Double.parseDouble(value));
            }
            freader.close();
            System.out.println("read language model with unigrams: " + this.m_unigram2Prob.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
	}
	
	public boolean writeProbModel(String filename) {
		// try-with-resources closes the writer on both paths; line order follows HashMap
		// iteration, not frequency.
		try (BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename))) {
			String str;
			
			for (Iterator<String> iter = m_unigram2Prob.keySet().iterator(); iter.hasNext();) {
				str = iter.next();
				fwriter.write(str + "\t" + m_unigram2Prob.get(str));
				fwriter.newLine();
			}
		
		} catch (IOException e) {
			e.printStackTrace();      
			return false;
		}
		
		System.out.println("finished saving: " + filename);
		return true;
	}
	
	public double getProb(String s) {
		if(m_unigram2Prob.containsKey(s))
			return m_unigram2Prob.get(s);
		else{
			// Unseen words get the Laplace fallback or, under any other manner, zero.
			if(this.m_smoothingManner == SMOOTH_LAPLACE)
				return m_smoothedProb;
			else
				return 0;		
		}
	}
	
	public static void trainLanguageModel(String fCorpus, double smoothRate, int smoothManner, String fprobModel){
		LanguageModel lm = new LanguageModel();
        if (!lm.readCorpus(fCorpus)) return;
        // A threshold of -1 keeps every counted word.
        lm.computeProb(smoothRate, smoothManner, -1);
        lm.writeProbModel(fprobModel);
	}
}
