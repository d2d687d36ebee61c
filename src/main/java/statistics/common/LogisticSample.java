/*
 * Holds one comma-separated sample row: its first field is the label, the remaining fields are
 * rejoined as the feature string, and the score is left for callers to set.
 */
package statistics.common;

public class LogisticSample implements Comparable<LogisticSample> {
	public String m_label;
	public String m_docID;
	public String m_features;
	public double m_score;
	
	public LogisticSample(String doc, String content) {
		m_label = "";
		m_docID = "";
		m_features = "";
		m_score = 0;
		m_docID = doc;
		// "1,0.5,TI" gives label "1" and features "0.5,TI"; split drops trailing empty fields.
		String[] parts = content.split(",");
		m_label = parts[0];
		m_features = "";
		for(int i=1;i<parts.length;i++) {
			if(i!=parts.length-1) m_features += parts[i] + ",";
			else m_features += parts[i];
		}
	}
	
	public String getFeatures(boolean label) {
		if(label) return m_label + "," + m_features;
		else return "?," + m_features;
	}

	/**
	 * Orders by descending score, so sorting puts the highest-scored sample first.
	 */
	@Override
	public int compareTo(LogisticSample other) {
		if(this.m_score>other.m_score) return -1;
		else if(this.m_score<other.m_score) return 1;
		else return 0;
	}
}
