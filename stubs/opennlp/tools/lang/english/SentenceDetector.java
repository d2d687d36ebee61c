/*
 * Stand-in for OpenNLP 1.4's English sentence detector, which no registry serves. It is the
 * served SentenceDetectorME with the English model en-sent.bin taken from the class path
 * (opennlp-sent-models); the 1.4 model file that the name points at is not read.
 */
package opennlp.tools.lang.english;

import java.io.IOException;
import java.io.InputStream;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

public class SentenceDetector extends SentenceDetectorME {

	public SentenceDetector(String name) throws IOException {
		super(loadModel());
	}

	private static SentenceModel loadModel() throws IOException {
		InputStream in = SentenceDetector.class.getResourceAsStream("/en-sent.bin");
		if (in == null)
			throw new IOException("en-sent.bin is not on the class path");
		try {
			return new SentenceModel(in);
		} finally {
			in.close();
		}
	}
}
