/*
 * Adapts the OpenNLP Porter stemmer to the Stemmer interface, creating one stemmer that every stem
 * call reuses.
 */
package statistics.tools;

import opennlp.tools.stemmer.PorterStemmer;

/**
 * A wrapper for the Porter stemmer.
 */
public class PorterUsedStemmer implements Stemmer 
{
	private PorterStemmer m_stemmer = null;
	
	public PorterUsedStemmer()
	{
		m_stemmer = new PorterStemmer();
	}
	
	@Override
	public String stem( String word ) 
	{
		return m_stemmer.stem( word );
	}

}
