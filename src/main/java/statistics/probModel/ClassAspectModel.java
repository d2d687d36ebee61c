/*
 * Fits a class–aspect–word mixture by expectation maximisation and then scores text against each
 * class. The corpus file gives class labels and pipe-separated document ids, and the document
 * table gives each id's title and abstract. readCorpus and readDocuments must both run before EM.
 * EM first selects frequent terms and builds uniform starting tables, then iterates. rank reads
 * the fitted tables and the word index, so it needs EM to have finished, and it leaves all of that
 * shared state unchanged.
 */
package statistics.probModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import statistics.common.Document;
import statistics.common.DocumentFileReader;
import statistics.common.DocumentStatistics;

public class ClassAspectModel {
	private int classCount = 0, aspectCount = 0, wordCount = 0;
	
	private double pClass[] = null;
	/**
	 * Indexed [aspect][class]; after init and after each M step, each class column sums to 1 over
	 * the aspects.
	 */
	private double pAspectGivenClass[][] = null;
	/**
	 * Indexed [word index][aspect], with word indices taken from w2Index; each aspect column sums
	 * to 1 over the vocabulary.
	 */
	private double pWordGivenAspect[][] = null;
	
	/**
	 * Parallel lists: cList entry i is a class label and dList entry i holds that class's document
	 * ids, joined by '|'.
	 */
	private ArrayList<String> cList = new ArrayList<String>(), dList = new ArrayList<String>();
	private HashMap<String, Document> docMap;
	
	/**
	 * Position i holds the total corpus frequency of the word that w2Index maps to i.
	 */
	private ArrayList<Integer> w2tf;
	private HashMap<String, Integer> w2Index;
	
	public ClassAspectModel(int aspects){
		aspectCount = aspects;
	}
	
	public void readCorpus(String filename){
		try {
            System.out.println("start reading: " + filename);
            String line;
            int index;
            BufferedReader freader = new BufferedReader(new FileReader(filename));
            while((line = freader.readLine()) != null){
            	if(line.isEmpty())
            		continue; 
            	index = line.indexOf('\t');
            	// Lines without a tab are dropped whole, so cList and dList always grow together
            	// and stay aligned.
            	if(index == -1)
            		continue;
            	cList.add(line.substring(0, index));
            	dList.add(line.substring(index+1));
            }
            freader.close();
            System.out.println("finished processing: " + filename);
		}catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	public void readDocuments(String filename){
		DocumentFileReader fileReader = new DocumentFileReader();
    	fileReader.getDocumentVector(null, null, filename);
    	docMap = fileReader.getDocumentTable();
	}
	
	private void termSelection(int threshold){
		HashMap<String, Integer> temp = new HashMap<String, Integer>();
		for(String sid: docMap.keySet()){
			Document doc = docMap.get(sid);
			// Frequencies are summed over every loaded document, including any that no class in
			// dList refers to.
			String cont = doc.getTitle(true) + " " + doc.getAbstract(true);
			HashMap<String, Integer> tf = DocumentStatistics.getTFTable(cont); 
			for(String t: tf.keySet()){
				if(temp.containsKey(t))
					temp.put(t, temp.get(t) + tf.get(t));
				else
					temp.put(t, tf.get(t));
			}
		}
		int index = 0;
		w2Index = new HashMap<String, Integer>();
		w2tf = new ArrayList<Integer>();
		for(String w: temp.keySet()){
			// The test is strictly greater than: with threshold 50 a word seen 51 times is kept
			// and one seen 50 times is dropped.
			if(temp.get(w) > threshold){
				w2tf.add(temp.get(w));
				w2Index.put(w, index++);
				System.out.println(w + "\t" + temp.get(w));
			}
		}
		
		temp.clear();
		double m, var, t;
		for(String w: w2Index.keySet()){
			// Mean count per class is the total frequency over the number of classes; 120
			// occurrences across 4 classes give 30.
			m = w2tf.get(w2Index.get(w)) * 1.0 / cList.size();
			var = 0.0;
			for(int c = 0; c < cList.size(); c++){
				// Every id listed in dList must exist in docMap, or doc is null when its title is
				// read.
				String doclist[] = dList.get(c).split("\\|");
				String content = "";
				for(int i = 0; i < doclist.length; i++){
					Document doc = docMap.get(doclist[i]);
					content += doc.getTitle(true) + " " + doc.getAbstract(true) + " ";
				}
				HashMap<String, Integer> tf = DocumentStatistics.getTFTable(content);
				t = tf.containsKey(w)?tf.get(w):0;
				var += (t-m) * (t-m);
			}
			var /= cList.size();
			System.out.println(w + "\t" + var);
		}
	}
	private void init(){
		classCount = cList.size();
		pClass = new double[classCount];
		double t = 0.0;
		for(int i = 0; i < dList.size(); i++){
			String list[] = dList.get(i).split("\\|");
			// The class prior is proportional to the class's document count; classes with 3 and 1
			// ids get 0.75 and 0.25.
			pClass[i] = list.length;
			t += list.length;
		}
		for(int i = 0; i < pClass.length; i++)
			pClass[i] /= t;
		
		pAspectGivenClass = new double[aspectCount][classCount];
		for(int i = 0; i < aspectCount; i++){
			for(int j = 0; j < classCount; j++){
				pAspectGivenClass[i][j] = 1.0 / aspectCount;
			}
		}
		int V = w2tf.size();
		pWordGivenAspect = new double[V][aspectCount];
		for(int i = 0; i < aspectCount; i++){
			for(int j = 0; j < V; j++)
				pWordGivenAspect[j][i] = 1.0 / V;
		}
	}  
	private void EM(int T){
		this.termSelection(50);
		this.init();
		int t = 0;
		int V = w2tf.size();
		// pwac[w][a][c] is the posterior of the (aspect, class) pair for word w; it takes V times
		// aspects times classes doubles.
		double pwac[][][] = new double[V][aspectCount][classCount];
		double sum;
		// Copy of the previous pAspectGivenClass, used only for the convergence test at the end of
		// the round.
		double ac[][] = new double[aspectCount][classCount];
		while(t++ < T){
			//E step
			for(int a = 0; a < aspectCount; a++){
				for(int c = 0; c < classCount; c++){
					ac[a][c] = pAspectGivenClass[a][c];
				}
			}
			for(int w = 0; w < V; w++){
				sum = 0.0;
				for(int a = 0; a < aspectCount; a++){
					for(int c = 0; c < classCount; c++){
						// This sum normalises pwac[w], so that its entries sum to 1 over all
						// aspect–class pairs.
						sum += pWordGivenAspect[w][a] * pAspectGivenClass[a][c] * pClass[c];
					}
				}
				for(int a = 0; a < aspectCount; a++){
					for(int c = 0; c < classCount; c++){
						pwac[w][a][c] = pWordGivenAspect[w][a] * pAspectGivenClass[a][c] * pClass[c] / sum;
					}
				}
			}
			//M step
			for(int a = 0; a < aspectCount; a++){
				for(int c = 0; c < classCount; c++){
					// The expected counts of this round replace the previous estimate.
					pAspectGivenClass[a][c] = 0.0;
					for(int w = 0; w < V; w++){
						// Expected count: the word's corpus frequency times its posterior for this
						// pair; the column is normalised below.
						pAspectGivenClass[a][c] += w2tf.get(w) * pwac[w][a][c];
					}
				}
			}
			for(int c = 0; c < classCount; c++){
				sum = 0.0;
				for(int a = 0; a < aspectCount; a++)
					sum += pAspectGivenClass[a][c];
				for(int a = 0; a < aspectCount; a++)
					pAspectGivenClass[a][c] /= sum;
			}
			for(int w = 0; w < V; w++){
				for(int a = 0; a < aspectCount; a++){
					pWordGivenAspect[w][a] = 0.0;
					for(int c = 0; c < classCount; c++){
						pWordGivenAspect[w][a] += w2tf.get(w) * pwac[w][a][c];
					}
				}
			}
			for(int a = 0; a < aspectCount; a++){
				sum = 0.0;
				for(int w = 0; w < V; w++)
					sum += pWordGivenAspect[w][a];
				for(int w = 0; w < V; w++)
					pWordGivenAspect[w][a] /= sum;
			}
			// The loop stops early once every entry of pAspectGivenClass has moved by at most 1e-7
			// since the snapshot; otherwise it runs T rounds.
			boolean conv = true;
			for(int a = 0; a < aspectCount; a++)
				for(int c = 0; c < classCount; c++)
					if(Math.abs(pAspectGivenClass[a][c] - ac[a][c]) > 1e-7){
						conv = false;
						break;
					}
			if(conv)
				break;
		}
	}
	/**
	 * Returns one log score per class: the sum over distinct in-vocabulary words of log(sum over
	 * aspects of p(w|a)p(a|c)p(c)). Repeated words count once, and a zero sum adds a large
	 * negative constant instead of negative infinity.
	 */
	double[] rank(String content){
		double f[] = new double[classCount];
		double sum;
		HashMap<String, Integer> tf = DocumentStatistics.getTFTable(content);
		for(int c = 0; c < classCount; c++){
			f[c] = 0.0;
			for(String wd: tf.keySet()){
				if(!this.w2Index.containsKey(wd))
					continue;
				int w = w2Index.get(wd);
				sum = 0.0;
				for(int a = 0; a < aspectCount; a++){
					sum += pWordGivenAspect[w][a] * pAspectGivenClass[a][c] * pClass[c];
				}
				if(sum == 0.0)
					f[c] += -9.999999E6;
				else
					f[c] += Math.log(sum);
			}
		}
		return f;
	}
}
