/*
 * Accumulates a text's total count and a list of identifiers, where each added identifier also
 * raises df, and renders them as bar-separated strings.
 */
package statistics.common;

import java.util.Vector;

public class ResultNode
{
	private String text;
	private int tf;
	private int df;
	private Vector<String> indexVector;
	
	public ResultNode()
	{
		text="";
		tf=0;
		df=0;
		indexVector=new Vector<String>();
	}
	
	public void setText(String text)
	{
		this.text=text;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setTF(int tf)
	{
		this.tf=tf;
	}
	
	public int getTF()
	{
		return this.tf;
	}
	
	public void setDF(int df)
	{
		this.df=df;
	}
	
	public int getDF()
	{
		return this.df;
	}
	
	public void addIndex(String pmid)
	{
		this.indexVector.add(pmid);
		
		// df counts additions, so a repeated identifier is counted twice.
		this.df++;
	}
	
	public void addTF(int num)
	{
		this.tf+=num;
	}
	
	public String getTFDFString()
	{
		// Text "cell" with tf 3 and df 2 gives "cell|3|2".
		return text+"|"+tf+"|"+df;
	}
	
	public String getIndexString()
	{
		// Returns null rather than the bare text when no identifier was added.
		if(indexVector.isEmpty())
			return null;
		
		String str=this.text;
		
		for(String pmid:this.indexVector)
		{
			str=str+"|"+pmid;
		}
		
		return str;
	}
}
