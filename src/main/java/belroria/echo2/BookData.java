package belroria.echo2;

import belroria.BookInfo;

/** The book at the root of the SolutionExplorer: its BOOKINFO row and how many solutions it has. */
public class BookData {

	BookInfo info;

	/**
	 * 0 until setCount; shown only by toStringWithCount.
	 */
	int count;

	public BookData(BookInfo info) {
		this.info = info;
	}

	public String getTextCode() {
		return info.getTextCode();
	}

	public String getTextName() {
		return info.getTitle();
	}

	public String getAuthor() {
		return info.getAuthor();
	}

	public String getPublisher() {
		return info.getPublisher();
	}

	public String getPubdate() {
		return info.getCopyright();
	}

	public String getBookImage() {
		return info.getImageFile();
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String toStringWithCount() {
		// e.g. "Title (12)".
		return getTextName() + " (" + count + ")";
	}
}
