package belroria.echo2;

/** A section of a chapter in the SolutionExplorer, with its count of solutions. */
public class SectionData {

	ChapterData chapter;

	String title;

	int count;

	public SectionData(ChapterData chapter, String title, int count) {
		this.chapter = chapter;
		this.title = title;
		this.count = count;
	}

	public ChapterData getChapter() {
		return chapter;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * e.g. "Section 2.3 (5)". Unlike ProblemSetData, an empty title is shown as it is.
	 */
	public String toString() {
		return "Section " + title + " (" + count + ")";
	}
}
