/*
 * Holds one record's PMID, title, abstract sentences, keywords and MeSH terms, and returns them
 * raw or normalized through one StringNormalizer shared by every instance. The title is normalized
 * when it is set; the abstract is normalized on the first stemmed request and then cached. Main
 * headings are the part of each MeSH term before the first '*' or '!'. They are deduplicated
 * through a map, so their order follows hash iteration, not input order.
 */
package statistics.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import statistics.tools.StringNormalizer;
import statistics.tools.ToolsFactory;

public class Document {
	
	private String m_pmid;
	private Vector<String> m_abstractVector;
	private String m_title;
	private String m_stemTitle;
	private String m_stemAbstract;
	
	private static StringNormalizer m_strNormalizer = ToolsFactory.getStringNormalizer();
	public static String WHITE_SPACE = " ";
	public static String VERTICAL_LINE = "|";

	private Vector<String> m_keywordVector;
	private Vector<String> m_meshTermVector;

	
	public static String Normalize(String input)
	{
		return m_strNormalizer.normalize(input);
	}
	
	public Document() {
		m_pmid = "";
		m_abstractVector = new Vector<String>();
		m_title = "";
		m_stemTitle="";
		m_stemAbstract="";
		m_keywordVector = new Vector<String>();
		m_meshTermVector = new Vector<String>();
	}
	
	public void setPmid(String pmid) {
		m_pmid = pmid;
	}
	
	public String getPmid() {
		return m_pmid;
	}
	
	public void addAbstractSentence(String sentence) {
		m_abstractVector.add(sentence);
	}
	
	public Vector<String> getAbstract() {
		return m_abstractVector;
	}

	/**
	 * The stemmed title is computed here, so getTitle(true) always matches the latest setTitle.
	 */
	public void setTitle(String title) {
		m_title = title;
		m_stemTitle = Normalize(title);
	}
	
	public void addKeyWord(String keyword) {
		m_keywordVector.add(keyword);
	}
	
	public void addMeshTerm(String meshTerm) {
		m_meshTermVector.add(meshTerm);
	}
	
	public Vector<String> getKeyWordVector() {
		return m_keywordVector;
	}
	
	public int getKeywordNum()
	{
		return m_keywordVector.size();
	}
	
	public int getMeshtermNum()
	{
		return m_meshTermVector.size();
	}
	
	public int getSentenceNum()
	{
		return m_abstractVector.size();
	}
	
	public Vector<String> getMeshTermVector() {
		return m_meshTermVector;
	}
	
	public String getTitle(boolean stemmed) {
		if (stemmed) {
			return m_stemTitle;
		} else {
			return m_title;
		}
	}

	/**
	 * Sentences are joined with single spaces and trimmed, so ['A.','B.'] gives 'A. B.'. Once
	 * cached, the stemmed form ignores sentences added later; if that form is empty, it is rebuilt
	 * on each call.
	 */
	public String getAbstract(boolean stemmed) {
		if (stemmed) {
			if (!m_stemAbstract.isEmpty()){
				return m_stemAbstract;
			}
		}
		
		String ret = "";
		String sen;
		for (Iterator<String> iterator = m_abstractVector.iterator();iterator.hasNext();) {
			sen = iterator.next();
			if (stemmed) {
				ret += Normalize(sen);
			} else {
				ret += sen;
			}
			ret += " ";
		}
		//cache the stemmed abstract for later calls
		if (stemmed){
			if (m_stemAbstract.isEmpty()){
				m_stemAbstract = ret.trim();
			}
		}
		
		return ret.trim();
	}
	
	/**
	 * The separator follows each keyword, and trim drops only trailing whitespace, so separator
	 * '|' with ['a','b'] gives 'a|b|'.
	 */
	public String getKeywordString(boolean stemmed,String separator) {
		String ret = "";
		String kw;
		for (Iterator<String> iterator = m_keywordVector.iterator();iterator.hasNext();) {
			kw = iterator.next();
			if (stemmed) {
				kw = Normalize(kw);
			}
			ret += kw+separator;
		}
		return ret.trim();
	}
	
	/**
	 * Always normalizes, and keeps the trailing separator.
	 */
	public String getStemmedMeshString(String separator)
	{
		String ret = "";
		String mesh;
		for (Iterator<String> iterator = m_meshTermVector.iterator();iterator.hasNext();) {
			mesh = iterator.next();
			
			mesh = Normalize(mesh);
			ret += mesh;
			ret += separator;
		}
		return ret;
	}
	
	public String getMainheadingString(boolean lowercase,String separator)
	{
		String ret="";
		HashMap<String,Integer> map = getMainheadingMap(lowercase);
		
		for (Iterator<String> iterator = map.keySet().iterator();iterator.hasNext();)
		{
			String mesh = iterator.next();
			ret += mesh+separator;
		}
		
		return ret;
	}
	
	public Vector<String> getMainheadingVector(boolean lowercase)
	{
		Vector<String> ret = new Vector<String>();
		HashMap<String,Integer> map = getMainheadingMap(lowercase);
		
		for (Iterator<String> iterator = map.keySet().iterator();iterator.hasNext();)
		{
			String mesh = iterator.next();
			ret.add(mesh);
		}
		return ret;
	}
	
	public static String normalizeHeading(String input)
	{
		//main heading is the part before the first '*' or '!'
		String[] parts = input.split("\\*|\\!");
		if (parts.length==0) return "";
		
		return parts[0].toLowerCase();
	}
	
	/**
	 * Every value is 1: the map serves as a set of headings.
	 */
	public HashMap<String,Integer> getMainheadingMap(boolean lowercase)
	{
		HashMap<String,Integer> ret = new HashMap<String,Integer>();
		
		for (Iterator<String> iterator = m_meshTermVector.iterator();iterator.hasNext();)
		{
			String term = iterator.next();
			String[] parts = term.split("\\*|\\!");
			if (parts.length>0){
				if (lowercase){
					ret.put(parts[0].toLowerCase(), 1);
				}else{
					ret.put(parts[0], 1);
				}
			}
		}
		
		return ret;
	}

	/**
	 * Same contents as getMainheadingVector; the flag lowercases rather than using the normalizer.
	 */
	public Vector<String> getAnswerVector(boolean normalize)
	{
		HashMap<String,Integer> map = getMainheadingMap(normalize);
		Vector<String> ret = new Vector<String>();

		for (Iterator<String> iterator = map.keySet().iterator();iterator.hasNext();){
			String terminfo = iterator.next();
			ret.add(terminfo);
		}
		return ret;
	}
}
