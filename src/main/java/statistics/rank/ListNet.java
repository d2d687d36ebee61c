/*
 * Learns a linear ranking function by the ListNet method. Each list is a group of comma-separated
 * rows whose column 0 is a target score and whose later columns are features. train reads the
 * files, scales each feature by its largest absolute training value, then runs gradient descent on
 * the cross entropy between the softmax of the targets and the softmax of the scores. It picks
 * weights by how many positive rows predict finds near the top of each development list. m_weights
 * and m_maxValues can be saved and reloaded, and rankingScore needs both set first.
 */
package statistics.rank;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import statistics.common.DocumentOutput;
import statistics.tools.Item;

public class ListNet
{
	/**
	 * Largest absolute training value per feature column, used as the divisor. A zero entry leaves
	 * that column unscaled.
	 */
	private double[]m_maxValues;
	private double[] m_weights;
	public double[] modelWeights()
	{
		return m_weights;
	}
	/**
	 * Column 0 of every row holds the target score, so feature k lives at index k+1.
	 */
	private int m_oracleScoreOffset = 1;
	private int m_topN = 25;
	/**
	 * Collects the '@' lines seen by readData, which are later copied to the training log.
	 */
	private String m_fileHeader = "";
	
	public void writeModelToFile(String filename)
	{
		try
		{
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for(int i=0; i<m_weights.length; i++)
			{
				// Each line is index, tab, max value, tab, weight, the format readModelFromFile
				// parses.
				fwriter.write(Integer.toString(i)+"\t"+Double.toString(m_maxValues[i])+"\t"+Double.toString(m_weights[i]));
				fwriter.newLine();
			}
			
			fwriter.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both arrays are sized by the number of non-empty lines, and each line's first column says
	 * where it goes. Lines may come in any order, but the indices must cover 0 to n-1.
	 */
	public void readModelFromFile(String filename)
	{
		try
		{
			BufferedReader freader = new BufferedReader(new FileReader(filename));
			
			Vector<String> lineVector = new Vector<>();
			String line;
			while((line=freader.readLine())!=null)
			{
				if(line.length()>0)
				{
					lineVector.add(line);
				}
			}
			
			freader.close();
			
			int size = lineVector.size();
			m_maxValues = new double[size];
			m_weights = new double[size];
			
			for(int i=0; i<size; i++)
			{
				line = lineVector.elementAt(i);
				String[]parts = line.split("\\t");
				int index = Integer.parseInt(parts[0]);
				double maxValue = Double.parseDouble(parts[1]);
				double weight = Double.parseDouble(parts[2]);
				
				m_maxValues[index] = maxValue;
				m_weights[index] = weight;
			}
	
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public ListNet(int n)
	{
		m_topN = n;
	}
	
	/**
	 * Each f[i] is the dot product of w with row i's features, skipping column 0. For example,
	 * w={0.5,2} and row {1,0.4,0.1} give 0.2+0.2=0.4.
	 */
	private double[] score(double[] w, List<double[]> x)
	{
		double[] f = new double[x.size()];
		for(int i=0; i<x.size(); i++)
		{
			f[i] = 0;
			for(int j=0; j<w.length; j++)
			{
				f[i] += w[j]*x.get(i)[j+m_oracleScoreOffset];
			}
		}		
		return f;
	}
	
	public double rankingScore(double[] x)
	{
		// x must be a full row with a leading target slot, so it is one longer than the weights.
		if(x.length != m_weights.length+m_oracleScoreOffset)
		{
			System.out.println("input feature |f| != |w|+1, length mismatch!");
			return 0;
		}
		// Scales the caller's array in place, so passing the same array twice scales it twice.
		normalizeVector(x);
		double sc = 0;
		for(int i=0; i<m_weights.length; i++)
		{
			sc += m_weights[i] * x[i+m_oracleScoreOffset];
		}
		return sc;
	}
	
	/**
	 * Gradient of the cross entropy with respect to w: the sum over rows of (softmax of scores
	 * minus softmax of targets) times the row's features. For two rows with equal targets, each py
	 * is 0.5.
	 */
	private double[] deltaW(double[] f, List<double[]> x)
	{
		double[] deltaW = new double[x.get(0).length-m_oracleScoreOffset];
		double normZ = 0, normP = 0;
		for (int k = 0; k < deltaW.length; k++)
		{
			deltaW[k] = 0;
		}

		for (int j = 0; j < x.size(); j++)
		{
			// Scores or targets above about 709 make Math.exp infinite, and the ratios below then
			// become NaN.
			normZ += Math.exp(f[j]);
		}
		for (int j = 0; j < x.size(); j++)
		{
			normP += Math.exp(x.get(j)[0]);
		}

		for (int j = 0; j < x.size(); j++)
		{
			double py = Math.exp(x.get(j)[0]) / normP;
			double[] fv = x.get(j);
			for (int k = 0; k < deltaW.length; k++)
			{
				deltaW[k] -= fv[k + m_oracleScoreOffset] * py;
				deltaW[k] += Math.exp(f[j]) / normZ * fv[k + m_oracleScoreOffset];
			}
		}
		return deltaW;
	}	
	
	/**
	 * Makes one gradient step per list in each epoch and stores a copy of w after the epoch. It
	 * then counts predict hits on testData. The best epoch's copy is returned only if that epoch
	 * lies in the later half, else the final w. With T=200, a best epoch of 120 is kept, while a
	 * best epoch of 50 falls back to the final weights.
	 */
	private double[] train(List<List<double[]>> trainData, double ita, int T, List<List<double []>> testData)
	{
		List<double []> listW = new ArrayList<double []>();
		int bestC =0, bestT = 0;
		double w[] = new double[trainData.get(0).get(0).length - m_oracleScoreOffset];
		for (int i = 0; i < w.length; i++)
		{
			w[i] = 0;
		}

		int correct = 0;
		for (int t = 0; t < T; t++)
		{
			for (int i = 0; i < trainData.size(); i++)
			{
				double[] f = score(w, trainData.get(i));
				double[] deltaW = deltaW(f, trainData.get(i));
				for (int k = 0; k < w.length; k++)
				{
					w[k] -= deltaW[k] * ita;
				}
			}
			// keep a copy of the weights and evaluate them on the test data
			double []tw = new double [w.length];
			for (int i = 0; i < w.length; i++)
			{
				tw[i]=w[i];
			}
			listW.add(tw);
			correct=0;
			for (int j = 0; j < testData.size(); j++)
			{
				correct += predict(w, testData.get(j),m_topN);
			}
			// The strict comparison keeps the earliest epoch among ties. If no epoch scores above
			// 0, bestT stays 0.
			if(correct> bestC)
			{
				bestC = correct;
				bestT = t;
			}
		}
		double []bestW = listW.get(bestT);
		
		if (bestT >= 0.5*T)
		{
			DocumentOutput.writeLogFile("./train/train.log", "rate=" + ita + "\tbest T: " + bestT + "\t" + "best CorrectNum: " + bestC);
		}
		else
		{
			// This branch logs the last epoch's count, not the best one.
			DocumentOutput.writeLogFile("./train/train.log", "rate=" + ita + "\tlast T: " + T + "\t" + "best CorrectNum: " + correct);
			bestW = w;
		}

		return bestW;
	}
	
	/**
	 * Multiplies every target score by rate, which sharpens (rate>1) or flattens the softmax over
	 * targets.
	 */
	private void amplify(List<List<double[]>> data, double rate)
	{
		for(int i=0; i<data.size(); i++)
		{
			List<double []> it = data.get(i);
			for(int j=0; j<it.size(); j++)
			{
				it.get(j)[0] *= rate; 
			}			
		}
	}
	
	/**
	 * Sums py·log(pf) over all rows, which is the negative cross entropy. It is at most 0 and
	 * nearer 0 when the score distribution matches the targets.
	 */
	private double lossFunction(List<List<double[]>> trainData, double []w)
	{
		double loss = 0;
		for(int s=0; s<trainData.size(); s++)
		{
			List<double []> sample = trainData.get(s);
			
			double norm_y = 0;
			double norm_f = 0;
			
			double []f = score(w, sample);
			for(int l=0; l<sample.size(); l++)
			{
				double[] feaVector = sample.get(l);
				norm_y += Math.exp(feaVector[0]);
				norm_f += Math.exp(f[l]);				
			}
			
			for(int l=0; l<sample.size(); l++)
			{
				double py = Math.exp(sample.get(l)[0])/norm_y;
				double pf = Math.exp(f[l])/norm_f;
				loss += py*Math.log(pf);
			}
		}
		return loss;
	}
	
	/**
	 * The development data serves both to pick the epoch inside train and to compare rates here.
	 */
	private double [] trainWithParamOptimized(List<List<double[]>> trainData, List<List<double[]>> developData)
	{
		// The first rate's weights are kept unless a later rate predicts more correctly.
		double [] bestW = null;
		double bestIta = 0;
		double bestAcc = 0;
		double step = 0.01;
		int T = 200;
		
		// With start and bound both 0.01, the loop makes a single pass, and raising the bound
		// tries further rates 0.01 apart.
		for(double ita=0.01; ita<=0.01; ita+=step)
		{
			double [] w = train(trainData, ita, T, developData);
			
			int correct = 0;
			for (int i = 0; i < developData.size(); i++)
			{
				correct += predict(w, developData.get(i),m_topN);
			}
			
			if(bestW==null || correct>bestAcc)
			{
				bestAcc = correct;
				bestIta = ita;
				bestW = w;
			}
			
			// correct counts positive rows per list, so this ratio is hits per list, not a
			// fraction of rows.
			double precision = (double)correct/(double)developData.size();
			System.out.println("learning rate: "+ita+"\ttop"+ m_topN +" correct:\t" + correct+ " total data:"+developData.size()+" precision:"+precision);
		}

		DocumentOutput.writeLogFile("./train/train.log", "the BEST rate: " + bestIta + "\t" + "the BEST prediction: \t" + bestAcc);
		DocumentOutput.writeLogFile("./train/train.log", m_fileHeader);
		for (int i = 0; i < bestW.length; i++)
		{
			System.out.println(i + ":" + bestW[i]);
			DocumentOutput.writeLogFile("./train/train.log","w_"+i+"\t"+bestW[i]);
		}
		
		return bestW;
	}
	
	/**
	 * Lines starting with '@' are header, blank and '%%' lines are skipped, and a line starting
	 * with '%' opens a new list. Any data row must come after at least one '%' line, since x
	 * starts as null.
	 */
	private List<List<double[]>> readData(String file)
	{
		List<List<double[]>> trainData = new ArrayList<List<double[]>>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			String line = null;
			List<double[]> x = null;
			while ((line = reader.readLine()) != null)
			{				
				if (line.isEmpty() || line.charAt(0)=='@')
				{
					if (!line.isEmpty()){
						m_fileHeader += line + "\r\n";
					}
					
					continue;
				}
				if (line.length()>=2 && line.substring(0,2).equals("%%"))
				{
					continue;
				}
				if (line.charAt(0) == '%')
				{
					// The previous list is stored when the next '%' arrives, even if it is empty.
					if (x != null)
					{
						trainData.add(x);
					}
					x = new ArrayList<double[]>();
					continue;
				}
				String[] feature = line.trim().split(",");

				double[] features = new double[feature.length];

				for(int j=0; j<features.length; j++)
				{
					features[j] = Double.parseDouble(feature[j]);
				}				
				x.add(features);
			}
			// The last list is kept only if it holds rows.
			if (x != null && x.size() > 0)
			{
				trainData.add(x);
			}		

		} catch (IOException e) {
			// A file that cannot be read stops training, as a malformed number does.
			throw new UncheckedIOException(e);
		}
		return trainData;
	}
	
	public void train(String fTrain, String fDevelop)
	{
		List<List<double[]>> trainData = readData(fTrain);
		// normalizeData must run before normalizeList, because it sets the maxima the development
		// data is scaled with.
		normalizeData(trainData);
		
		DocumentOutput.writeLogFile("./train/train.log", "train with: " + fTrain + "\ndevelop dataset:" + fDevelop);

		// if the development data set is provided		
		List<List<double[]>> developData;
		if(fDevelop!=null && fDevelop.isEmpty()==false)
		{
			developData = readData(fDevelop);	
			for(int i=0; i<developData.size(); i++)
			{
				normalizeList(developData.get(i));
			}
		}else{
			// With no development file, the training lists are reused for epoch and rate
			// selection.
			developData = trainData;
		}	
		
		// Needs at least one list with at least one row.
		System.out.println("feature vector (with class label):"+trainData.get(0).get(0).length);
		m_weights = trainWithParamOptimized(trainData, developData);		
		System.out.println("finished training ListNet with: "+fTrain);
	}

	/**
	 * Counts positive targets among the first top rows in their given order, without scoring or
	 * sorting.
	 */
	public int getCorrectCount(List<double []> data, int top)
	{
		int cnt=0;
		for(int i=0; i<Math.min(data.size(), top); i++)
		{
			if(data.get(i)[0]>0)
			{
				cnt ++;
			}
		}		
		return cnt;
	}
	
	/**
	 * Each row becomes an Item keyed by its target as a string and valued by its score, then is
	 * sorted by Item's ordering.
	 */
	public int predict(double[] w, List<double[]> x, int top)
	{
		int correct = 0;
		ArrayList<Item> results = new ArrayList<Item>();
		
		double[] f = score(w, x);		
		for (int i = 0; i < x.size(); i++)
		{
			double []fv = x.get(i);
			results.add(new Item(Double.toString(fv[0]), f[i]));
		}

		Collections.sort(results);
		
		// The bound is inclusive, so up to top+1 rows are checked: with top=25 and 40 rows,
		// indices 0 to 25.
		for(int i=0; i<=Math.min(results.size()-1, top); i++)
		{
			Item it = results.get(i);
			if(Double.parseDouble(it.getKey())>0)
				correct ++;
		}	
		
		return correct;		
	}
	
	/**
	 * Divides each feature column by its largest absolute value over all rows, mapping it into
	 * [-1,1]. For a column with values 3 and -6, the max is 6 and the values become 0.5 and -1.
	 */
	private void normalizeData(List<List<double[]>> x)
	{
		m_maxValues = new double[x.get(0).get(0).length-m_oracleScoreOffset];
		for(int i=0; i<m_maxValues.length; i++)
		{
			m_maxValues[i] = 0;
		}

		// compute normalizing factors for each attribute
		for(int i=0; i<x.size(); i++)
		{
			for(int j=0; j<x.get(i).size(); j++)
			{
				for(int k=0; k<m_maxValues.length; k++)
				{
					if(m_maxValues[k]< Math.abs(x.get(i).get(j)[k+m_oracleScoreOffset]))
					{
						m_maxValues[k] = Math.abs(x.get(i).get(j)[k+m_oracleScoreOffset]);
					}					
				}
			}
		}
		
		// normalize input data
		for(int i=0; i<x.size(); i++)
		{
			for(int j=0; j<x.get(i).size(); j++)
			{
				for(int k=0; k<m_maxValues.length; k++)
				{
					if(m_maxValues[k]!=0)
					{
						x.get(i).get(j)[k+m_oracleScoreOffset] /= m_maxValues[k];
					}
				}
			}
		}
		
		System.out.println("maximimal weights for normalizing features: "+ m_maxValues.length);
		for(int i=0; i<m_maxValues.length; i++)
		{
			System.out.println(m_maxValues[i]);
			DocumentOutput.writeLogFile("./train/train.log", "max_value_"+i+"\t"+m_maxValues[i]);
		}
		System.out.println("#END");
	}
	
	/**
	 * Applies the stored training maxima to one row, at scoring time.
	 */
	private void normalizeVector(double []features)
	{
		for(int i=0; i<m_maxValues.length; i++)
		{
			if(m_maxValues[i]!=0)
			{
				features[i+m_oracleScoreOffset] /= m_maxValues[i];
			}
		}
	}
	private void normalizeList(List<double[]> list)
	{
		// normalize input data
		for(int j=0; j<list.size(); j++)
		{
			for(int i=0; i<m_maxValues.length; i++)
			{
				if(m_maxValues[i]!=0)
				{	
					list.get(j)[i+m_oracleScoreOffset] /= m_maxValues[i];
				}			
			}	
		}
	}
	
	/**
	 * A "?" field becomes 0, so "1,?,2.5" gives {1,0,2.5}. No scaling is applied.
	 */
	public static double[] string2Feature(String in)
	{
		String[] parts = in.split(",");
		double[] ret = new double[parts.length];
		for(int i=0; i<parts.length; i++)
		{
			if(parts[i].equals("?"))
			{
				ret[i] = 0;
			}else{
				ret[i] = Double.parseDouble(parts[i]);
			}
		}
		
		return ret;		
	}
}
