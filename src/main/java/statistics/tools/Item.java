package statistics.tools;

/**
 * A key with a score. Sorting puts the highest value first.
 */
public class Item implements Comparable<Item> {
	private String m_key;
	private double m_value;
	
	public Item(String key, double value) {
		m_key = key;
		m_value = value;
	}
	
	public String getKey() {
		return m_key;
	}
	
	public double getValue() {
		return m_value;
	}
	
	public void setValue(double value) {
		m_value = value;
	}

	/**
	 * Orders by descending value, so sorting puts the highest value first.
	 */
	@Override
	public int compareTo(Item other) {
		if(this.m_value>other.m_value) return -1;
		else if(this.m_value<other.m_value) return 1;
		else return 0;
	}
}
