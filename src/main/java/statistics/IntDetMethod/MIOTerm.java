/*
 * Plain record of one ontology term's stanza fields, with synonyms collected in a list.
 */
package statistics.IntDetMethod;

import java.util.ArrayList;
import java.util.List;

class MIOTerm {
	String ID;
	String name;
	String def;
	String subset;
	String pmid;
	List<String> syn = new ArrayList<String>();
	boolean obsolete;
};
