/*
 * Holds a document collection and derives the corpus statistics that the feature code scores
 * against: how many documents contain each whitespace token, the document count, and average title
 * and abstract lengths in tokens. The statistics come from one of two paths: either
 * setDocumentVector, then filterDocument, buildDFTable and computeDocAvgLen on in-memory
 * documents, or loadDFTable from a tab-separated file. Static helpers turn a string into a
 * token-to-count map. Four term tables are exposed as live Hashtables, and the get*Vector methods
 * copy their keys into new vectors.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class DocumentStatistics
{
	/**
	 * Stored by reference in setDocumentVector, so filterDocument removes documents from the
	 * caller's own vector; the instance methods that read it need setDocumentVector to have been
	 * called first.
	 */
	private Vector<Document> m_documentVector = null;

	private Hashtable<String, Vector<Document> > m_keywordTable = new Hashtable<String, Vector<Document> >();	// <stemmed key word, vector of doc (to document)>
	private Hashtable<String, Vector<Document> > m_keywordUnigramTable = new Hashtable<String, Vector<Document> >();	// <stemmed key-word unigram, vector of docs>
	private Hashtable<String, Vector<Document> > m_meshTermTable = new Hashtable<String, Vector<Document> >();		// <stemmed MeSH term, vector of doc (to document)>
	private Hashtable<String, Vector<Document> > m_meshTermUnigramTable = new Hashtable<String, Vector<Document> >();		// <stemmed MeSH unigram, vector of doc (to document)>
	/**
	 * Token to number of documents containing it; refilled from scratch by both buildDFTable and
	 * loadDFTable.
	 */
	private HashMap<String, Integer> m_dfTable = new HashMap<String, Integer>();

	private double m_avgTitleLen = 0;
	private double m_avgAbsLen = 0;
	private double m_docNum = 0;

	/**
	 * Public, static and mutable, so a change affects every instance; only loadDFTable applies it,
	 * and buildDFTable keeps every count.
	 */
	public static int DF_THRESHOLD = 5;

	public double getAvgDocLen()
	{
		return m_avgTitleLen + m_avgAbsLen;
	}

	public double getAvgTitleLen()
	{
		return m_avgTitleLen;
	}

	public double getAvgAbsLen()
	{
		return m_avgAbsLen;
	}

	public HashMap<String, Integer> getDFTable()
	{
		return m_dfTable;
	}

	public void loadDFTable(String filename)
	{
		// Clearing first means a failed or partial read leaves only the entries read so far, never
		// stale ones from an earlier load.
		m_dfTable.clear();
		try (BufferedReader freader = new BufferedReader(new FileReader(filename)))
		{
			String line = freader.readLine();
			// The header line is read by position: column 1 is the document count, column 3 the
			// average title length and column 5 the average abstract length; columns 0, 2 and 4
			// are skipped.
			String[] parts = line.split("\t");
			m_docNum = Double.parseDouble(parts[1]);
			m_avgTitleLen = Double.parseDouble(parts[3]);
			m_avgAbsLen = Double.parseDouble(parts[5]);
			while((line = freader.readLine()) != null)
			{
				if(line.isEmpty())	continue;
				parts = line.split("\t");
				int freq = Integer.parseInt(parts[1]);
				// Tokens below the threshold are dropped, so getDF returns 0 for them just as for
				// unseen tokens; with the default 5, a line "cell\t4" is skipped and "cell\t5" is
				// kept.
				if(freq < DocumentStatistics.DF_THRESHOLD)	continue;
				m_dfTable.put(parts[0], freq);
			}

			System.out.println("finished processing: " + filename);
			System.out.println("read DF table with items (loadDFTable): "+m_dfTable.size());
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts whitespace-separated tokens of the normalized title and abstract per document and
	 * divides by the document count; with an empty vector both averages become NaN, because 0.0/0
	 * is NaN for doubles.
	 */
	public void computeDocAvgLen()
	{
		double t_len = 0;
		double a_len = 0;
		for(Document doc : m_documentVector)
		{
			String content = doc.getTitle(true);
			String[] words = content.split("\\s+");
			t_len += words.length;

			content = doc.getAbstract(true);
			String[] wds = content.split("\\s+");
			a_len += wds.length;
		}

		m_avgTitleLen = t_len/m_documentVector.size();
		m_avgAbsLen = a_len/m_documentVector.size();
	}

	public void filterDocument()
	{
		// Walking from the end lets remove(i) shift only entries that were already checked, so no
		// document is skipped.
		for(int i = m_documentVector.size()-1; i >= 0; i--)
		{
			Document doc = m_documentVector.get(i);
			if(doc.getMeshTermVector().size() <= 0)	m_documentVector.remove(i);
		}
		// The count follows the filtered size, so it matches what buildDFTable and
		// computeDocAvgLen will see.
		m_docNum = m_documentVector.size();
	}

	/**
	 * Unlike the instance method, this leaves the input untouched and returns a new vector of the
	 * documents that have at least one MeSH term.
	 */
	public static Vector<Document> filterDocument(Vector<Document> vtInput)
	{
		Vector<Document> ret = new Vector<Document>();
		for(int i = 0; i < vtInput.size(); i++)
		{
			Document doc = vtInput.get(i);
			if(doc.getMeshTermVector().size() > 0)
				ret.add(doc);
		}

		System.out.println("left documents after removing pmid without any MeSH headings:" + ret.size());
		return ret;
	}

	public double getDocNum()
	{
		return m_docNum;
	}

	public void setDocumentVector(Vector<Document> DocumentVector)
	{
		m_documentVector = DocumentVector;
	}

	public Hashtable<String, Vector<Document> > getKeywordTable()
	{
		return m_keywordTable;
	}

	public Hashtable<String, Vector<Document> > getKeywordUnigramTable()
	{
		return m_keywordUnigramTable;
	}

	public Hashtable<String, Vector<Document> > getMeshTermTable()
	{
		return m_meshTermTable;
	}

	public Hashtable<String, Vector<Document> > getMeshTermUnigramTable()
	{
		return m_meshTermUnigramTable;
	}

	/**
	 * The result is sized up front and filled by index, in the Hashtable's iteration order, which
	 * is not sorted; the three methods below do the same for the other tables.
	 */
	public Vector<String> getKeyWordVector()
	{
		Vector<String> termVector = new Vector<String>();
		Set<String> termSet = m_keywordTable.keySet();
		int size = termSet.size();
		int i = 0;
		termVector.setSize(size);
		for(String term : termSet)
		{
			termVector.set(i, term);
			i++;
		}
		return termVector;
	}

	public Vector<String> getKeyWordUnigramVector()
	{
		Vector<String> termVector = new Vector<String>();
		Set<String> termSet = m_keywordUnigramTable.keySet();
		int size = termSet.size();
		int i = 0;
		termVector.setSize(size);
		for(String term : termSet)
		{
			termVector.set(i, term);
			i++;
		}
		return termVector;
	}

	public Vector<String> getMeshTermVector()
	{
		Vector<String> termVector = new Vector<String>();
		Set<String> termSet = m_meshTermTable.keySet();
		int size = termSet.size();
		int i = 0;
		termVector.setSize(size);
		for(String term : termSet)
		{
			termVector.set(i, term);
			i++;
		}
		return termVector;
	}

	public Vector<String> getMeshTermUnigramVector()
	{
		Vector<String> termVector = new Vector<String>();
		Set<String> termSet = m_meshTermUnigramTable.keySet();
		int size = termSet.size();
		int i = 0;
		termVector.setSize(size);
		for(String term : termSet)
		{
			termVector.set(i, term);
			i++;
		}
		return termVector;
	}

	public Vector<Document> getDocuments()
	{
		return m_documentVector;
	}

	/**
	 * Title and abstract are joined with a space so each document adds at most one to a token's
	 * count; for title "a b a" and abstract "b c", the tokens a, b and c each gain exactly one.
	 */
	public void buildDFTable()
	{
		m_dfTable.clear();
		m_docNum = m_documentVector.size();
		System.out.println("start to build DF table, with documents: "+m_documentVector.size());
		for(Document doc : m_documentVector)
		{
			String szContent = doc.getTitle(true);
			szContent += " "+doc.getAbstract(true);
			String[] parts = szContent.split("\\s+");
			// Only the keys matter here; the value 1 just marks presence, which is what turns term
			// counts into document counts.
			HashMap<String, Integer> distinct = new HashMap<String, Integer>();
			for(int i = 0; i < parts.length; i++)
			{
				distinct.put(parts[i], 1);
			}
			for(String word : distinct.keySet())
			{
				if(m_dfTable.containsKey(word))
				{
					m_dfTable.put(word, m_dfTable.get(word)+1);
				}else
					m_dfTable.put(word, 1);
			}
		}
		System.out.println("finished building DF table, of unigrams: " + m_dfTable.size());
	}

	public int getDF(String stemmedWord)
	{
		// Unknown tokens give 0 rather than null, so callers can divide or log-scale without a
		// null check.
		if(m_dfTable.containsKey(stemmedWord))
			return m_dfTable.get(stemmedWord);
		return 0;
	}

	public static int getTF(String stemmedWord, HashMap<String, Integer> docWords)
	{
		if(docWords.containsKey(stemmedWord))
			return docWords.get(stemmedWord);
		return 0;
	}

	public static HashMap<String, Integer> getTFTable(String strInput)
	{
		// Trimming keeps a leading space from producing an empty first token in split; for "a b a"
		// the map is {a=2, b=1}.
		strInput = strInput.trim();
		String[] words = strInput.split("\\s+");
		HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
		for(int i = 0; i < words.length; i++)
		{
			if(hashmap.containsKey(words[i]))
				hashmap.put(words[i], hashmap.get(words[i])+1);
			else
				hashmap.put(words[i], 1);
		}

		return hashmap;
	}
}
