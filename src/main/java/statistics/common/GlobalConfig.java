/*
 * Holds mutable public static settings: relative paths for input data, generated term-frequency
 * and index outputs, model-building files and learner model and test files, plus a numeric floor
 * and a logging flag. Nothing is final, so any class can reassign a value at runtime and every
 * later reader sees the change.
 */
package statistics.common;

public class GlobalConfig {
	public static double MINUS_INFINITY = -200;
	public static boolean LOG_VALUE = true;
	/**
	 * Relative paths resolve against the process working directory, so the program must be started
	 * from the folder that holds data, output, compModel and model_files.
	 */
	public static String PMID_FILE_PATH = "./data/pmids.dat";
	public static String KEYWORD_FILE_PATH = "./data/pmid_authorKeywords.dat";
	public static String MESH_TERM_FILE_PATH = "./data/pmidTitleAbsMesh.dat";
	
	// keywords based generated files
	public static String KEYWORD_TFDF_OUTPUT_FILE = "./output/keyword_tfdf.txt";
	public static String KEYWORD_UNIGRAM_TFDF_OUTPUT_FILE = "./output/keyword_unigram_tfdf.txt";
	public static String KEYWORD_INDEX_OUTPUT_FILE = "./output/keyword_index.txt";
	public static String KEYWORD_UNIGRAM_INDEX_OUTPUT_FILE = "./output/keyword_unigram_index.txt";
	
	// mesh term based generated files
	public static String MESH_TERM_TFDF_OUTPUT_FILE = "./output/mesh_term_tfdf.txt";
	public static String MESH_TERM_UNIGRAM_TFDF_OUTPUT_FILE = "./output/mesh_term_unigram_tfdf.txt";
	public static String MESH_TERM_INDEX_OUTPUT_FILE = "./output/mesh_term_index.txt";
	public static String MESH_TERM_UNIGRAM_INDEX_OUTPUT_FILE = "./output/mesh_term_unigram_index.txt";
	public static String NO_MESH_DOCUMENT_OUTPUT_FILE = "./output/no_mesh.txt";
	public static String KEYWORD_MESHTERM_PAIR_FILE = "./compModel/keyword_mesh_pair.txt";
	
	// files to build models
	public static String SENTENCE_OUTPUT_FILE = "./compModel/corpus.txt";
	public static String STOP_WORD_FILE_PATH = "./data/stopword.txt";
	public static String UNIGRAM_LANGUAGE_MODEL = "./compModel/unigramLM.model";
	public static String TRANSMODEL_KEYWORD2MESH_HEADING = "./compModel/tm_keyword_2_mesh.model";
	public static String CORPUS_FILE = "./compModel/corpus.txt";
	
	// for learner
	public static String MODEL_FILE = "./model_files/model_c50_75";
	public static String TEST_FILE = "./model_files/test_words_prob";
}
