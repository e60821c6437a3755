package belroria.inmh.link;

/** A <linked-item key= [title=]/> of an .inmh_link file: the key of a linked resource and, optionally, its title. */
public class LinkedItem {

	/**
	 * key and title are set by Digester from the same-named attributes. title may stay null.
	 */
	String key;
	String title;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "LinkedItem(key=" + key + ", title=" + title + ")";
	}
}
