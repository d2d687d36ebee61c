package statistics.tools;

import weka.core.stemmers.LovinsStemmer;

/**
 * 
 * A wrapper for the general Stemmer.
 * Mainly, it is the Lovins stemmer.
 * 
 *
 */
public class GeneralStemmer implements Stemmer 
{
	private LovinsStemmer m_stemmer = null;
	
	public GeneralStemmer()
	{
		m_stemmer = new LovinsStemmer();
	}
	
	@Override
	public String stem( String word ) 
	{
		// Delegates to one LovinsStemmer created per instance.
		return m_stemmer.stem( word );
	}

}
