/*
 * Tests the MeSH dictionary built by TestFiles.mesh: tree navigation by tree number, frequency
 * filtering, starred rate, signature and entry terms, co-occurrence measures, FeatureExtractor's
 * training examples, and BinomialTest. The worked numbers come from the counts in that fixture.
 * Heading names are compared in their normalized lowercase form.
 */
package statistics.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

import statistics.TestFiles;

/** The MeSH dictionary, its relations, and the binomial test. */
public class MeSHHeadingsTest {

	/**
	 * A set of normalized names makes the checks independent of vector order.
	 */
	private static HashSet<String> names(Vector<MainHeading> headings) {
		HashSet<String> ret = new HashSet<String>();
		for (MainHeading mh : headings)
			ret.add(mh.normalizedMH());
		return ret;
	}

	@Test
	public void treeRelations() {
		MeSHHeadings mesh = TestFiles.mesh();
		// C14.280.434 and C14.280.484 are the direct children of C14.280.
		assertEquals(new HashSet<String>(Arrays.asList("heart failure", "heart valve diseases")),
				names(mesh.getChildren("C14.280")));
		// A leaf gives null, not an empty vector.
		assertNull(mesh.getChildren("C14.280.434"));
		// The siblings of C14.280 include heart diseases itself, along with vascular diseases
		// (C14.907).
		assertEquals(new HashSet<String>(Arrays.asList("heart diseases", "vascular diseases")),
				names(mesh.getSiblings("C14.280")));
		assertEquals("heart diseases", mesh.getParent("C14.280.434").normalizedMH());
		// A top-level tree number has no parent.
		assertNull(mesh.getParent("C14"));
		assertEquals(1, mesh.getParents(mesh.getDict().get("heart failure")).size());
		// kidney's count is under FREQ_TRESHOLD
		assertEquals(10, mesh.getMHVectorByFreq(4).size());
		// 50 starred out of 200 in the medline fixture gives 0.25.
		assertEquals(0.25, mesh.getStarredRate("heart diseases"), 0);
		// "cardiac disease" from the signature file and "Cardiac Diseases" from ENTRY both stem to
		// "cardiac diseas".
		assertTrue(mesh.getDict().get("heart diseases").getSignatureTerms().containsKey("cardiac diseas"));
		assertTrue(mesh.getDict().get("heart diseases").getEntryTerms().containsKey("cardiac diseas"));

		mesh.saveMHs("./tmp/mesh.saved");
		// Liver Neoplasms has no entry terms, so its @ET| line is empty.
		assertTrue(TestFiles.read("./tmp/mesh.saved").contains("liver neoplasms\n\t@ET|\n\t@TN|"));
	}

	@Test
	public void cooccurrenceMeasures() {
		MeSHHeadings mesh = TestFiles.mesh();
		// pair count 30, counts 100 and 900
		assertEquals(0.1, mesh.cosine("heart diseases", "heart failure"), 1e-12);
		assertEquals(30.0 / 900, mesh.conditionalProb("heart diseases", "heart failure"), 1e-12);
		assertEquals(30.0 / 100, mesh.conditionalProb("heart failure", "heart diseases"), 1e-12);
		assertEquals(Math.log(30) / Math.log(5000), mesh.googleDistance("heart diseases", "heart failure"), 1e-12);
		// 30 / (100 + 900 − 30) = 30 / 970, the pair count over the union.
		assertEquals(30.0 / 970, mesh.jaccardSimilarity("heart failure", "heart diseases"), 1e-12);
		// the lung-kidney pair is under FREQ_TRESHOLD
		assertEquals(0, mesh.cosine("lung", "kidney"), 0);
		// An unusable pair gives distance 1 while cosine gives 0.
		assertEquals(1, mesh.googleDistance("lung", "kidney"), 0);
		// A heading compared with itself has cosine 1 without any pair count.
		assertEquals(1, mesh.cosine("lung", "lung"), 0);
		// brain has a pair count but is not in the dictionary
		assertEquals(0, mesh.cosine("humans", "brain"), 0);
	}

	@Test
	public void trainingExamplesAreAnswersThenTheirNeighbours() {
		Document doc = new Document();
		doc.addMeshTerm("Heart Diseases*diagnosis");
		MeSHHeadings mesh = TestFiles.mesh();
		Vector<MainHeading> examples = new FeatureExtractor().getTrainingExamples(mesh, doc);
		// The examples are the one answer, one child and one sibling.
		assertEquals(3, examples.size());
		assertEquals("heart diseases", examples.get(0).normalizedMH());
		// the first child and the first sibling of C14.280
		assertTrue(examples.get(1).normalizedMH().startsWith("heart "));
		assertTrue(examples.get(1).getTreeNums().keySet().iterator().next().startsWith("C14.280."));
		assertTrue(mesh.getSiblings("C14.280").contains(examples.get(2)));
	}

	@Test
	public void binomialTestIsTheUpperTail() {
		// For 3 trials at one half, P(X ≥ 2) = (3 + 1) / 8 = 0.5 and P(X = 3) = 1 / 8 = 0.125.
		assertEquals(0, new BigDecimal("0.5").compareTo(BinomialTest.binomialTest(3, 2)));
		assertEquals(0, new BigDecimal("0.125").compareTo(BinomialTest.binomialTest(3, 3)));
	}
}
