/*
 * Turns raw text into a space-separated string of lowercase stemmed word tokens. It strips
 * tag-like markup and hex character references, turns some punctuation into spaces and drops the
 * rest, then splits or joins hyphenated tokens. Finally it discards numeric tokens, tokens with
 * characters other than a-z and 0-9, and stop words, and stems what remains. The stop-word list is
 * loaded once by the constructor, and the stemmer comes from ToolsFactory.
 */
package statistics.tools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import statistics.common.GlobalConfig;

public class GeneralNormalizer implements StringNormalizer
{
	
	private Stemmer m_stemer = null;
	private Vector<String> m_stopwordVector = new Vector<String>();
	
	public GeneralNormalizer()
	{
		m_stemer = ToolsFactory.getStemmer();
		// If the file cannot be opened or read, the trace is printed and the list stays empty or
		// partial, so fewer words are filtered.
		readStopWordFile( GlobalConfig.STOP_WORD_FILE_PATH );
	}
	
	private void readStopWordFile( String filename )
	{
		try
		{
			BufferedReader freader = new BufferedReader(new FileReader( filename ) );
			String line;
			while( ( line = freader.readLine() ) != null )
			{
				if( line.length() > 0 )
				{
					m_stopwordVector.add( line.toLowerCase().trim() );
				}
			}
			freader.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see statistics.tools.StringNormalizer#normalize(java.lang.String)
	 */
	@Override
	public String normalize(String text) 
	{
		String resultStr = text.toLowerCase();
		
		// Deletes everything from a '<' to the next '>', so "<b>word</b>" becomes "word".
		resultStr = resultStr.replaceAll( "\\<[^\\<]*\\>", "" );
		resultStr = resultStr.replaceAll( "\\&\\#x[0-9a-z]+\\;"," " );
		
		resultStr = resultStr.replaceAll( "\\*|\\!|\\&|\\||\\+|\\/|\\'|\"|\\%"," " );
		resultStr = resultStr.replaceAll( "\\(|\\)|\\,|\\[|\\]|\\{|\\}|\\.|\\;|\\:","" );
		
		String[] parts = resultStr.split( "\\s+" );
		for( int i = 0; i < parts.length; i++ )
		{
			if( parts[i].matches( ".*[a-z0-9]\\/[a-z0-9].*" ) )
			{
				parts[i] = parts[i].replaceAll( "\\/"," " );
			}
		}
		
		resultStr = "";
		for( int i = 0; i < parts.length; i++ )
		{
			if( i != 0 )
			{
				resultStr += " ";
			}
			resultStr += parts[i];
		}
		
		parts = resultStr.split( "\\s+" );
		for( int i = 0; i < parts.length; i++ )
		{
			if( parts[i].matches( "(.*\\w\\-\\w.*)+"
					+ "|\\-.+"
					+ "|.+\\-" ) )
			{
				// Short prefixes and numeric suffixes are joined, so "e-mail" gives "email" and
				// "abc-12" gives "abc12"; other hyphenated tokens such as "well-known" split into
				// "well known".
				if( parts[i].matches( "[a-z]{1,2}\\-[^\\-]+"
						+ "|.+\\-[0-9]+" ) )
				{
					parts[i] = parts[i].replaceAll( "\\-","" );
				}
				else
				{
					parts[i] = parts[i].replaceAll( "\\-"," " );
				}
			}
		}	
		
		resultStr = "";
		for( int i = 0; i < parts.length; i++ )
		{
			if( i != 0 )
			{
				resultStr += " ";
			}
			resultStr += parts[i];
		}
		
		parts = resultStr.split( "\\s+" );
		resultStr = "";
		for( int i = 0; i < parts.length; i++ )
		{
			// Stop-word lookup works because the tokens are already lowercased, and the file
			// entries were lowercased too.
			if( parts[i].matches( "\\-{0,1}[0-9]+.*" ) ||
					parts[i].matches( ".*[^a-z0-9].*" ) ||
					m_stopwordVector.contains( parts[i] ) )
			{
				continue;
			}
			else
			{
				if( i != 0 )
				{
					resultStr += " ";
				}
				resultStr += m_stemer.stem( parts[i] );
			}
		}
		
		// A skipped first token leaves no leading space, but a later kept token still gets one, so
		// trimming is needed.
		return resultStr.trim();
	}
}
