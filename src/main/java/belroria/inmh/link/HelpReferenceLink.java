package belroria.inmh.link;

import java.util.ArrayList;
import java.util.List;

/** A <help-reference-link file=> of an .inmh_link file: a help file and the items linked to it. */
public class HelpReferenceLink {

	/**
	 * Set from the file attribute by HelpReferenceLinks' Digester rules.
	 */
	String file;
	List<LinkedItem> linkedItems = new ArrayList<LinkedItem>();

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * The live list that addLinkedItem fills.
	 */
	public List<LinkedItem> getLinkedItems() {
		return linkedItems;
	}

	public void addLinkedItem(LinkedItem item) {
		linkedItems.add(item);
	}
}
