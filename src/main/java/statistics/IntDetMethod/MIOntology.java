/*
 * Loads a term ontology from a stanza file into nodes keyed by term ID, reads tab-separated
 * annotations that link codes to PMIDs, and writes each PMID's codes with their paths up the tree.
 * readTree fills m_miTerms, where every other method looks codes up, so it must run first;
 * readMIAnno fills m_pmid2MIs, which save2File walks. A parent named before its own stanza gets an
 * empty node that its stanza fills in later. Paths climb parent links and stop just below the node
 * whose ID is MI:0001.
 */
package statistics.IntDetMethod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import statistics.common.Node;
import statistics.common.Tree;

public class MIOntology {
	private Tree<MIOTerm> m_tree = new Tree<MIOTerm>();
	private HashMap<String,Node<MIOTerm>> m_miTerms = new HashMap<String,Node<MIOTerm>>();
	private HashMap<String,ArrayList<String>> m_pmid2MIs = new HashMap<String,ArrayList<String>>();
	
	/**
	 * Parses [Term] stanzas; a term's data reaches its node when its stanza ends, at the next
	 * stanza or at the end of the file. Lines of other stanzas, such as [Typedef], are not read.
	 */
	public void readTree(String filename)
	{
		try {
			BufferedReader freader = new BufferedReader(new FileReader(filename));
			String line;
			MIOTerm mio = null;
			Node<MIOTerm> item = null;
			
			while((line=freader.readLine())!=null){
				// A '[' line ends the current stanza, so the collected MIOTerm is attached to its
				// node before the next stanza starts.
				if (line.startsWith("[")){//save previous item to tree
					//add previous term data to term
					if ((item!=null)&&(mio!=null)){
						item.setData(mio);
					}
					//new term, or null for a stanza that is not a term
					mio = line.equals("[Term]") ? new MIOTerm() : null;
					
				}else {
					// The ID is the text after the first four characters, so 'id: MI:0018' gives
					// 'MI:0018'.
					if ((mio!=null)&&(line.indexOf("id: ")!=-1)){
						mio.ID = line.substring(4);
						
						//check whether the item exists in the tree
						if (m_miTerms.containsKey(mio.ID)){
							item = m_miTerms.get(mio.ID);
							item.setData(mio);
							m_miTerms.put(mio.ID, item);
						}else{
							item = new Node<MIOTerm>();
							m_miTerms.put(mio.ID, item);
						}
					}
					if ((mio!=null)&&(line.indexOf("name: ")!=-1)){
						mio.name = line.substring(6);
					}
					if ((mio!=null)&&(line.indexOf("def: ")!=-1)){
						mio.def = line.substring(5);
						// pmid keeps everything from 'PMID:' to the line end, so 'def: "x"
						// [PMID:123]' gives 'PMID:123]'.
						int index = line.indexOf("PMID:");
						if (index!=-1){
							mio.pmid = line.substring(index);
						}
					}
					
					if ((mio!=null)&&(line.indexOf("subset: ")!=-1)){
						mio.subset = line.substring(8);
					}
					
					if ((mio!=null)&&(line.indexOf("synonym: ")!=-1)){
						mio.syn.add(line.substring(9));
					}
					
					// The parent ID is the second whitespace token of an is_a line ('is_a: MI:0045
					// ! x' gives MI:0045) and the third of a relationship line. item is the node
					// of the current ID, so the id line must come first; a later parent line
					// replaces the node's single parent, while the earlier parent still lists it
					// as a child.
					if ((mio!=null)&&((line.indexOf("is_a:")!=-1)||(line.indexOf("relationship:")!=-1))){
						String[] parts = line.split("\\s+");
						String cid = parts[1];
						if (line.indexOf("relationship:")!=-1){
							cid = parts[2];
						}
						Node<MIOTerm> par;
						if (m_miTerms.containsKey(cid)){
							m_miTerms.get(cid).addChild(item);
							item.setParent(m_miTerms.get(cid));
						}else{
							//parent not seen yet: create a placeholder node filled in later
							par = new Node<MIOTerm>();
							par.addChild(item);
							item.setParent(par);

							m_miTerms.put(cid, par);
						
						}
					}
					
					if ((mio!=null)&&(line.indexOf("is_obsolete: ")!=-1)){
						mio.obsolete = true;
					}
				}
			}
			// The final stanza has no following '[' line, so its data is attached here.
			if ((item!=null)&&(mio!=null)){
				item.setData(mio);
			}
			freader.close();
			System.out.println("finished loading: "+filename);
					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns '' for an unknown code, 'obs' plus a tab and the name for an obsolete term, and
	 * otherwise the path length, a tab, and the names from the top down, each followed by ' -> '.
	 * For C under B under MI:0001, the walk stops at B and gives '2', a tab and 'B -> C -> '.
	 */
	public String getPath(String code)
	{
		
		if (!m_miTerms.containsKey(code)) return "";
		Node<MIOTerm> nd;
		nd = m_miTerms.get(code);
		
		if (nd.getData().obsolete) return "obs\t"+nd.getData().name;
		
		ArrayList<String> rets = new ArrayList<String>();
		rets.add(nd.getData().name);
		while (nd.parent!=null){
			if (nd.parent.getData().ID.equals("MI:0001")) break;
			rets.add(0,nd.parent.getData().name);
			nd = nd.parent;
		}
		String path = "";
		for (String i: rets){
			path += i+" -> ";
		}
		return rets.size()+"\t"+path;
	}

	/**
	 * Prints ID, name and depth for each node whose path reaches MI:0001; it skips nodes without
	 * data and chains that end elsewhere, MI:0001 itself included.
	 */
	public void outputMISubnodes()
	{
		ArrayList<MIOTerm> path;
		for (String key:m_miTerms.keySet()){
			Node<MIOTerm> it = m_miTerms.get(key);
			path = null;
			if (it.getData()!=null){
				path = getPathList(it.getData().ID);
			}
			if (path == null){
				continue;
			}
			System.out.println(it.getData().ID+"\t"+it.getData().name+"\t"+path.size());
		}
	}
	
	/**
	 * Unlike getPath, this returns null unless the walk reaches a node whose parent is MI:0001.
	 */
	public ArrayList<MIOTerm> getPathList(String code)
	{
		
		if (!m_miTerms.containsKey(code)) return null;
		
		Node<MIOTerm> nd = m_miTerms.get(code);

		ArrayList<MIOTerm> rets = new ArrayList<MIOTerm>();
		rets.add(nd.getData());
		while (nd.parent!=null){
			if (nd.parent.getData().ID.equals("MI:0001")) return rets;
			rets.add(0,nd.parent.getData());
			nd = nd.parent;
		}
		return null;
	}
	
	/**
	 * Each annotated code is looked up in the tree that readTree loaded when counts are printed.
	 */
	public void readMIAnno(String filename)
	{
		try (BufferedReader freader = new BufferedReader(new FileReader(filename))) {
			String line;
			String[] parts;
			String pmid;
			String code;
			HashMap<String,Integer> m2pmid = new HashMap<String,Integer>();
			HashMap<String,String> mi2pmidlist = new HashMap<String,String>();
			
			while((line=freader.readLine())!=null){
				// Each line has a code, a PMID and text separated by tabs, and lines with fewer
				// than three columns are skipped. The code is the first seven characters of the
				// first column.
				parts = line.split("\t");//MI:0862 10631749 neural network
				if (parts.length<3) continue;
				
				pmid = parts[1];
				code = parts[0].substring(0,7);
				
				// m_pmid2MIs is never cleared, so it accumulates across calls and keeps repeated
				// codes.
				if (!m_pmid2MIs.containsKey(pmid)){
					ArrayList<String> item = new ArrayList<String>();
					item.add(code);
					m_pmid2MIs.put(pmid, item);
				}else {
					m_pmid2MIs.get(pmid).add(code);
				}
				// PMIDs for a code are joined with '|', e.g. '100|200'; m2pmid counts lines per
				// code.
				if (mi2pmidlist.containsKey(code)){
					mi2pmidlist.put(code, mi2pmidlist.get(code)+"|"+pmid);
				}else{
					mi2pmidlist.put(code, pmid);
				}
				if (m2pmid.containsKey(code)){
					m2pmid.put(code, m2pmid.get(code)+1);
				}else{
					m2pmid.put(code, 1);
				}

			}
			
			// A code that the tree does not hold as a term prints null, as a term without a PMID does.
			for (String mt: m2pmid.keySet())
			{
				Node<MIOTerm> nd = m_miTerms.get(mt);
				System.out.println(mt+"\t"+m2pmid.get(mt)+"\t"+((nd==null||nd.getData()==null)?null:nd.getData().pmid));
			}
			
			System.out.println("pmid list in the dataset");
			for (String p:m_pmid2MIs.keySet()){
				System.out.println(p);
			}
			
			System.out.println("code 2 pmid list in the dataset");
			for (String p:mi2pmidlist.keySet()){
				System.out.println(p+"\t"+mi2pmidlist.get(p));
			}
			System.out.println("finished loading: "+filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each PMID, writes one line per code (the PMID, a tab, then getPath) and ends the group
	 * with '###' and a blank line. An unknown code leaves only the PMID and the tab.
	 */
	public void save2File(String filename)
	{
		try {
			BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
			
			String path = "";
			for(String key:m_pmid2MIs.keySet()){
				ArrayList<String> annos = m_pmid2MIs.get(key);
				for(String an:annos){
					path = getPath(an);
					fwriter.write(key+"\t"+path);
					if (path.indexOf("obs\t")!=-1){
						System.out.println(key+"\t"+path);
					}
					fwriter.newLine();
				}
				fwriter.write("###");
				fwriter.newLine();
				fwriter.newLine();
			}
			fwriter.close();
			System.out.println("finished saving: "+filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
