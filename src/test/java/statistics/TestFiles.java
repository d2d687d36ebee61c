/*
 * Builds the shared fixture files the tests read and captures what jobs print. write calls
 * makeFolders first, so any relative path under tmp, data or the other folders can be written
 * without setup, and it returns the path, so calls nest directly as arguments. articles and mti
 * describe the same pmids 21–23 and are meant to be used together. mesh writes five linked files
 * and hands them to MeSHHeadings in one constructor call.
 */
package statistics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import statistics.common.MeSHHeadings;

/**
 * Writes the small input files the tests make, reads what the jobs write, and captures stdout.
 * The tests run in target/test-run (see pom.xml), where the jobs' relative folders are made.
 */
public class TestFiles {

	public static void makeFolders() {
		// mkdirs does nothing for folders that already exist, so this can run before every write.
		for (String dir : new String[] {"logfiles", "train", "output", "data", "compModel", "tmp"})
			new File(dir).mkdirs();
	}

	public static String write(String path, String... lines) {
		makeFolders();
		try {
			// Lines are joined with "\n" and a final newline is added, so the last line is
			// complete. No lines gives a file holding one newline.
			Files.write(Paths.get(path), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Checked IOException is wrapped so that tests and lambdas need no throws clause.
			throw new RuntimeException(e);
		}
		return path;
	}

	public static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void delete(String path) {
		// File.delete returns false for a missing file instead of throwing, so tests can clear old
		// logs unconditionally.
		new File(path).delete();
	}

	/** Runs the job and returns what it printed on stdout. */
	public static String stdout(Runnable job) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes every println land in the buffer before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			job.run();
		} finally {
			// Restored in finally, so a failing job does not leave System.out redirected for later
			// tests.
			System.setOut(old);
		}
		String out = buf.toString();
		// The captured text is echoed to the real stdout, so it still appears in the test run.
		old.print(out);
		return out;
	}

	/** Three articles; 23 has no MTI record in mti(). */
	public static String articles() {
		// Article 22 has no abstract-free gap, but 23 has only a title and headings and no
		// abstract.
		return write("./tmp/mti-articles.dat",
				"21|t|Heart disease in children",
				"21|a|The heart was studied in children. Heart failure was found.",
				"21|m|Heart Diseases*diagnosis|Child|Humans",
				"22|t|Liver cancer treatment",
				"22|a|Liver tumors were treated.",
				"22|m|Liver Neoplasms*therapy|Humans",
				"23|t|An article without MTI",
				"23|m|Humans");
	}

	/** MTI lists of articles 21 and 22; 21's last item is assigned by rule. */
	public static String mti() {
		// Article 22 lists D009369 twice, once as Neoplasms with type HM and once as Tumor with
		// type ET.
		return write("./tmp/mti.out",
				"21|Heart Diseases|D006331|900|MH|RtM via: Heart disease|TI;AB|MM;RC",
				"21|Child|D002648|800|CT|Lookup: child|TI|MM",
				"21|Lung|D008168|300|MH|lung|AB|RC",
				"21|Humans|D006801|500|CT|humans|AB|MM",
				"21|---",
				"21|Kidney|D007668|100|MH|kidney|AB|RC",
				"22|Liver Neoplasms|D008113|950|MH|RtM via: liver cancer|TI;AB|MM;RC",
				"22|Humans|D006801|600|CT|humans|AB|MM",
				"22|Liver|D008099|700|MH|liver|TI|MM",
				"22|Neoplasms|D009369|200|HM|neoplasms|AB|RC",
				"22|Tumor|D009369|400|ET|Entry Term Replacement for \"Neoplasms\"|AB|MM");
	}

	/** A small MeSH dictionary with its frequency, co-occurrence and signature files. */
	public static MeSHHeadings mesh() {
		// Each "*NEWRECORD" starts a heading. C14.280 has children .434 and .484 and a sibling
		// C14.907. Liver Neoplasms has two tree numbers, and only two records carry a UI.
		String records = write("./tmp/mesh.records",
				"*NEWRECORD", "MH = Heart Diseases", "ENTRY = Cardiac Diseases|T047|NON", "MN = C14.280", "UI = D006331",
				"*NEWRECORD", "MH = Heart Failure", "MN = C14.280.434", "UI = D006333",
				"*NEWRECORD", "MH = Heart Valve Diseases", "MN = C14.280.484",
				"*NEWRECORD", "MH = Vascular Diseases", "MN = C14.907",
				"*NEWRECORD", "MH = Child", "MN = M01.060.406",
				"*NEWRECORD", "MH = Humans", "MN = B01.050.150",
				"*NEWRECORD", "MH = Liver Neoplasms", "MN = C04.588.274", "MN = C06.301.623",
				"*NEWRECORD", "MH = Liver", "MN = A03.620",
				"*NEWRECORD", "MH = Neoplasms", "MN = C04",
				"*NEWRECORD", "MH = Lung", "MN = A04.411",
				"*NEWRECORD", "MH = Kidney", "MN = A05.810");
		// Kidney's count of 10 is the one MeSHHeadingsTest treats as under the frequency
		// threshold.
		String corpus = write("./tmp/mesh.corpus",
				"Heart Diseases\t100", "Heart Failure\t900", "Heart Valve Diseases\t25", "Vascular Diseases\t30",
				"Child\t400", "Humans\t2000", "Liver Neoplasms\t50", "Liver\t80", "Neoplasms\t300",
				"Lung\t60", "Kidney\t10");
		// The heart diseases line gives the starred rate checked in MeSHHeadingsTest, 50 / 200 =
		// 0.25. "bad line" has no fields.
		String medline = write("./tmp/mesh.medline", "200|50|0|100|Heart Diseases", "400|0|0|0|Humans", "bad line");
		// Pairs are lowercase and tab-separated. brain is not a heading in records, and
		// lung–kidney has the smallest count, 5.
		String cooccur = write("./tmp/mesh.cooccur",
				"heart diseases\theart failure\t30", "child\thumans\t200", "liver\tliver neoplasms\t40",
				"heart diseases\thumans\t50", "humans\tliver\t30",
				"lung\tkidney\t5", "humans\tbrain\t25");
		// "@" separates a heading from its signature. The second line has no separator.
		String sig = write("./tmp/mesh.sig", "Heart Diseases@cardiac disease", "no signature");
		return new MeSHHeadings(records, corpus, medline, cooccur, sig);
	}
}
