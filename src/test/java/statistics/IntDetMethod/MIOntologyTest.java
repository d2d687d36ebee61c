/*
 * Checks how MIOntology reads an OBO file into term paths and how it counts and saves annotations
 * against them. The helper read writes a small ontology and parses it, and each test starts from a
 * fresh instance. The expected paths leave out the root MI:0001. The number before the tab matches
 * the count of names on the path, and "obs" marks an obsolete term.
 */
package statistics.IntDetMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import statistics.TestFiles;

/** The PSI-MI ontology. */
public class MIOntologyTest {

	/**
	 * The five stanzas cover a forward reference, an obsolete term, a part_of relationship instead
	 * of is_a, and a trailing [Typedef] whose id must not become a term.
	 */
	private MIOntology read() {
		String obo = TestFiles.write("./tmp/mi.obo",
				"format-version: 1.2",
				"",
				"[Term]",
				"id: MI:0001",
				"name: interaction detection method",
				"",
				"[Term]",
				"id: MI:0401",
				"name: biochemical",
				"is_a: MI:0045 ! experimental interaction detection",
				"",
				"[Term]",
				"id: MI:0045",
				"name: experimental interaction detection",
				"def: \"Methods.\" [PMID:14755292]",
				"is_a: MI:0001 ! interaction detection method",
				"",
				"[Term]",
				"id: MI:0999",
				"name: old method",
				"is_obsolete: true",
				"",
				"[Term]",
				"id: MI:0013",
				"name: biophysical",
				"relationship: part_of MI:0045 ! experimental interaction detection",
				"",
				"[Typedef]",
				"id: part_of",
				"name: part of");
		MIOntology mi = new MIOntology();
		mi.readTree(obo);
		return mi;
	}

	@Test
	public void pathsOfNestedObsoleteAndLastTerms() {
		MIOntology mi = read();
		// MI:0401 names its parent before the parent's stanza
		assertEquals("2\texperimental interaction detection -> biochemical -> ", mi.getPath("MI:0401"));
		assertEquals("obs\told method", mi.getPath("MI:0999"));
		// the last term, followed by a [Typedef] stanza
		assertEquals("2\texperimental interaction detection -> biophysical -> ", mi.getPath("MI:0013"));
		// Neither a Typedef id nor an unknown id has a path, and both give an empty string rather
		// than null.
		assertEquals("", mi.getPath("part_of"));
		assertEquals("", mi.getPath("MI:1234"));

		ArrayList<MIOTerm> list = mi.getPathList("MI:0013");
		assertEquals(2, list.size());
		assertEquals("MI:0045", list.get(0).ID);
		assertEquals("MI:0013", list.get(1).ID);
		// The root term has no path list, unlike the empty string getPath gives for unknown ids.
		assertNull(mi.getPathList("MI:0001"));
	}

	@Test
	public void annotationsAreCountedAndSaved() {
		MIOntology mi = read();
		String anno = TestFiles.write("./tmp/mi.anno",
				"MI:0401\t100\tbiochemical",
				"MI:0013\t100\tbiophysical",
				"MI:0045\t200\texperimental",
				"MI:0777\t300\tnot in the ontology",
				"too short");
		// readMIAnno prints its results, so stdout is captured to check them.
		String out = TestFiles.stdout(() -> mi.readMIAnno(anno));
		// The line ends with the reference of the MI:0045 def, taken up to and including its
		// closing bracket.
		assertTrue(out, out.contains("MI:0045\t1\tPMID:14755292]"));
		// MI:0777 is not in the ontology, so its path prints as null. The "too short" line has no
		// tab fields and must not stop the load.
		assertTrue(out, out.contains("MI:0777\t1\tnull\n"));
		assertTrue(out, out.contains("MI:0401\t100"));
		assertTrue(out, out.contains("finished loading: ./tmp/mi.anno"));

		mi.save2File("./tmp/mi.paths");
		String saved = TestFiles.read("./tmp/mi.paths");
		// Saved paths are grouped under their annotation count. Both count-100 terms come
		// together, and each group ends with "###" and a blank line.
		assertTrue(saved, saved.contains("100\t2\texperimental interaction detection -> biochemical -> \n"
				+ "100\t2\texperimental interaction detection -> biophysical -> \n###\n\n"));
		assertTrue(saved, saved.contains("200\t1\texperimental interaction detection -> \n###\n\n"));
	}
}
