/*
 * Builds Documents keyed by PMID from '|' separated files: an optional PMID list, an optional
 * keyword file, and a title, abstract and MeSH file. getDocumentVector resets all state on each
 * call. With a PMID list, only those PMIDs get documents and lines for others are skipped. Without
 * one, every PMID seen in the other files creates a document. Each document sits in the vector in
 * first-seen order and in the table by PMID.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import statistics.tools.SentenceSpliter;
import statistics.tools.ToolsFactory;

public class DocumentFileReader {

	private Vector<Document> m_documentVector;
	private HashMap<String,Document> m_documentTable;
	private SentenceSpliter m_sentenceSpliter;
	/**
	 * Whether a PMID not seen before may create a new document.
	 */
	private boolean m_bAddPmid;
	
	public DocumentFileReader() {
		m_documentVector = null;
		m_documentTable = new HashMap<String,Document>();
		m_sentenceSpliter = ToolsFactory.getSentenceSpliter();
		m_bAddPmid = false;
	}
	
	public HashMap<String,Document> getDocumentTable() {
		return m_documentTable;
	}
	
	public Vector<Document> getDocumentVector(String fPmid,String fKW,String fTiAbMe) {
		m_documentVector = new Vector<Document>();
		m_documentTable.clear();
		m_bAddPmid = true;
		if (fPmid!=null){
			readPmidFile(fPmid);
			// This is set even if the list file fails to open, and then no document is created.
			m_bAddPmid = false; //we don't add new document once the pmid file is read
		}
		if (fKW!=null){
			readKeyWordFile(fKW);
		}
		readMeshTermFile(fTiAbMe);

		return m_documentVector;
	}
	
	
	//read one pmid per line and create a document for each
	private void readPmidFile(String filename) {
		try {
			BufferedReader freader = new BufferedReader(new FileReader(filename));
			String line;
			Document document;
			String pmid;
			
			while((line=freader.readLine())!=null){
				if (line.length()>0){
					// Only this file trims PMIDs; a repeated PMID is kept twice in the vector but
					// once, the last, in the table.
					pmid = line.trim();
					document = new Document();
					document.setPmid(pmid);
					
					m_documentTable.put(pmid, document);
					m_documentVector.add(document);
				}
			}
			freader.close();
			
			System.out.println("finished loading: "+filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	
	private void readKeyWordFile(String filename) {
		try {
			BufferedReader freader = new BufferedReader(new FileReader(filename));
			String line;
			String[] parts;
			String pmid;
			String term;
			Document doc = null;
			
			while((line=freader.readLine())!=null){
				// Format 'pmid|kw1|kw2...'; lines without '|' are skipped.
				parts = line.split("\\|");
				if (parts.length>1){
					pmid = parts[0];
					
					if (m_documentTable.containsKey(pmid)) {
						doc = m_documentTable.get(pmid);
					} else {
						if (!m_bAddPmid) continue;//if we don't use pmid file, then we will add pmid to the documentVector
						
						doc = new Document();
						doc.setPmid(pmid);
						
						m_documentTable.put(pmid, doc);
						m_documentVector.add(doc);
					}
					
					for (int i=1;i<parts.length;i++) {
						term = parts[i];
						
						doc.addKeyWord(term);
					}
				}
			}
			freader.close();
			
			System.out.println("finished loading: "+filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private void readMeshTermFile(String filename) {
		try (BufferedReader freader = new BufferedReader(new FileReader(filename))) {
			String line;
			String[] parts;
			String pmid;
			String type;
			String title;
			String[] sentences;
			String term;
			Document document = null;
			
			while((line=freader.readLine())!=null){
				// Format 'pmid|type|text...'; a title or abstract keeps only parts[2], so text
				// after a further '|' is lost.
				parts = line.split("\\|");
				if (parts.length>1){
					pmid = parts[0];
					type = parts[1];
					
					if (m_documentTable.containsKey(pmid)) {
						document = m_documentTable.get(pmid);
					} else {
						if (!m_bAddPmid) continue;
						
						document = new Document();
						document.setPmid(pmid);
						
						m_documentTable.put(pmid, document);
						m_documentVector.add(document);
					}
					
					//type: t = title, a = abstract, m = mesh terms
					if (type.equals("t")) {
						title = parts[2];
		
						document.setTitle(title);
					} else if (type.equals("a")) {
						sentences = m_sentenceSpliter.sentenceSplit(parts[2]);
						for (int i=0;i<sentences.length;i++) {
							document.addAbstractSentence(sentences[i]);
						}
					} else if (type.equals("m")) {
						for (int i=2;i<parts.length;i++) {
							term = parts[i];
						
							document.addMeshTerm(term);
						}
					}
				}
			}
			
			System.out.println("finished loading: "+filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
