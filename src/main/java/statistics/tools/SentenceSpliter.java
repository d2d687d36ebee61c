/*
 * Contract for splitting a paragraph into an array of sentences.
 */
package statistics.tools;

public interface SentenceSpliter 
{
	String[] sentenceSplit( String paragraph );
}
