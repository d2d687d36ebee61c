/*
 * Loads '|'-separated MTI lines into per-PMID lists of MTIItem and serves filtered, score-sorted
 * views of them. readData must run first, because until then the map is null and lookups throw.
 * The filtered views start from getAllItemList, which copies into a new vector and drops items
 * without a heading, so sorting or trimming a view leaves the stored lists intact. The feature
 * methods label each item YES or NO by whether its lowercase heading is a key of the document's
 * main-heading map, then append its formExample row.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MTIRanking {
	private HashMap<String, Vector<MTIItem>> m_mtiSamples;	// key: PMID; value: corresponding MTIItem set
	/**
	 * Tracks the largest item score seen by readData; it starts at 0 and is not reset between
	 * reads.
	 */
	private double m_max_score = 0;
	
	public MTIRanking() { }
	
	public HashMap<String, Vector<MTIItem>> getMTISamples() {
		return this.m_mtiSamples;
	}
	
	/**
	 * Each call replaces the map. A line containing "---" marks the following items of the same
	 * PMID as BY_RULE, and the first item of a new PMID resets the type to BY_METAMAP. Lines A, A,
	 * "---", A give METAMAP, METAMAP, RULE.
	 */
	public void readData(String filename) {
		try (BufferedReader freader = new BufferedReader(new FileReader(filename))) {
			m_mtiSamples = new HashMap<String, Vector<MTIItem>>();
			String line;
			int assigned_type = MTIItem.ASSTYPE_BY_METAMAP;
			while((line=freader.readLine())!=null) {
				if(line.indexOf("---")!=-1) {
					assigned_type = MTIItem.ASSTYPE_BY_RULE;
					continue;
				}
				String[] parts = line.split("\\|");
				// split drops trailing empty strings, so a line whose last field is empty has
				// fewer than 8 parts and is skipped.
				if(parts.length!=8) continue;
				String pmid = parts[0];
				MTIItem item = new MTIItem(line);
				if(m_max_score<item.getScore()) m_max_score = item.getScore();
				if(m_mtiSamples.containsKey(pmid)) {
					Vector<MTIItem> list = m_mtiSamples.get(pmid);
					item.setAssignType(assigned_type);
					list.add(item);
					m_mtiSamples.put(pmid, list);
				}
				else {
					assigned_type = MTIItem.ASSTYPE_BY_METAMAP;
					item.setAssignType(assigned_type);
					Vector<MTIItem> list = new Vector<MTIItem>();
					list.add(item);
					m_mtiSamples.put(pmid, list);
				}
			}
			System.out.println("finished processing: " + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the first top items in the list's existing order and does not sort them.
	 */
	public static Vector<String> convert2String(Vector<MTIItem> input, int top, boolean lowercase) {
		Vector<String> ret = new Vector<String>();
		for(int i=0;i<Math.min(top, input.size());i++) {
			ret.add(input.get(i).getTerm(lowercase));
		}
		return ret;
	}
	
	// term type combination: MH,HM,ET,CT,
	// term_type = MH#HM#ET#CT#
	// term_type = MH#, HM#, ET#, CT#
	public Vector<MTIItem> getMTIVector(String pmid, String term_type, boolean lowercase) {		// term_type: MH, HM, ET, CT
		// Keeps items whose type code occurs in term_type, then sorts them by descending score.
		if(m_mtiSamples.containsKey(pmid)==false) return null;
		Vector<MTIItem> ret = new Vector<MTIItem>();
		Vector<MTIItem> list = getAllItemList(pmid);
		for(MTIItem item:list) {
			String heading = item.getTerm(term_type, lowercase);
			if(heading.isEmpty()==false) {
				ret.add(item);
			}
		}
		Collections.sort(ret);
		return ret;
	}
	
	// all CT items, followed by at most 25 of the MH, HM, ET items
	public Vector<MTIItem> getNLMStrategyMTList(String pmid, int top, boolean lower) {
		// CT items come first, then MH/HM/ET items, each group in descending score. Unknown PMID
		// gives null.
		if(m_mtiSamples.containsKey(pmid)==false) return null;
		// The loop deletes indices from size-1 down to 25, keeping the 25 best non-CT items; with
		// 30 items it removes indices 29 to 25, and with 10 items it does not run. The top
		// argument is not consulted.
		Vector<MTIItem> temp = getMTIVector(pmid, "CT#", lower);
		Vector<MTIItem> ret = getMTIVector(pmid, "MH#HM#ET#", lower);
		for(int j=Math.max(24, ret.size()-1);j>=25;j--) {
			ret.remove(j);
		}
		temp.addAll(ret);
		return temp;
	}
	
	/**
	 * Makes 200 swaps, each exchanging a random index with its mirror position size-1-index (size
	 * 5, index 1 swaps with 3; the middle index swaps with itself). It then returns the first top
	 * items of the copy.
	 */
	public Vector<MTIItem> randomalizeMTIList(String pmid, int top, boolean lowercase) {
		if(m_mtiSamples.containsKey(pmid)==false) return null;
		Vector<MTIItem> list = getAllItemList(pmid);
		for(int i=0;i<200&&list.size()>0;i++) {
			// The random value is scaled, rounded and reduced modulo size, which yields an index
			// from 0 to size-1.
			int index = (int)Math.round(Math.random()*1973157) % list.size();
			MTIItem temp = list.get(index);
			int j = list.size()-index-1;
			list.set(index, list.get(j));
			list.set(j, temp);
		}
		Vector<MTIItem> ret = new Vector<MTIItem>();
		for(int k=0;k<Math.min(top, list.size());k++) {
			ret.add(list.get(k));
		}
		return ret;
	}
	
	public Vector<MTIItem> getMTIListByAssignType(String pmid, int assType, boolean lowercase) {
		if(m_mtiSamples.containsKey(pmid)==false) return null;
		Vector<MTIItem> ret = new Vector<MTIItem>();
		Vector<MTIItem> list = getAllItemList(pmid);
		for(MTIItem item:list) {
			if(item.getAssignType()==assType) {
				ret.add(item);
			}
		}
		Collections.sort(ret);
		return ret;
	}
	
	// method: MM, RC, all
	public Vector<MTIItem> getMTIListByMethod(String pmid, String meth, boolean lowercase) {
		if(m_mtiSamples.containsKey(pmid)==false) return null;
		Vector<MTIItem> ret = new Vector<MTIItem>();
		Vector<MTIItem> list = getAllItemList(pmid);
		for(MTIItem item:list) {
			// "all" keeps every item. Otherwise an item is kept when its method string occurs
			// inside meth, so "MMRC" keeps items whose method is "MM" or "RC".
			if(meth.equals(MTIItem.METHOD_ALL)) {
				ret.add(item);
			}
			else if(meth.indexOf(item.getMethod())!=-1) {
				ret.add(item);
			}
		}
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Prints a notice and returns null for an unknown PMID. Items whose lowercase heading is empty
	 * are dropped, such as entry terms that lack the replacement marker.
	 */
	public Vector<MTIItem> getAllItemList(String pmid) {
		if(m_mtiSamples.containsKey(pmid)==false) {
			System.out.println("no MTI record for: " + pmid);
			return null;
		}
		Vector<MTIItem> list1 = m_mtiSamples.get(pmid);
		Vector<MTIItem> list = new Vector<MTIItem>();
		for(MTIItem it:list1) {
			String heading = it.getTerm(true);
			if(heading.isEmpty()==false) {
				list.add(it);
			}
		}
		return list;
	}
	
	/**
	 * An unknown PMID gives an empty string. The rows cover every stored item with a heading, in
	 * stored order.
	 */
	public String getAllMTIFeatures(Document doc, boolean withLabel) {
		Vector<MTIItem> list = getAllItemList(doc.getPmid());
		if(list==null) return "";
		String ret = "";
		boolean lowercase = true;
		HashMap<String, Integer> goldstandard = doc.getMainheadingMap(lowercase);
		for(MTIItem item:list) {
			String term = item.getTerm(lowercase);
			if(withLabel) {
				if(goldstandard.containsKey(term)) ret += "YES," + item.formExample() + "\n";
				else ret += "NO," + item.formExample() + "\n";
			}
			else {
				ret += "?," + item.formExample() + "\n";
			}
		}
		return ret;
	}
	
	/**
	 * Counts items whose heading is in the main-heading map and whose term type equals type
	 * exactly.
	 */
	public int correctNum(Document doc, String type) {
		Vector<MTIItem> list = getAllItemList(doc.getPmid());
		if(list==null) return 0;
		int corr = 0;
		boolean lowercase = true;
		HashMap<String, Integer> goldstandard = doc.getMainheadingMap(lowercase);
		for(MTIItem item:list) {
			String term = item.getTerm(lowercase);
			if(goldstandard.containsKey(term) && item.getTermType().equals(type)) corr++;
		}
		return corr;
	}
	
	/**
	 * Covers every stored item that has a heading and signature terms, keyed as lowercase
	 * heading@signature. The HashMap drops duplicates, so the lines come out in hash iteration
	 * order rather than input order.
	 */
	public void generateExpandedMHDic(String filename) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			// key: Mesh Heading@signature term; value: 1
			HashMap<String, Integer> temp = new HashMap<String, Integer>();		// remove redundant mesh headings
			for(String docid:m_mtiSamples.keySet()) {
				Vector<MTIItem> list = m_mtiSamples.get(docid);
				for(MTIItem it:list) {
					if(it.getTerm(false).isEmpty()) continue;
					String mheading = it.getTerm(true);
					Vector<String> ret = it.getSignatureTerms();
					if(ret==null) continue;
					for(String sterm:ret) {
						String key = mheading + "@" + sterm;
						temp.put(key, 1);
					}
				}
			}
			
			Iterator<String> iterator = temp.keySet().iterator();   
			while(iterator.hasNext()) {  
				fwriter.write(iterator.next());
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same labelling as getAllMTIFeatures, applied to the caller's list; a null or empty list
	 * gives an empty string.
	 */
	public String getMTIFeatures(Vector<MTIItem> list, Document doc, boolean withLabel) {
		if(list==null || list.size()==0) return "";
		String ret = "";
		boolean lowercase = true;
		HashMap<String, Integer> goldstandard = doc.getMainheadingMap(lowercase);
		for(MTIItem item:list) {
			String term = item.getTerm(lowercase);
			if(withLabel) {
				if(goldstandard.containsKey(term)) ret += "YES," + item.formExample() + "\n";
				else ret += "NO," + item.formExample() + "\n";
			}
			else {
				ret += "?," + item.formExample() + "\n";
			}
		}
		return ret;
	}
}
