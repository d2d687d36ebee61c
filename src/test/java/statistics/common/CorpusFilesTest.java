/*
 * Runs the corpus jobs of Experiment and DocumentOutput on tiny article files and checks the files
 * they write. Each test writes its own input under a fixed path, runs one job and reads its output
 * back as text. processCorpus reads fixed data paths, so its inputs are removed right after its
 * output is read.
 */
package statistics.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;
import statistics.main.Experiment;

/** Corpus files. */
public class CorpusFilesTest {

	@Test
	public void processCorpusWritesHeadingKeywordPairs() {
		// Article 73 has headings but no keyword line, and 74 has keywords but no article.
		TestFiles.write("./data/pmidTitleAbsMesh.dat", "71|t|Heart cells", "71|m|Heart*cytology|Myocytes",
				"72|t|Liver", "72|m|Liver", "73|t|No keywords", "73|m|Lung");
		TestFiles.write("./data/pmid_authorKeywords.dat", "71|heart cells|beating", "72|", "74|orphan");
		Experiment.processCorpus();
		String pairs = TestFiles.read("./output/mainheading_keyword.pmid");
		TestFiles.delete("./data/pmidTitleAbsMesh.dat");
		TestFiles.delete("./data/pmid_authorKeywords.dat");

		// The keyword fields are joined and stemmed: "heart cells" and "beating" become "heart
		// cell beat".
		assertTrue(pairs, pairs.contains("71_k:heart cell beat\n"));
		// Heading order is not fixed, so both orders are accepted. "Heart*cytology" keeps only
		// "heart", and the line ends with a space.
		assertTrue(pairs, pairs.contains("71_m:heart myocytes \n") || pairs.contains("71_m:myocytes heart \n"));
		// 72 has no keyword, 73 none either, 74 no headings
		assertEquals(pairs, 2, pairs.split("\n").length);
	}

	@Test
	public void headingFrequencyAndCooccurrence() {
		// The null pmid and keyword files mean every article in the file is read.
		Vector<Document> docs = new DocumentFileReader().getDocumentVector(null, null, TestFiles.write("./tmp/freq.dat",
				"81|m|Heart*surgery|Humans|Heart", "82|m|Humans|Heart|Liver", "83|t|No headings"));
		DocumentOutput.writeMainheadingByFrequency("./tmp/mh", docs);
		String freq = TestFiles.read("./tmp/mh.freq");
		// Heart appears twice in 81, as Heart*surgery and as Heart, yet counts 2 overall: once for
		// 81 and once for 82.
		assertTrue(freq, freq.contains("Heart\t2\n") && freq.contains("Humans\t2\n") && freq.contains("Liver\t1\n"));
		String cooccur = TestFiles.read("./tmp/mh.cooccur");
		assertTrue(cooccur, cooccur.contains("Heart\tHumans\t2\n"));
		assertTrue(cooccur, cooccur.contains("Heart\tLiver\t1\n") && cooccur.contains("Humans\tLiver\t1\n"));
		// Three lines means only three pairs. Article 83 has no headings and adds none.
		assertEquals(cooccur, 3, cooccur.split("\n").length);
	}

	@Test
	public void convertLargeFileKeepsNormalizedHeadings() {
		DocumentOutput.convertLargeFile(TestFiles.write("./tmp/large.dat",
				"91|t|A title", "91|m|Heart*surgery|heart|Humans", "92|m", "", "93|m|Liver"), "./tmp/large.out");
		// "Heart*surgery" and "heart" collapse into one lowercase "heart". 92 with no headings and
		// the empty line write nothing.
		assertEquals("91|heart|humans\n93|liver\n", TestFiles.read("./tmp/large.out"));
	}

	@Test
	public void dfTableIsWrittenAndReadBack() {
		// Five articles 0–4 with title and abstract fill indices 0–9, and article 9 takes 10–11.
		String[] lines = new String[12];
		for (int i = 0; i < 5; i++) {
			lines[2 * i] = i + "|t|Cells of organ " + i;
			lines[2 * i + 1] = i + "|a|The cells grow.";
		}
		lines[10] = "9|t|A title without abstract";
		lines[11] = "9|m|Cells";
		DocumentOutput.generateDFTable(TestFiles.write("./tmp/df.dat", lines), "./tmp/df.table");
		String table = TestFiles.read("./tmp/df.table");
		// "Cells of organ i" yields cell and organ, and "The cells grow." yields cell and grow, so
		// both averages are 2.0 over 5 articles.
		assertTrue(table, table.startsWith("doc_num\t5\tavg_title_len\t2.0\tavg_abs_len\t2.0\n"));
		assertTrue(table, table.contains("cell\t5\n") && table.contains("organ\t5\n") && table.contains("grow\t5\n"));

		DocumentStatistics stat = new DocumentStatistics();
		stat.loadDFTable("./tmp/df.table");
		assertEquals(5, stat.getDocNum(), 0);
		// Average document length is title plus abstract: 2.0 + 2.0 = 4.0.
		assertEquals(4.0, stat.getAvgDocLen(), 0);
		assertEquals(5, stat.getDF("cell"));
		// 9 has no abstract and is not counted
		assertEquals(0, stat.getDF("titl"));
		// Only cell, organ and grow are in the table.
		assertEquals(3, stat.getDFTable().size());
	}
}
