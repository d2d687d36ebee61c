/*
 * Contract for turning free text into a normalized token string.
 */
package statistics.tools;

public interface StringNormalizer 
{
	String normalize( String text );
}
