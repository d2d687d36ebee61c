package statistics.rank;

import java.util.ArrayList;
import java.util.Collections;

import statistics.common.MeSHHeadings;
import statistics.tools.Item;

/**
 * diversity rank
 */
public class DiversityRank
{
	private double m_namda = 0.2;
	
	public DiversityRank(double para)
	{
		m_namda = para;
	}
	
	/**
	 * The result holds the first pick plus one item per loop pass while it has fewer than top
	 * items, so up to top items come back.
	 */
	public static ArrayList<Item> MMR(ArrayList<Item> sorted, MeSHHeadings mesh, int top, double namda)
	{
		ArrayList<Item> Res = new ArrayList<Item>();
		ArrayList<Item> Rem = new ArrayList<Item>();
		Rem.addAll(sorted);	
		Collections.sort(Rem);
		Item t_i;
		// An empty input list throws here, because Rem has no element 0.
		Res.add(Rem.get(0));
		Rem.remove(0);
		while(Res.size() < top && Rem.size()>0)
		{
			// Starting div at -999 means a candidate is picked only if its adjusted score is above
			// -999.
			double div = -999, s_i, s_j, adj;
			
			int j_max;
			int selected = -1;
			for(int i=0; i<Rem.size(); i++)
			{
				t_i = Rem.get(i);
				s_i = t_i.getValue();
				double max = -999;		
				j_max = -1;
				double cp = -1;
				for(int j=0; j<Res.size(); j++)
				{
					cp = mesh.conditionalProb(t_i.getKey(), Res.get(j).getKey());
					if( cp > max)
					{
						max = cp;
						j_max = j;
					}
				}
				s_j = 1;
				// With s_j fixed at 1, for example s_i=0.8, namda=0.2 and max=0.5 give adj=0.7.
				adj = s_i - namda * max*s_j;
				if(adj > div)
				{
					div = adj;
					selected = i;
				}
			}
			Res.add(Rem.get(selected));
			Rem.remove(selected);
		}
		Collections.sort(Res);	
		return Res;
	}
	
}
