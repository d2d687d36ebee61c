/*
 * Holds one heading record: its raw name, an identifier, and three string sets (entry terms, tree
 * numbers, signature terms) stored as map keys, so repeats collapse. Depth statistics come from
 * counting dot-separated segments of the tree numbers, and the public counters are filled in by
 * MeSHHeadings after loading.
 */
package statistics.common;

import java.util.HashMap;

public class MainHeading implements Comparable<MainHeading>
{
	private String m_mh="";
	private String m_stemMH="";
	/**
	 * The three maps act as sets: every put stores 1, so only the keys carry data.
	 */
	private HashMap<String,Integer> m_entryTerms;
	private HashMap<String,Integer> m_treeNums;
	private HashMap<String,Integer> m_signatureTerms;
	
	private String m_id="";
	
	public int m_priorFreq=0;	// #(MH)
	public int m_starredFreq=0; // #(MH as MajorMH)
	public int m_subheadFreq=0; // #(MH with Subheading)
	public int m_corpusFreq=0;  // #(MH in corpus)
	public double m_maxDepth=0;
	public double m_minDepth=0;
	public double m_avgDepth=0;
	public String m_rootLabel="";
	
	public MainHeading()
	{
		m_entryTerms=new HashMap<String,Integer>();
		m_treeNums=new HashMap<String,Integer>();
		m_signatureTerms=new HashMap<String,Integer>();
	}
	
	public void setMainHeading(String input)
	{
		m_mh=input;
	}
	
	public void setID(String id)
	{
		m_id=id;
	}
	
	public void addEntryTerm(String term)
	{
		String key=Document.Normalize(term);
		m_entryTerms.put(key, 1);
	}
	
	public void addTreeNums(String treeNode)
	{
		m_treeNums.put(treeNode, 1);
	}
	
	public void addSignatureTerm(String sigTerm)
	{
		m_signatureTerms.put(sigTerm,1);
	}
	
	public String normalizedMH()
	{
		String ret=m_mh;
		ret=ret.toLowerCase();
		// One leading '*' is dropped after lowercasing, so "*Neoplasms" becomes "neoplasms".
		if(ret.getBytes()[0]=='*')
			ret=ret.substring(1);
		return ret;
	}
	
	public String getStemmedMH()
	{
		// Computed on first call and cached while the result is non-empty.
		if(m_stemMH.isEmpty())
		{
			m_stemMH=Document.Normalize(m_mh);
		}
		return m_stemMH;
	}
	
	public String getOriginMH()
	{
		return m_mh;
	}
	
	public HashMap<String,Integer> getEntryTerms()
	{
		return m_entryTerms;
	}
	
	public HashMap<String,Integer> getTreeNums()
	{
		return m_treeNums;
	}
	
	public HashMap<String,Integer> getSignatureTerms()
	{
		return m_signatureTerms;
	}
	
	public String getETString(String separator)
	{
		String ret="";
		for(String key:m_entryTerms.keySet())
		{
			// Every key, including the last, is followed by the separator, in the map's iteration
			// order.
			ret=ret+key+separator;
		}
		return ret;
	}
	
	public String getTNString(String separator)
	{
		String ret="";
		for(String key:m_treeNums.keySet())
		{
			ret=ret+key+separator;
		}
		
		return ret;
	}
	
	public String getID()
	{
		return m_id;
	}
	
	public double getAvgDepth()
	{
		// Depth is the segment count: "C04.557" (2) and "C04.557.337" (3) average to 2.5, and no
		// tree numbers gives 0.
		double dep=0;
		for(String key:m_treeNums.keySet())
		{
			String[] parts=key.split("\\.");
			dep+=parts.length;
		}
		if(m_treeNums.size()==0)
			return 0;
		return dep/m_treeNums.size();
	}
	
	public int getMaxDepth()
	{
		int dep=0;
		for(String key:m_treeNums.keySet())
		{
			String[] parts=key.split("\\.");
			if(parts.length>dep)
				dep=parts.length;
		}
		return dep;
	}
	
	public int getMinDepth()
	{
		// 999 marks that no tree number was seen and is returned as 0.
		int dep=999;
		for( String key:m_treeNums.keySet())
		{
			String parts[]=key.split("\\.");
			if(parts.length<dep)
				dep=parts.length;
		}
		return dep==999?0:dep;
	}

	@Override
	public int compareTo(MainHeading other) 
	{
		// Reversed case-insensitive order: "beta" against "alpha" returns -1, so sorting is
		// descending.
		if(m_mh.compareToIgnoreCase(other.m_mh)>0)
			return -1;
		else if(m_mh.compareToIgnoreCase(other.m_mh)<0)
			return 1;
		else return 0;
	}
	
	
}
