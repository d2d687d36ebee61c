/*
 * Loads a grouped sample file into memory as soon as it is constructed. Lines starting with '@'
 * build up a header, a line starting with '%' opens a document group with its ID and answer count,
 * and each other line becomes a LogisticSample under the current group. Lookups then return a
 * group's samples, answer count or feature text. Two static helpers score a list that the caller
 * has already sorted: a positive count and a summed precision at a cutoff.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class LogisticFile {
	private HashMap<String, Vector<LogisticSample>> m_samples;	// key: PMID; value: corresponding LogisticSample set
	private HashMap<String, Integer> m_answers;					// key: PMID; value: number of answers
	/**
	 * Each '@' line is appended with its newline, and one extra newline is appended once reading
	 * ends.
	 */
	private String m_header;
	
	public LogisticFile(String filename) {
		m_samples = new HashMap<String, Vector<LogisticSample>>();
		m_answers = new HashMap<String, Integer>();
		m_header = "";
		readData(filename);
	}
	
	public HashMap<String, Vector<LogisticSample>> getSamples() {
		return this.m_samples;
	}
	
	public int getAnswerNum(String doc) {
		if(m_answers.containsKey(doc)==false) return 0;
		return m_answers.get(doc).intValue();
	}
	
	public String getHeader() {
		return m_header;
	}
	
	public Vector<LogisticSample> getSampleVector(String doc) {
		if(m_samples.containsKey(doc)==false) return null;
		return m_samples.get(doc);
	}
	
	/**
	 * Returns one line per sample; with withLabel false each label is replaced by '?'. An unknown
	 * document gives an empty string.
	 */
	public String getSampleString(String doc, boolean withLabel) {
		if(m_samples.containsKey(doc)==false) return "";
		String ret = "";
		for(LogisticSample lg:m_samples.get(doc)) {
			ret += lg.getFeatures(withLabel) + "\n";
		}
		return ret;
	}
	
	/**
	 * Counts rows among the first min(top, size) whose label parses to a number above zero; a
	 * label that is not numeric throws. Labels 1,0,1 with top 2 give 1.
	 */
	public static int truePositiveAt(Vector<LogisticSample> sortedList, int top) {
		int c = 0;
		for(int i=0;i<Math.min(top, sortedList.size());i++) {
			String sz = sortedList.get(i).m_label;
			if(Double.parseDouble(sz) > 0) {
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Adds the precision at each positive rank and returns the sum undivided. Labels 1,0,1 give
	 * 1/1 + 2/3 = 1.667.
	 */
	public static double averagePrecisionAt(Vector<LogisticSample> sortedList, int top) {
		double ap = 0;
		int corr = 0;
		for(int i=0;i<Math.min(top, sortedList.size());i++) {
			LogisticSample smp = sortedList.get(i);
			if(Double.parseDouble(smp.m_label) > 0) {
				corr++;
				ap += 1.0*corr/(i+1);
			}
		}
		return ap;
	}
	
	private void readData(String filename) {
		try (BufferedReader freader = new BufferedReader(new FileReader(filename))) {
			String line, doc = "";
			Vector<LogisticSample> list = null;
			while((line=freader.readLine())!=null) {
				if(line.isEmpty()) continue;
				line = line.trim();
				// A "%%" comment line is skipped, with or without leading whitespace.
				if(line.startsWith("%%")) continue;
				if(line.charAt(0)=='@') {
					m_header += line + "\n";
					continue;
				}
				else if(line.charAt(0)=='%') {
					if(list!=null) {
						m_samples.put(doc, list);
						list = null;
					}
					line = line.substring(1);
					String[] parts = line.split("\\s+");
					doc = parts[0];
					int answer = Integer.parseInt(parts[1]);
					m_answers.put(doc, answer);
				}
				else {
					// Rows that appear before any '%' line are filed under the empty document ID.
					if(list==null) list = new Vector<LogisticSample>();
					LogisticSample item = new LogisticSample(doc, line);
					list.add(item);
				}
			}
			m_header += "\n";
			// Flushes the last group, because no further '%' line arrives to store it.
			if(list!=null && list.size()>0) m_samples.put(doc, list);
			System.out.println("finished processing: " + filename);
		} catch (FileNotFoundException e) {
			// Errors are only printed, so the object keeps whatever was read before the failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
