/*
 * Contract for reducing a single word to its stem.
 */
package statistics.tools;

public interface Stemmer 
{
	String stem( String word );
}
