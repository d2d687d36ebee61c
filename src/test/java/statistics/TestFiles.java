package statistics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes the small input files the tests make, reads what the jobs write, and captures stdout.
 * The tests run in target/test-run (see pom.xml), where the jobs' relative folders are made.
 */
public class TestFiles {

	public static void makeFolders() {
		for (String dir : new String[] {"logfiles", "train", "output", "data", "compModel", "tmp"})
			new File(dir).mkdirs();
	}

	public static String write(String path, String... lines) {
		makeFolders();
		try {
			Files.write(Paths.get(path), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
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
		new File(path).delete();
	}

	/** Runs the job and returns what it printed on stdout. */
	public static String stdout(Runnable job) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		old.print(out);
		return out;
	}
}
