package belroria.help;

/** A group of help shown on the tutor page: its html. */
public class HelpGroup {

	String _html;

	/**
	 * The html may be empty, as HelpManager's default group is.
	 */
	public HelpGroup(String html) {
		_html = html;
	}

	public String getHtml() {
		return _html;
	}
}
