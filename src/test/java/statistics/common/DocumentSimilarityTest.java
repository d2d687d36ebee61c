/*
 * Exercises DocumentSimilarity's heading re-ranking, DiversityRank.MMR, TF-IDF retrieval, and the
 * similar-pmid list files. Articles come through DocumentFileReader from files written by the read
 * helper. The MeSH fixture supplies the co-occurrence counts the graph and MMR rankings use.
 */
package statistics.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;
import statistics.rank.DiversityRank;
import statistics.tools.Item;

/** Graph and diversity re-ranking, TF-IDF similar articles. */
public class DocumentSimilarityTest {

	/**
	 * Null pmid and keyword files keep every article in the written file.
	 */
	private Vector<Document> read(String name, String... lines) {
		return new DocumentFileReader().getDocumentVector(null, null, TestFiles.write("./tmp/" + name, lines));
	}

	@Test
	public void graphRankPutsTheMostLinkedHeadingFirst() {
		Vector<Document> similar = read("graph.dat", "51|m|Child|Heart Diseases|Humans", "52|m|Lung|Liver|Humans");
		Document doc = new Document();
		doc.setPmid("50");
		DocumentSimilarity docSim = new DocumentSimilarity();
		// Each score line is "query similar score", space-separated, linking 50 to 51 and 52.
		docSim.readSimilarScores(TestFiles.write("./tmp/graph.scores", "50 51 0.9", "50 52 0.5"));

		Vector<Item> ranked = docSim.graphRank(similar, doc, TestFiles.mesh(), DocumentSimilarity.ST_SIMILARITY);
		// The two similar articles hold five distinct headings. Humans, shared by both, counts
		// once.
		assertEquals(5, ranked.size());
		// child, heart diseases and liver co-occur with humans alone
		assertEquals("humans", ranked.get(0).getKey());
		// Lung's only co-occurrence, with kidney, is under the threshold, so it ranks last.
		assertEquals("lung", ranked.get(4).getKey());
	}

	@Test
	public void mmrPrefersAHeadingUnlikeThoseChosen() {
		ArrayList<Item> sorted = new ArrayList<Item>(Arrays.asList(new Item("child", 0.5),
				new Item("heart diseases", 0.9), new Item("heart failure", 0.85)));
		MeSHHeadings mesh = TestFiles.mesh();

		// With weight 2.0, heart failure, which co-occurs with heart diseases (count 30), loses to
		// the lower-scored child.
		ArrayList<Item> diverse = DiversityRank.MMR(sorted, mesh, 2, 2.0);
		assertEquals("heart diseases", diverse.get(0).getKey());
		assertEquals("child", diverse.get(1).getKey());
		assertEquals(2, diverse.size());
		// With weight 0 only the scores count, so heart failure at 0.85 comes second.
		assertEquals("heart failure", DiversityRank.MMR(sorted, mesh, 2, 0).get(1).getKey());
		// The third argument caps the size of the result list.
		assertEquals(1, DiversityRank.MMR(sorted, mesh, 1, 0).size());
	}

	@Test
	public void tfidfFindsTheMostSimilarArticleFirst() {
		Vector<Document> docs = read("tfidf.dat",
				"61|t|Heart failure in children", "61|m|Heart Failure",
				"62|t|Liver tumor growth", "62|a|Liver tumors grow fast.", "62|m|Liver",
				"63|t|Kidney stones", "63|m|Kidney",
				"64|t|Liver tumor without headings");
		DocumentSimilarity docSim = new DocumentSimilarity();
		docSim.setTrainingDocumentSet(docs);
		Document query = new Document();
		query.setTitle("Treating a liver tumor");

		Vector<Document> similar = docSim.getSimilarDocuments(docSim.getTFIDFMap(query), 2);
		assertEquals(2, similar.size());
		// 62 shares liver and tumor in both its title and its abstract, so it ranks first. 64 also
		// shares them but has no headings.
		assertEquals("62", similar.get(0).getPmid());
	}

	@Test
	public void similarityRules() {
		HashMap<String, Double> d1 = new HashMap<String, Double>();
		d1.put("a", 1.0);
		d1.put("b", 2.0);
		HashMap<String, Double> d2 = new HashMap<String, Double>();
		d2.put("a", 3.0);
		// The dot product is 1·3 = 3. The norms are √5 and 3, and 3 / (3√5) = 3 / √45. A key only
		// in d1 adds nothing to the product.
		assertEquals(3 / Math.sqrt(45), DocumentSimilarity.sim_tfidf(d1, d2), 1e-12);

		// The drop from 0.85 to 0.6 cuts the list after two items. With 0.8 instead, all three are
		// kept.
		assertEquals(2, DocumentSimilarity.decideCutoff(new ArrayList<Item>(Arrays.asList(
				new Item("a", 0.9), new Item("b", 0.85), new Item("c", 0.6)))));
		assertEquals(3, DocumentSimilarity.decideCutoff(new ArrayList<Item>(Arrays.asList(
				new Item("a", 0.9), new Item("b", 0.85), new Item("c", 0.8)))));
	}

	@Test
	public void pmidListsAreComparedAndSaved() {
		DocumentSimilarity docSim = new DocumentSimilarity();
		// The first list has 3 distinct pmids, the second 2, and they share 2. The repeated "2"
		// changes no count.
		assertArrayEquals(new double[] {2, 3, 2}, docSim.getPMIDOverlap(
				TestFiles.write("./tmp/pm1", "1", "2", "3", "2"), TestFiles.write("./tmp/pm2", "2", "3")), 0);

		docSim.readSimilarScores(TestFiles.write("./tmp/sim.scores", "1 7 0.5", "2 7 0.4", "2 8 0.3"));
		docSim.saveSimilarPMIDs("./tmp/sim.pmids");
		// Pmid 7 is similar to both 1 and 2 but is saved once, so each pmid reads back with count
		// 1.
		assertEquals(new HashMap<String, Integer>() {{ put("7", 1); put("8", 1); }}, docSim.readList("./tmp/sim.pmids"));
	}
}
