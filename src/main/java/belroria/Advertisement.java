package belroria;

/** A row of ADVERTISEMENTS; the empty advertisement has no html. */
public class Advertisement {

	/**
	 * Empty strings, not null, so a default-constructed advertisement reads as empty.
	 */
	String _index = "";
	String _html = "";
	String _size = "";

	public Advertisement() {
	}

	public Advertisement(String index, String html, String size) {
		_index = index;
		_html = html;
		_size = size;
	}

	public String getIndex() {
		return _index;
	}

	public String getHtml() {
		return _html;
	}

	public String getSize() {
		return _size;
	}
}
