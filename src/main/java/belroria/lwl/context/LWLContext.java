package belroria.lwl.context;

/** What a tutor is shown with a new LWL session: the content the student asks about
 *  and a direction to the student about it.
 *
 *  The plain context has no direction; a content type with one overrides getDirection.
 */
public class LWLContext {

	String type;
	String url;

	public LWLContext(String type, String url) {
		this.type = type;
		this.url = url;
	}

	/**
	 * Empty, never null, so callers can show it without a check.
	 */
	public String getDirection() {
		return "";
	}

	public String getUrl() {
		return url;
	}
}
