/*
 * Checks that DocumentFileReader groups pipe-separated lines by pmid into Documents, splits
 * abstracts into sentences, normalizes text, and filters by a pmid list and keyword file.
 * Normalization drops stop words and applies Porter stems, as the expected strings show.
 */
package statistics.common;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;

/** Reading articles, sentence splitting and text normalization. */
public class DocumentFileReaderTest {

	@Test
	public void readsArticlesSplitsAbstractsAndNormalizesTitles() {
		String file = TestFiles.write("./tmp/articles.dat",
				"11|t|The Studies of Running Hearts",
				"11|a|Dr. Smith studied the heart. It was enlarged.",
				"11|m|Heart*physiology|Humans",
				"12|t|Liver cells");
		// With both optional files null, every pmid in the article file becomes a Document.
		Vector<Document> docs = new DocumentFileReader().getDocumentVector(null, null, file);

		assertEquals(2, docs.size());
		Document doc = docs.get(0);
		assertEquals("11", doc.getPmid());
		// "Dr." does not end a sentence, so the abstract splits into two sentences, not three.
		assertEquals(2, doc.getSentenceNum());
		assertEquals("Dr. Smith studied the heart.", doc.getAbstract().get(0));
		assertEquals("It was enlarged.", doc.getAbstract().get(1));
		// stop words gone, Porter stems
		assertEquals("studi run heart", doc.getTitle(true));
		assertEquals("dr smith studi heart enlarg", doc.getAbstract(true));
		// Both headings count, and the "*physiology" qualifier does not add an answer.
		assertEquals(2, doc.getAnswerVector(true).size());
		// Article 12 has only a title and is still read.
		assertEquals("liver cell", docs.get(1).getTitle(true));
	}

	@Test
	public void pmidFileFixesTheDocumentSet() {
		String pmids = TestFiles.write("./tmp/pmids.dat", "12");
		String kws = TestFiles.write("./tmp/kw.dat", "11|ignored", "12|liver|cell");
		String file = TestFiles.write("./tmp/articles2.dat", "11|t|Heart", "12|t|Liver");
		// The pmid file limits the set to 12, so article 11 and its keyword line are dropped.
		Vector<Document> docs = new DocumentFileReader().getDocumentVector(pmids, kws, file);

		assertEquals(1, docs.size());
		assertEquals("12", docs.get(0).getPmid());
		// "liver" and "cell" are two keywords of 12.
		assertEquals(2, docs.get(0).getKeywordNum());
	}
}
