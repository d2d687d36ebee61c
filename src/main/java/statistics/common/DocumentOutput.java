/*
 * Writes text files from parsed documents and from large pipe-delimited input files. The pair
 * writers emit one "pmid_tag:" line per field, with tags _k, _m, _t and _a, and skip any document
 * that lacks one of the two fields. The table builders count in how many documents each heading or
 * term occurs and, for main headings, how often each pair of headings occurs together. Every
 * method is static and keeps no state between calls. Each method opens and closes its own writers,
 * and an IOException is printed rather than thrown, so a caller cannot tell that a write failed.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import statistics.tools.Item;

public class DocumentOutput {
	
	/**
	 * logging function
	 * @param filename
	 * @param strContent
	 */
	public static void writeLogFile(String filename, String strContent) {
		try {
		// The CRLF is added to the local copy only, so every call ends its entry on a new line
		// whatever the platform separator is.
		strContent += "\r\n";
		// The second argument opens the file for appending, so earlier entries are kept and the
		// file is created if it is missing.
		FileOutputStream fos = new FileOutputStream(filename, true); // append to existing file
		    // getBytes() with no charset encodes with the platform default charset.
		    fos.write(strContent.getBytes());
		    fos.close();
		}
		catch (IOException ie) {
		    ie.printStackTrace();
		}
	}
	/**
	 * save content to file 
	 * @param filename - name of the file to be save content
	 * @param strContent - strContent to be saved in filename
	 */
	public static void save2File(String filename, String strContent) {
		try {
			// FileWriter without an append flag truncates any existing file, so the file ends up
			// holding only strContent.
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			fwriter.write(strContent);
			fwriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * write (keywords - main headings) pairs into filename
	 * @param filename
	 * @param documentVector
	 */
	public static void writeKeywordMainheadingPairsByPmid(String filename, Vector<Document> documentVector) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// A document with no MeSH terms or no keywords would produce half a pair, so it is
				// skipped and the output always holds the _k and _m lines together for each pmid.
				if (document.getMeshtermNum() == 0 || document.getKeywordNum() == 0)
					continue;
				
				// The line reads as the pmid, then "_k:", then the keywords joined by
				// Document.WHITE_SPACE, so pmid 123 gives a line starting "123_k:".
				String header = document.getPmid() + "_k:";
				String content = header + document.getKeywordString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
				
				header = document.getPmid() + "_m:";
				content = header + document.getMainheadingString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Write (main headings-keywords) pairs into a file 
	 * @param filename
	 * @param documentVector
	 */
	public static void writeMainheadingKeywordPairsByPmid(String filename, Vector<Document> documentVector) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// This has the same skip rule as the keyword/main-heading writer, but the _m line
				// comes first for each pmid.
				if (document.getMeshtermNum() == 0 || document.getKeywordNum() == 0)
					continue;
				
				String header = document.getPmid() + "_m:";
				String content = header + document.getMainheadingString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
				
				header = document.getPmid() + "_k:";
				content = header + document.getKeywordString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * write (title - keywords) pairs into filename
	 * @param filename
	 * @param documentVector
	 */
	public static void writeTitleKeywordPairsByPmid(String filename, Vector<Document> documentVector) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// The emptiness test uses getTitle(false), while the line written below uses
				// getTitle(true).
				if (document.getKeywordNum() == 0 || document.getTitle(false).length() == 0)
					continue;
				
				String header = document.getPmid() + "_t:";
				String content = header + document.getTitle(true);
				fwriter.write(content);
				fwriter.newLine();
				
				header = document.getPmid() + "_k:";
				content = header + document.getKeywordString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * write (title - mainheadings) pairs into filename
	 * @param filename
	 * @param documentVector
	 */
	public static void writeTitleMainheadingPairsByPmid(String filename, Vector<Document> documentVector) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// A document is written only when it has at least one MeSH term and a non-empty
				// title, so the _t and _m lines always appear together.
				if (document.getMeshtermNum() == 0 || document.getTitle(false).length() == 0)
					continue;
				
				String header = document.getPmid() + "_t:";
				String content = header + document.getTitle(true);
				fwriter.write(content);
				fwriter.newLine();
				
				header = document.getPmid() + "_m:";
				content = header + document.getMainheadingString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * write (abstract - main headings) pairs into filename
	 * @param filename
	 * @param documentVector
	 */
	public static void writeAbstractMainheadingPairsByPmid(String filename, Vector<Document> documentVector) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// Having sentences stands in for having an abstract, so a document with no
				// sentences is skipped even when it has headings.
				if (document.getMeshtermNum() == 0 || document.getSentenceNum() == 0)
					continue;
				
				String header = document.getPmid() + "_a:";
				String content = header + document.getAbstract(true);
				fwriter.write(content);
				fwriter.newLine();
				
				header = document.getPmid() + "_m:";
				content = header + document.getMainheadingString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * write (abstract - keywords) pairs into filename
	 * @param filename
	 * @param documentVector
	 */
	public static void writeAbstractKeywordPairsByPmid(String filename, Vector<Document> documentVector) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// A document needs both keywords and at least one sentence, so each _a line is
				// always followed by its _k line.
				if (document.getKeywordNum() == 0 || document.getSentenceNum() == 0)
					continue;
				
				String header = document.getPmid() + "_a:";
				String content = header + document.getAbstract(true);
				fwriter.write(content);
				fwriter.newLine();
				
				header = document.getPmid() + "_k:";
				content = header + document.getKeywordString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * write the keywords of the documents in documentVector into file named "filename"
	 * @param - filename: the name of the file
	 * @param - documentVector: has content which need to be saved to file
	 */
	public static void writeKeywordByPmid(String filename, Vector<Document> documentVector){
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				// Documents without keywords produce no line, so the output has at most one line
				// per document.
				if (document.getKeywordNum() == 0)
					continue;
				String header = document.getPmid() + "_k:";
				String content = header + document.getKeywordString(true, Document.WHITE_SPACE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * write main headings to filename when organizing by PMID
	 * @param filename
	 * @param documentVector
	 */
	public static void writeMainheadingByPmid(String filename, Vector<Document> documentVector, boolean stemmed) {
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			for (Document document: documentVector) {
				if (document.getMeshtermNum() == 0)
					continue;
				
				String header = document.getPmid() + "_m:";
				// The stemmed flag is passed straight through as the first argument. Unlike the
				// pair writers, headings here are joined by Document.VERTICAL_LINE rather than
				// white space.
				String content = header + document.getMainheadingString(stemmed, Document.VERTICAL_LINE);
				fwriter.write(content);
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * write main headings to filename when organizing by frequency
	 * @param filename
	 * @param documentVector
	 */
	public static void writeMainheadingByFrequency(String filename, Vector<Document> documentVector) {
		
		/**
		 * Implement DF table as well as Co-occurrence table
		 */
		try {
			// Two files are produced from the one base name: filename.freq holds the document
			// frequency table and filename.cooccur holds the pair counts.
			BufferedWriter fwriter_freq = new BufferedWriter(new FileWriter(filename + ".freq"));
			BufferedWriter fwriter_cooccur = new BufferedWriter(new FileWriter(filename + ".cooccur"));
			
			HashMap <String, Integer> co_occur = new HashMap<String, Integer>();
			HashMap <String, Integer> df_map = new HashMap<String, Integer>();
			
			double total_count = 0;
			
			for (Document document: documentVector) {
				if (document.getMeshtermNum() == 0)
					continue;
				
				// Main headings are read with false as the argument, unlike the pair writers,
				// which pass true.
				Vector<String> list = document.getMainheadingVector(false);
				total_count += list.size();
				
				// The map is used as a set, so a heading that repeats within one document raises
				// its document frequency by one only.
				HashMap <String, Integer> unique_mh = new HashMap<String, Integer>();
				
				for (String item: list)
					unique_mh.put(item, 1);
				
				Vector <String> unique = new Vector<String>();
				for (String key: unique_mh.keySet()){
					if (df_map.containsKey(key))
						df_map.put(key, df_map.get(key) + 1);
					else df_map.put(key, 1);
					unique.add(key);
				}
				// sort unique
				Collections.sort(unique);
				
				// Each unordered pair of distinct headings in the document is counted once. A
				// document with headings [B, A, B] reduces to {A, B}, adds 1 to the DF of A and of
				// B, and adds 1 to "A\tB".
				for (int i = 0; i < unique.size(); i++)
					for (int j = i + 1; j < unique.size(); j++) {
						String key = unique.get(i) + "\t" + unique.get(j);
						if (co_occur.containsKey(key)) {
							co_occur.put(key, co_occur.get(key) + 1);
						} else {
							co_occur.put(key, 1);
						}
					}
			}
			
			// write df table to fwriter_freq
			for (String key : df_map.keySet()) {
				int freq = df_map.get(key);
				String content = key + "\t" + freq;
				fwriter_freq.write(content);
				fwriter_freq.newLine();
			}
			
			fwriter_freq.close();
			
			// Each line is the first heading, a tab, the second heading, a tab and the number of
			// documents holding both.
			for (String key : co_occur.keySet()) {
				String content = key + "\t" + co_occur.get(key);
				fwriter_cooccur.write(content);
				fwriter_cooccur.newLine();
			}
			
			fwriter_cooccur.close();
			System.out.println("finished saving: " + filename);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		
	}
	
	/**
	 * read "pmid|heading|heading..." lines from fInput and write the DF table
	 * (with a hex index per heading) to fOutput.freq1 and the pmids sorted by
	 * heading count to fOutput.cooccur1
	 * @param fInput
	 * @param fOutput
	 */
	public static void writeCooccurenceMH(String fInput, String fOutput) {
		// read original file
		try (BufferedWriter fwriter_freq = new BufferedWriter(new FileWriter(fOutput + ".freq1"));
				BufferedWriter fwriter_cooccur = new BufferedWriter(new FileWriter(fOutput + ".cooccur1"));
				BufferedReader freader = new BufferedReader(new FileReader(fInput))) {
			
			HashMap <String, Integer> co_occur = new HashMap<String, Integer>();
			HashMap <String, Integer> index = new HashMap<String, Integer>();
			HashMap <String, Integer> df_map = new HashMap<String, Integer>();
			ArrayList<Item> sorted = new ArrayList<Item> ();
	
			String line;
			int count = 0;
			int idx = 0;
			while ((line = freader.readLine()) != null) {
				if (line.isEmpty())
					continue;
				
				// String.split drops trailing empty fields, so "123|" gives one part and records
				// pmid 123 with 0 headings.
				String[] parts = line.split("\\|");
				// Each line adds one Item pairing its pmid (the first field) with its heading
				// count, which is the number of fields after the first.
				sorted.add(new Item(parts[0],  parts.length-1));
				
				Vector <String> unique = new Vector<String>();
				for (int i = 1; i < parts.length; i++) {
					String key = parts[i];
					// Index values are given in order of first appearance, starting at 0, so a
					// heading keeps the number it got on the line where it first occurred.
					if (!index.containsKey(key)) {
						index.put(key, idx++);
					}
					// Headings are counted per field rather than de-duplicated, so a heading
					// repeated on one line adds more than 1 to its count.
					if (df_map.containsKey(key))
						df_map.put(key, df_map.get(key) + 1);
					else df_map.put(key, 1);
					unique.add(key);
				}
				
				Collections.sort(unique);
				
				if (count++ % 10000 == 0) {
					System.out.println(count);
				} else if (count == 2000000) {
					break;
				}
			}	
			
			// write df table to fwriter_freq
			for (String key : df_map.keySet()) {
				int freq = df_map.get(key);
				// Each row holds the heading, its count and the index in hexadecimal, so the
				// eleventh new heading, index 10, is written as "a".
				String content = key + "\t" + freq + "\t" + Integer.toHexString(index.get(key));
				fwriter_freq.write(content);
				fwriter_freq.newLine();
			}
			
			fwriter_freq.close();
			
			for (String key : co_occur.keySet()) {
				String content = key + "\t" + co_occur.get(key);
				fwriter_cooccur.write(content);
				fwriter_cooccur.newLine();
			}
			
			// The pmid/heading-count rows follow the order defined by Item's comparison and are
			// written after any co_occur entries in the same .cooccur1 file.
			Collections.sort(sorted);
			
			for (int i = 0; i < sorted.size(); i++) {
				fwriter_cooccur.write(sorted.get(i).getKey() + "\t" + sorted.get(i).getValue());
				fwriter_cooccur.newLine();
			}
			
			fwriter_cooccur.close();
			
			System.out.println("finished saving: " + fOutput);
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * convert "pmid|m|heading|..." lines of fInput into "pmid|heading|..." lines
	 * with normalized, de-duplicated headings in fOutput
	 * @param fInput
	 * @param fOutput
	 */
	public static void convertLargeFile(String fInput, String fOutput) {
		try (BufferedWriter fwriter = new BufferedWriter(new FileWriter(fOutput));
				BufferedReader freader = new BufferedReader(new FileReader(fInput))) {
			String line;
			int count = 0;
			while ((line = freader.readLine()) != null) {
				if (line.isEmpty())
					continue;
				
				String[] parts = line.split("\\|");
				// Only main-heading lines are kept. A line needs at least a pmid, the marker "m"
				// and one heading, so "123|m" or "123|t|..." is dropped.
				if (parts.length < 3 || !parts[1].equals("m")) continue;
				
				String result = parts[0];
				
				// The map tracks the headings already written for this line, so for "123|m|A|B|A"
				// the second A is skipped. Deduplication happens after normalizeHeading, so two
				// spellings that normalize alike also collapse to one.
				HashMap<String, Integer> detector = new HashMap<String, Integer>();
				for (int i = 2; i < parts.length; i++) {
					String mh = Document.normalizeHeading(parts[i]);
					if (!detector.containsKey(mh)) {
						// The output line is the pmid followed by each distinct normalized
						// heading, each preceded by Document.VERTICAL_LINE, in the order of its
						// first appearance.
						result += Document.VERTICAL_LINE + mh;
						detector.put(mh, 1);
					}
				}
				
				fwriter.write(result);
				fwriter.newLine();
				
				// Progress prints after the 1st, 10001st, 20001st and so on converted line.
				// Skipped lines do not advance the count.
				if (count++ % 10000 == 0) {
					System.out.println(count);
				} 
			}	
			fwriter.close();			
			System.out.println("finished saving: " + fOutput);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		
	}
	
	/**
	 * build a document frequency table over titles and abstracts read from
	 * "pmid|t|..." and "pmid|a|..." lines of fInput and write it to fOutput,
	 * headed by the document count and average title and abstract lengths
	 * @param fInput
	 * @param fOutput
	 */
	public static void generateDFTable(String fInput, String fOutput) {
		try (BufferedReader freader = new BufferedReader(new FileReader(fInput));
				BufferedWriter fwriter = new BufferedWriter(new FileWriter(fOutput))) {
			HashMap <String, Integer> df_map = new HashMap<String, Integer>();
			int doc_num = 0;
			double avg_abLen = 0;
			double avg_tiLen = 0;
			String line, title = "";
			String abs = "";
			boolean add_pmid = false;
			
			while ((line = freader.readLine()) != null) {
				if (line.isEmpty())
					continue;
				
				String[] parts = line.split("\\|");
				
				if (parts.length < 3) continue;
				
				// A title line resets add_pmid, so a document is counted only when an abstract
				// line arrives. The stored title stays until the next title line.
				if (parts[1].equals("t")) {
					add_pmid = false;
					title = Document.Normalize(parts[2]);
				}
				// The abstract line completes a document and sets add_pmid. The document is then
				// counted in the same loop pass, using the most recent title.
				if (parts[1].equals("a")) {
					// the abstract completes a document
					abs =  Document.Normalize(parts[2]);	
					add_pmid = true;
				}
				
				
				if (add_pmid){
					add_pmid = false;
					
					doc_num++;
					// Splitting an empty string on \s+ yields one empty token, so an empty title
					// or abstract still adds 1 to its length total.
					String[] terms_ti = title.split("\\s+");
					
					avg_tiLen += terms_ti.length;
					
					String[] terms_ab = abs.split("\\s+");
					
					avg_abLen += terms_ab.length;
					
					// Title and abstract are joined before splitting, so a term found in both
					// counts once for this document in df_map.
					String[] terms = (title + " " + abs).split("\\s+");
					HashMap <String, Integer> temp = new HashMap<String, Integer>();
					for (int i = 0; i < terms.length; i++)
						temp.put(terms[i], 1);
					
					for (String key: temp.keySet()) {
						if (!df_map.containsKey(key)) {
							df_map.put(key, 1);
						} else {
							df_map.put(key, df_map.get(key) + 1);
						}
					}
					
					if (doc_num % 10000 == 0) System.out.println(doc_num);

					// The loop stops once 1,000,000 documents have been counted, and later lines
					// are never read.
					if (doc_num == 1000000)
						break;
				}
			}
			
			// The header line gives the document count and the mean title and abstract lengths in
			// tokens. These are total tokens divided by doc_num, and with no documents the
			// division is 0.0/0, which prints NaN.
			fwriter.write("doc_num\t" + doc_num + "\tavg_title_len\t" + avg_tiLen/doc_num + "\tavg_abs_len\t" + avg_abLen/doc_num);
			fwriter.newLine();
			
			// Rows follow HashMap iteration order, one term and its document frequency per line,
			// separated by a tab.
			for (String key : df_map.keySet()) {
				fwriter.write(key + "\t" + df_map.get(key));
				fwriter.newLine();
			}			
			
			fwriter.close();
			
			System.out.println("finished saving: " + fOutput);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		
	}
}
