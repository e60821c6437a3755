package belroria.echo2;

/** A chapter of a book in the SolutionExplorer, with its count of solutions. */
public class ChapterData {

	BookData book;

	String chapterName;

	/**
	 * Fixed at construction; there is no setter.
	 */
	int count;

	public ChapterData(BookData book, String chapterName, int count) {
		this.book = book;
		this.chapterName = chapterName;
		this.count = count;
	}

	public BookData getBook() {
		return book;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getTitle() {
		return chapterName;
	}

	public String toString() {
		// e.g. "Chapter 3 (12)"; the chapter name is used as given.
		return "Chapter " + chapterName + " (" + count + ")";
	}
}
