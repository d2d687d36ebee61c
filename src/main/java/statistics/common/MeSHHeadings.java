/*
 * Loads a heading dictionary from a record file, then attaches corpus counts, per-heading
 * frequency counts, pairwise co-occurrence counts and signature terms from four more files. From
 * these it derives probability tables and tree depths. The constructor's order matters: every
 * reader after readMeSHDic only updates headings already in m_mainHeadings, which is keyed by
 * lowercased heading, and the derived tables read the counts those readers set. m_trees indexes
 * the same MainHeading objects by tree number for the navigation methods, and the similarity
 * methods combine co-occurrence with corpus counts.
 */
package statistics.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class MeSHHeadings
{
	// mainheadings
	private HashMap<String,MainHeading> m_mainHeadings;
	/**
	 * Each tree number maps to its heading, so a heading with several tree numbers appears under
	 * each of them.
	 */
	private HashMap<String,MainHeading> m_trees;
	public HashMap<String, MainHeading> getDict()
	{
		return m_mainHeadings;
	}
	// co-occurence
	private HashMap<String,Integer> m_mhCooccurence;
	
	// prior prob
	private HashMap<String,Double> m_mhCorpusProb;
	private HashMap<String,Double> m_mhMedProb;
	/**
	 * googleDistance uses this as the total document count in its log denominator.
	 */
	public static int MAX_DOC_NUM=500000; 
	
	/**
	 * Corpus and co-occurrence counts below this value are discarded when read.
	 */
	public static int FREQ_TRESHOLD=20;
	
	// load the MeSH dictionary , and the frequency data
	public MeSHHeadings(String fRecords,String fCorpusFreq,String fMedLineFreq,
											String fCooccur,String fSigTerm)
	{
		m_mainHeadings=new HashMap<String,MainHeading>();
		m_trees=new HashMap<String,MainHeading>();
		m_mhCorpusProb=new HashMap<String,Double>();
		m_mhMedProb=new HashMap<String,Double>();
		
		this.readMeSHDic(fRecords);
		this.readCorpusMHFrequency(fCorpusFreq);
		this.readMedLineMHFrequency(fMedLineFreq);
		this.readCooccurFrequency(fCooccur);
		this.readSignatureTerms(fSigTerm);
		
		this.computeCorpusProb();
		this.computeMedLineProb();
		this.computeDepth();
	}
	
	
	private void computeDepth()
	{
		// For each first letter of a tree number, counts how many headings have at least one tree
		// number starting with it.
		HashMap<String,Integer> catmap=new HashMap<String,Integer>();
		double tot=0;
		for(String mh:m_mainHeadings.keySet())
		{
			MainHeading main=m_mainHeadings.get(mh);
			main.m_maxDepth=main.getMaxDepth();
			main.m_minDepth=main.getMinDepth();
			main.m_avgDepth=main.getAvgDepth();
			
			HashMap<String,Integer> trees=main.getTreeNums();
			HashMap<String,Integer> temp=new HashMap<String,Integer>();
			for(String t:trees.keySet())
			{
				String parts[]=t.split("\\.");
				// The category is the first character of the first segment: "C04.557" and "C10.2"
				// both give "C", and temp keeps it once per heading.
				String cat=parts[0].substring(0, 1);
				temp.put(cat, 1);
			}
			for(String k:temp.keySet())
			{
				if(catmap.containsKey(k))
					catmap.put(k, 1+catmap.get(k));
				else catmap.put(k, 1);
				// Each distinct category is appended with a trailing bar, for example "C|D|", in
				// hash order.
				main.m_rootLabel+=k+"|";
			}
			tot+=temp.size();
			m_mainHeadings.put(mh, main);
		}
		
		for(String k:catmap.keySet())
		{
			System.out.println(k+"\t"+catmap.get(k));
		}
		
		System.out.println("average tree node number: "+tot/m_mainHeadings.size());
	}
	
	private void readMeSHDic(String filename)
	{
		try (BufferedReader freader=new BufferedReader(new FileReader(filename)))
		{
			
			MainHeading item=null;
			
			String MK1="MH = ";
			String MK2="ENTRY = ";
			String MK3="MN = ";
			String MK4="UI = ";
			String line=null;
			String mainheading="";
			while((line=freader.readLine())!=null)
			{
				// A record marker stores the previous record under its lowercased heading before
				// starting a new one; the last record is stored after the loop.
				if(line.indexOf("*NEWRECORD")!=-1)
				{
					if(item!=null) m_mainHeadings.put(mainheading.toLowerCase(), item);
					item=new MainHeading();
					continue;
				}
				
				// A field line must hold its prefix plus at least one more character; lines
				// matching no prefix are ignored.
				if(line.length()>MK1.length() && line.substring(0,MK1.length()).equals(MK1))
				{
					mainheading=line.substring(MK1.length());
					item.setMainHeading(mainheading);
					continue;
				}
				if(line.length()>MK2.length() && line.substring(0,MK2.length()).equals(MK2))
				{
					String terms=line.substring(MK2.length());
					// Only the text before the first bar is kept as the entry term.
					String[] parts=terms.split("\\|");
					if(parts.length>0)
					{
						item.addEntryTerm(parts[0]);
					}
					continue;
				}
				if(line.length()>MK3.length() && line.substring(0,MK3.length()).equals(MK3))
				{
					String treenode=line.substring(MK3.length());
					item.addTreeNums(treenode);
					m_trees.put(treenode, item);
					continue;
				}
				if(line.length()>MK4.length() && line.substring(0,MK4.length()).equals(MK4))
				{
					item.setID(line.substring(MK4.length()));
					continue;
				}
			}
			
			if(item!=null && !mainheading.isEmpty()) m_mainHeadings.put(mainheading.toLowerCase(), item);
			
		 
			System.out.println("read headings: "+m_mainHeadings.size());
			System.out.println("finished processing: "+filename);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void readMedLineMHFrequency(String filename)
	{
		try (BufferedReader freader=new BufferedReader(new FileReader(filename)))
		{

			String line=null;
			while((line=freader.readLine())!=null)
			{
				String[] parts=line.split("\\|");
				// A line must split into exactly five bar-separated fields; split drops trailing
				// empty fields, so a line with an empty heading field is rejected here.
				if(parts.length!=5)
				{
					System.out.println("file formate error in: "+filename);
					continue;
				}
					
				// Field 4 is the heading and fields 0, 1 and 3 are the counts, while field 2 is
				// not read: "120|30|x|45|Neoplasms" gives 120, 30 and 45. A non-numeric count
				// throws NumberFormatException, which the IOException handlers do not catch.
				String key=parts[4];
				key=key.toLowerCase();
				
				if(m_mainHeadings.containsKey(key))
				{
					MainHeading item=m_mainHeadings.get(key);
					item.m_priorFreq=Integer.parseInt(parts[0]);
					item.m_starredFreq=Integer.parseInt(parts[1]);
					item.m_subheadFreq=Integer.parseInt(parts[3]);
					
					m_mainHeadings.put(key, item);
				}
			}

			
			System.out.println("finished processing: "+filename);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void readCorpusMHFrequency(String filename)
	{
		try (BufferedReader freader=new BufferedReader(new FileReader(filename)))
		{
			int entry=0;
			String line=null;
			while((line=freader.readLine())!=null)
			{
				int index=line.indexOf('\t');
				// Lines without a tab are skipped and not counted; entry does count lines for
				// unknown headings.
				if(index==-1) continue;
		
				entry++;
				
				String key=line.substring(0, index);
				key=key.toLowerCase();
				String svalue=line.substring(index+1);
				
				if(m_mainHeadings.containsKey(key))
				{
					MainHeading item=m_mainHeadings.get(key);
					// With the threshold at 20, a count of 15 leaves m_corpusFreq at 0, while a
					// count of 250 is stored.
					if(Integer.parseInt(svalue)<FREQ_TRESHOLD) continue;
					item.m_corpusFreq=Integer.parseInt(svalue);
					m_mainHeadings.put(key, item);
				}					
			}

			
			System.out.println("read items: "+entry);
			System.out.println("finished processing: "+filename);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void readCooccurFrequency(String filename)
	{
		m_mhCooccurence=new HashMap<String,Integer>();
		try (BufferedReader freader=new BufferedReader(new FileReader(filename)))
		{
			
			String line=null;
			while((line=freader.readLine())!=null)
			{
				String[] parts=line.split("\\t");
				if(parts.length<3) continue;
				String first=parts[0];
				String second=parts[1];
				int cooccurence=Integer.parseInt(parts[2]);
				if(cooccurence<FREQ_TRESHOLD) continue;
				
				// A pair is stored only in the file's direction and case, and a repeated pair
				// keeps the last count; lookups try both orders.
				m_mhCooccurence.put(first+Document.VERTICAL_LINE+second, cooccurence);
			}

			
			System.out.println("read co-occuring pairs: "+m_mhCooccurence.size());
			System.out.println("finished processing: "+filename);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void readSignatureTerms(String filename)
	{
		try (BufferedReader freader=new BufferedReader(new FileReader(filename)))
		{
			
			String line=null;
			while((line=freader.readLine())!=null)
			{
				String[] parts=line.split("@");
				// A line whose term contains '@' splits into more than two parts and is skipped.
				if(parts.length!=2)
					continue;
				String mh=parts[0].toLowerCase();
				String sigTerm=Document.Normalize(parts[1]);
				if(m_mainHeadings.containsKey(mh))
				{
					MainHeading item=m_mainHeadings.get(mh);
					item.addSignatureTerm(sigTerm);
					m_mainHeadings.put(mh, item);
				}
			}

			
			System.out.println("finished processing: "+filename);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void computeCorpusProb()
	{
		double total=0.0;
		for(String key:m_mainHeadings.keySet())
		{
			total+=m_mainHeadings.get(key).m_corpusFreq;
		}
		
		m_mhCorpusProb.clear();
		for(String key:m_mainHeadings.keySet())
		{
			// This is each heading's share of the summed corpus counts: counts 30 and 70 give 0.3
			// and 0.7. If every count is zero, 0 divided by 0.0 gives NaN.
			double prob=m_mainHeadings.get(key).m_corpusFreq/total;
			m_mhCorpusProb.put(key, prob);
		}
	}
	
	private void computeMedLineProb()
	{
		double max=0.0;
		for(String key:m_mainHeadings.keySet())
		{
			double val=m_mainHeadings.get(key).m_priorFreq;
			if(val>max)
				max=val;
		}
		m_mhMedProb.clear();
		for(String key:m_mainHeadings.keySet())
		{
			// The count is scaled by the largest count, not the sum, so the most frequent heading
			// gets 1.0 and a count of 100 against a maximum of 400 gets 0.25.
			double prob=m_mainHeadings.get(key).m_priorFreq/max;
			m_mhMedProb.put(key,prob);
		}
	}
	
	public HashMap<String,Double> getPriorProbTable()
	{
		// Returns the live map, so changes made by callers affect getCorpusProb.
		return m_mhCorpusProb;
	}
	
	public double getCorpusProb(String heading)
	{
		return m_mhCorpusProb.containsKey(heading)?m_mhCorpusProb.get(heading):0.0;
	}
	
	public double getCorpusFreq(String heading)
	{
		double value=0;
		if(m_mainHeadings.containsKey(heading))
		{
			value=m_mainHeadings.get(heading).m_corpusFreq;
		}
		return value;
	}
	
	public double getMedProb(String heading)
	{
		return m_mhMedProb.containsKey(heading)?m_mhMedProb.get(heading):0.0;
	}
	
	public double getStarredRate(String heading)
	{
		if(!m_mainHeadings.containsKey(heading))
			return 0.0;
		MainHeading mh=m_mainHeadings.get(heading);
		if(mh.m_priorFreq==0)
			return 0.0;
		// This is the share of counted uses that are starred: 30 of 120 gives 0.25.
		return (double)mh.m_starredFreq/(double)mh.m_priorFreq;
	}
	
	public double getSubheadedRate(String heading)
	{
		if(!m_mainHeadings.containsKey(heading))
			return 0.0;
		MainHeading mh=m_mainHeadings.get(heading);
		if(mh.m_priorFreq==0)
			return 0.0;
		return (double)mh.m_subheadFreq/(double)mh.m_priorFreq;
	}
	
	public void saveMHs(String filename)
	{
		try
		{
			// Writes three lines per heading: the key, then a tab, "@ET|" and the entry terms,
			// then a tab, "@TN|" and the tree numbers, with each term followed by a bar.
			BufferedWriter fwriter=new BufferedWriter(new FileWriter(filename));
			
			for(String key:m_mainHeadings.keySet())
			{
				fwriter.write(key);
				fwriter.newLine();
				MainHeading it=m_mainHeadings.get(key);
				fwriter.write("\t@ET|"+it.getETString("|"));
				fwriter.newLine();
				fwriter.write("\t@TN|"+it.getTNString("|"));
				fwriter.newLine();
			}
			
			fwriter.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		System.out.println("finished saving: "+filename);
	}
	
	public Vector<MainHeading> getMHVectorByFreq(int freq)
	{
		Vector<MainHeading> ret=new Vector<MainHeading>();
		
		for (String key:this.m_mainHeadings.keySet())
		{
			MainHeading item=this.m_mainHeadings.get(key);
			
			if(item.m_corpusFreq>freq)
				ret.add(item);
		}
		
		return ret;
	}
	
	public Vector<MainHeading> getMHVector(Vector<String> headings)
	{
		Vector<MainHeading> ret=new Vector<MainHeading>();
		
		for(String key:headings)
		{
			if(m_mainHeadings.containsKey(key))
			{
				ret.add(m_mainHeadings.get(key));
			}
		}
		
		return ret;
	}

	public Vector<MainHeading> getChildren(String treeNum)
	{
		Vector<MainHeading> ret=new Vector<MainHeading>();
		
		int depth=this.getDepth(treeNum);
		String pfx=treeNum;
		// Scans every tree number and keeps those one level deeper whose first depth segments
		// equal treeNum: for "C04.557", "C04.557.337" matches and "C04.588.1" does not.
		for(String mh: m_trees.keySet())
		{
			int dp=this.getDepth(mh);
			if(dp==depth+1)
			{
				String prefix=this.getPrefix(mh,depth);
				if(pfx.equals(prefix))
				{
					ret.add(m_trees.get(mh));
				}
			}
		}
		
		// Returns null rather than an empty vector when nothing matches; a heading is added once
		// per matching tree number.
		return ret.size()==0?null:ret;
	}
	
	public int getDepth(String treeNum)
	{
		String parts[]=treeNum.split("\\.");
		return parts.length;
	}
	
	public String getPrefix(String treeNum, int depth)
	{
		String parts[]=treeNum.split("\\.");
		String ret="";
		// Keeps the first min(depth, segment count) segments joined by dots:
		// getPrefix("C04.557.337", 2) is "C04.557".
		for(int i=0;i<Math.min(depth, parts.length);i++)
		{
			ret=ret+parts[i]+".";
		}
		
		if(!ret.isEmpty())
			ret=ret.substring(0, ret.length()-1);
		
		return ret;
	}
	
	public Vector<MainHeading> getSiblings(String treeNum)
	{
		Vector<MainHeading> ret=new Vector<MainHeading>();
		int depth=this.getDepth(treeNum);
		// Siblings share the depth and the parent prefix, so the heading at treeNum is itself
		// included when it is present.
		String prefix=this.getPrefix(treeNum, depth-1);
		for(String key:m_trees.keySet())
		{
			int dep=this.getDepth(key);
			if(dep==depth)
			{
				String pfx=this.getPrefix(key, dep-1);
				if(pfx.equals(prefix))
				{
					ret.add(m_trees.get(key));
				}
			}
		}
		
		return ret.size()==0?null:ret;
	}
	
	public MainHeading getParent(String treeNum)
	{
		String parts[]=treeNum.split("\\.");
		if(parts.length<2)
			return null;
		String key="";
		// The parent number drops the last segment, so "C04.557.337" becomes "C04.557".
		for(int i=0;i<parts.length-1;i++)
		{
			key=key+parts[i]+".";
		}
		key=key.substring(0, key.length()-1);
		if(m_trees.containsKey(key))
			return m_trees.get(key);
		else return null;
	}
	
	public Vector<MainHeading> getParents(MainHeading par)
	{
		Vector<MainHeading> ret=new Vector<MainHeading>();
		
		// One parent lookup is made per tree number, so the same parent can appear more than once.
		for(String treeNum: par.getTreeNums().keySet())
		{
			MainHeading mh=this.getParent(treeNum);
			if(mh!=null)
				ret.add(mh);
		}
		
		return ret.size()==0?null:ret;
	}
	
	public double cosine(String mh1, String mh2)
	{
		if(mh1.equals(mh2)) return 1.0;
		
		double co=0.0;
		String key=mh1+Document.VERTICAL_LINE+mh2;
		if(this.m_mhCooccurence.containsKey(key))
		{
			co=this.m_mhCooccurence.get(key);
		}
		else
		{
			key=mh2+Document.VERTICAL_LINE+mh1;
			if(this.m_mhCooccurence.containsKey(key))
			{
				co=this.m_mhCooccurence.get(key);
			}			
		}
		
		if(co==0.0)
			return 0.0;
		
		double ret=0.0;

		// A heading that the dictionary lacks has no corpus count.
		double a1=this.getCorpusFreq(mh1);
		double a2=this.getCorpusFreq(mh2);
		
		if(a1==0.0||a2==0.0)
			return 0.0;

		// This divides co-occurrence by the geometric mean of the corpus counts: 50 shared with
		// counts 100 and 400 gives 50/200 = 0.25.
		ret=co/Math.sqrt(a1*a2);
		
		return ret; 
	}
	
	public double googleDistance(String mh1,String mh2)
	{
		double f1=0;
		double f2=0;
		double f12=this.getCooccurence(mh1,mh2);
		double v;
		
		if(m_mainHeadings.containsKey(mh1))
			f1=m_mainHeadings.get(mh1).m_corpusFreq;
		if(m_mainHeadings.containsKey(mh2))
			f2=m_mainHeadings.get(mh2).m_corpusFreq;
		
		// A zero count for either heading or for the pair returns 1 before any logarithm is taken,
		// which avoids log(0).
		if(f1==0||f2==0||f12==0)
			return 1;
		
		// Computes (max(ln f1, ln f2) - ln f12) / (ln MAX_DOC_NUM - min(ln f1, ln f2)); with
		// f1=100, f2=1000, f12=50 and 500000 this is 2.996/8.517, about 0.352.
		v=Math.max(Math.log(f1),Math.log(f2))-Math.log(f12);
		v/=Math.log(MAX_DOC_NUM)-Math.min(Math.log(f1),Math.log(f2));
		
		return v;
	}
	
	public double conditionalProb(String mh1,String mh2 )
	{
		if(mh1.equals(mh2)) return 1.0;
		
		double f12=this.getCooccurence(mh1,mh2);
		if(f12==0)
			return 0.0;
		
		double ret=0.0;
		if(m_mainHeadings.containsKey(mh2))
		{
			double a=m_mainHeadings.get(mh2).m_corpusFreq;
			if(a==0)
				return 0.0;
			// Shared count over mh2's corpus count: 50 over 200 gives 0.25; an unknown mh2 gives
			// 0.0.
			ret=f12/a;
		}
		
		return ret;
	}
	
	public double jaccardSimilarity(String mh1,String mh2)
	{
		if(mh1.equals(mh2)) return 1.0;
		
		double co=this.getCooccurence(mh1,mh2);
		double div=0.0;
		if(m_mainHeadings.containsKey(mh1))
			div+=m_mainHeadings.get(mh1).m_corpusFreq;
		if(m_mainHeadings.containsKey(mh2))
			div+=m_mainHeadings.get(mh2).m_corpusFreq;
		if(div!=0)
		{
			// Shared count over the union a1 + a2 - co: 50 shared with counts 100 and 200 gives
			// 50/250 = 0.2.
			return co/(div-co);
		}
		return 0.0;
	}
	
	private double getCooccurence(String mh1,String mh2)
	{
		// Tries mh1 then mh2 joined by Document.VERTICAL_LINE, then the reverse; returns 0.0 when
		// neither is stored, including pairs dropped by the threshold.
		double co=0.0;
		String key=mh1+Document.VERTICAL_LINE+mh2;
		if(this.m_mhCooccurence.containsKey(key))
		{
			co=this.m_mhCooccurence.get(key);
		}
		else
		{
			key=mh2+Document.VERTICAL_LINE+mh1;
			if(this.m_mhCooccurence.containsKey(key))
			{
				co=this.m_mhCooccurence.get(key);
			}			
		}
		return co;
	}
}
