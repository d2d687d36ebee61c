/*
 * Every getter builds a new object, so each new normalizer re-reads the stop-word file.
 */
package statistics.tools;

public class ToolsFactory 
{
	public static StringNormalizer getStringNormalizer()
	{
		return new GeneralNormalizer();
	}
	
	public static Stemmer getStemmer()
	{
		return new PorterUsedStemmer();
	}
	
	public static SentenceSpliter getSentenceSpliter()
	{
		return new OpenNLPTool();
	}
	
}
