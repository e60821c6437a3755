package belroria.echo2;

/** The solutions under one node of the SolutionExplorer: a book and, when given, chapter, section, problem set, page
 * (0: all) and problem number. */
public class SolutionIndex {

	/**
	 * A null chapter, probset or probnum means any, and pagenumber 0 means all pages.
	 */
	String textcode, chapter, section, probset, probnum;

	int pagenumber;

	public SolutionIndex(String textcode, String chapter, String section, String probset, int page, String probNum) {
		this.textcode = textcode;
		this.chapter = chapter;
		// section is never null: null becomes "", so callers test its length instead.
		this.section = section == null ? "" : section;
		this.probset = probset;
		this.pagenumber = page;
		this.probnum = probNum;
	}

	/**
	 * e.g. "book samples, chapter 3, page 12". Parts left open are omitted.
	 */
	public String toString() {
		return "book " + textcode + (chapter == null ? "" : ", chapter " + chapter)
				+ (section.length() == 0 ? "" : ", section " + section) + (probset == null ? "" : ", set '" + probset + "'")
				+ (pagenumber == 0 ? "" : ", page " + pagenumber) + (probnum == null ? "" : ", problem " + probnum);
	}
}
