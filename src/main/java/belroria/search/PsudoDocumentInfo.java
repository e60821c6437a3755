package belroria.search;

import java.io.File;

/** A link found in a page, to be indexed as a document of its own: its url, title and summary, and the page. */
public class PsudoDocumentInfo {

	/**
	 * The page the link was found in; url is where the link points.
	 */
	File page;
	String url;
	String title;
	String summary;

	public PsudoDocumentInfo(File page, String url, String title, String summary) {
		this.page = page;
		this.url = url;
		this.title = title;
		this.summary = summary;
	}
}
