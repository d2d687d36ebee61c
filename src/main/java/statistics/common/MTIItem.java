/*
 * Represents one ranked term suggestion parsed from a '|'-separated line: term, ID, score, term
 * type, extra info, position and method. formExample turns the item into a comma-separated feature
 * row, and getTerm returns its heading text; for entry terms that text is the quoted name taken
 * from the extra info. The parsing constructor also mines the extra info into signature terms,
 * while the field constructor leaves them null. Items sort by descending score.
 */
package statistics.common;

import java.util.Vector;

public class MTIItem implements Comparable<MTIItem> {
	private double m_mtiScore;
	private String m_term;
	private String m_id;
	private String m_termType;
	private String m_addiInfo;
	private String m_pos;
	private String m_method;
	/**
	 * The string constructor leaves this at 0 until setAssignType is called; with that value
	 * formExample emits "?".
	 */
	private int m_assignedType;
	/**
	 * Null when mining finds nothing or when the field constructor was used.
	 */
	private Vector<String> m_signatures;

	public static String TT_MainHeading = "MH";
	public static String TT_HeadingMapped = "HM";
	public static String TT_CheckTag = "CT";
	public static String TT_EntryTerm = "ET";
	public static int ASSTYPE_BY_RULE = 2;
	public static int ASSTYPE_BY_METAMAP = 1;
	public static String METHOD_MetaMap = "MM";
	public static String METHOD_RelatedCitation = "RC";
	public static String METHOD_ALL = "all";
	public static String POS_Title = "TI";
	public static String POS_Abstract = "AB";
	
	public MTIItem(double score, String term, String id, String termTp, String addInfo, String pos, String meth, int assType) {
		m_mtiScore = 0;
		m_term = "";
		m_id = "";
		m_termType = "";
		m_addiInfo = "";
		m_pos = "";
		m_method = "";
		
		m_addiInfo = addInfo;
		m_pos = pos;
		m_id = id;
		m_method = meth;
		m_mtiScore = score;
		m_term = term;
		m_termType = termTp;
		
		m_assignedType = assType;
	}
	
	public MTIItem(String content) {
		m_mtiScore = 0;
		m_term = "";
		m_id = "";
		m_termType = "";
		m_addiInfo = "";
		m_pos = "";
		m_method = "";
		
		// parts[0] is skipped here (MTIRanking reads it as the PMID). The line needs at least 8
		// fields. mineSignature reads m_term and m_termType, so it must run after they are
		// assigned.
		String[] parts = content.split("\\|");
		m_term = parts[1];
		m_id = parts[2];
		m_mtiScore = Double.parseDouble(parts[3]);
		m_termType = parts[4];
		m_addiInfo = parts[5];
		m_pos = parts[6];
		m_method = parts[7];
		
		m_signatures = mineSignature(m_addiInfo);
	}
	
	/**
	 * Position and method are matched by substring, term type by equality. Score 0.9, pos "TI;AB",
	 * type "MH", method "MM;RC" and assign type 1 give "0.9,TI_AB,MH,MM_RC,BY_METAMAP".
	 */
	public String formExample() {
		String ret = Double.toString(m_mtiScore);
		ret += ",";
		if(m_pos.indexOf(POS_Title)!=-1 && m_pos.indexOf(POS_Abstract)!=-1) ret += "TI_AB,";
		else if(m_pos.indexOf(POS_Title)!=-1) ret += "TI,";
		else if(m_pos.indexOf(POS_Abstract)!=-1) ret += "AB,";
		else ret += "?,";
		if(m_termType.equals(TT_MainHeading)) ret += "MH,";
		else if(m_termType.equals(TT_HeadingMapped)) ret += "HM,";
		else if(m_termType.equals(TT_EntryTerm)) ret += "ET,";
		else if(m_termType.equals(TT_CheckTag)) ret += "CT,";
		else ret += "?,";
		if(m_method.indexOf(METHOD_MetaMap)!=-1 && m_method.indexOf(METHOD_RelatedCitation)!=-1) ret += "MM_RC,";
		else if(m_method.indexOf(METHOD_MetaMap)!=-1) ret += "MM,";
		else if(m_method.indexOf(METHOD_RelatedCitation)!=-1) ret += "RC,";
		else ret += "?,";
		if(m_assignedType==ASSTYPE_BY_METAMAP) ret += "BY_METAMAP";
		else if(m_assignedType==ASSTYPE_BY_RULE) ret += "BY_RULE";
		else ret += "?";
		return ret;
	}
	
	public Vector<String> getSignatureTerms() {
		return this.m_signatures;
	}
	
	public String getTermType() {
		return this.m_termType;
	}
	
	/**
	 * Splits on ';', cuts each piece after every marker found, lowercases it, and keeps it if it
	 * is non-empty and differs from the item's own lowercase, unstarred term. With term
	 * "Myocardial Infarction", "RtM via: Heart Attack" yields "heart attack". Entry-term items
	 * yield nothing, so the method returns null for them.
	 */
	public Vector<String> mineSignature(String input) {
		Vector<String> ret = new Vector<String>();
		String[] parts = input.split(";");
		int index;
		String marker1 = "RtM via: ";
		String marker2 = "Lookup: ";
		String marker3 = "Forced Lookup:";
		String marker4 = "Forced New Lookup:";
		
		String term = lowerAndUnstarred(m_term, true);
		for(int i=0;i<parts.length;i++) {
			index = 0;
			if(m_termType.equals(TT_EntryTerm) || m_termType.indexOf("Entry Term Replacement")!=-1) continue;
			if((index=parts[i].indexOf(marker1))!=-1) {
				parts[i] = parts[i].substring(index+marker1.length());
			}
			if((index=parts[i].indexOf(marker2))!=-1) {
				parts[i] = parts[i].substring(index+marker2.length());
			}
			if((index=parts[i].indexOf(marker3))!=-1) {
				parts[i] = parts[i].substring(index+marker3.length());
			}
			if((index=parts[i].indexOf(marker4))!=-1) {
				parts[i] = parts[i].substring(index+marker4.length());
			}
			String sigTerm = parts[i].toLowerCase();
			if(!sigTerm.isEmpty() && !sigTerm.equals(term)) ret.add(sigTerm);
		}
		if(ret.size()==0) return null;
		return ret;
	}
	
	public void setAssignType(int type) {
		m_assignedType = type;
	}
	
	public int getAssignType() {
		return m_assignedType;
	}
	
	public String getMethod() {
		return m_method;
	}
	
	/**
	 * Only lower=true changes the text: it lowercases the text and drops one leading '*'.
	 */
	private String lowerAndUnstarred(String input, boolean lower) {
		String ret = input;
		if(lower) {
			ret = ret.toLowerCase();
			if(ret.getBytes()[0]=='*') ret = ret.substring(1);
		}
		return ret;
	}
	
	/**
	 * termType is a list of codes matched by substring, so "MH#HM#" accepts MH and HM items; any
	 * other type gives an empty string.
	 */
	public String getTerm(String termType, boolean lower) {
		if((termType.indexOf(TT_MainHeading)!=-1 && m_termType.equals(TT_MainHeading)) || 
				(termType.indexOf(TT_HeadingMapped)!=-1 && m_termType.equals(TT_HeadingMapped)) || 
				(termType.indexOf(TT_CheckTag)!=-1 && m_termType.equals(TT_CheckTag)) || 
				(termType.indexOf(TT_EntryTerm)!=-1 && m_termType.equals(TT_EntryTerm))) {
			return getTerm(lower);
		}
		else return "";
	}
	
	public String getTerm(boolean lower) {
		if(m_termType.equals(TT_MainHeading)) {
			return lowerAndUnstarred(m_term, lower);
		}
		else if(m_termType.equals(TT_HeadingMapped)) {
			return lowerAndUnstarred(m_term, lower);
		}
		else if(m_termType.equals(TT_CheckTag)) {
			return lowerAndUnstarred(m_term, lower);
		}
		else if(m_termType.equals(TT_EntryTerm)) {
			String MARK = "Entry Term Replacement for \"";
			String ret = "";
			int index = m_addiInfo.indexOf(MARK);
			if(index!=-1) {
				ret = m_addiInfo.substring(index+MARK.length());
				index = ret.indexOf("\"");
				if(index!=-1) {
					ret = ret.substring(0, index);
					if(lower) return lowerAndUnstarred(ret, true);
					else return ret;
				}
				else return "";
			}
			else return "";
		}
		else return "";
	}
	
	public double getScore() {
		return m_mtiScore;
	}

	/**
	 * Orders by descending score, so sorting puts the highest-scored item first.
	 */
	@Override
	public int compareTo(MTIItem other) {
		if(this.m_mtiScore>other.m_mtiScore) return -1;
		else if(this.m_mtiScore<other.m_mtiScore) return 1;
		else return 0;
	}
}
