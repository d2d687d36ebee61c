/*
 * Splits paragraphs into sentences with an OpenNLP detector loaded from a model path relative to
 * the working directory. Calls are synchronized. If loading fails, the detector stays null.
 */
package statistics.tools;

import java.io.IOException;

import opennlp.tools.lang.english.SentenceDetector;
import opennlp.tools.sentdetect.SentenceDetectorME;

public class OpenNLPTool implements SentenceSpliter
{
	private SentenceDetectorME sdetector;
	
	public OpenNLPTool()
	{
		try {
			sdetector = new SentenceDetector( "models/sentdetect/EnglishSD.bin.gz" );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized String[] sentenceSplit( String paragraph ) 
	{
		return sdetector.sentDetect( paragraph );
	}
	
}
