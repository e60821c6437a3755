package belroria.echo2;

/** A problem on a page in the SolutionExplorer: its number and the GUID of its solution. */
public class ProblemNumberData {

	PageNumberData pageNumber;

	String title;

	String guid;

	/**
	 * The page is kept here as well as on pageNumber.
	 */
	int page;

	public ProblemNumberData(PageNumberData pageNumber, String title, String guid, int page) {
		this.pageNumber = pageNumber;
		this.title = title;
		this.guid = guid;
		this.page = page;
	}

	public PageNumberData getPageNumber() {
		return pageNumber;
	}

	public int getPage() {
		return page;
	}

	public String getTitle() {
		return title;
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * Only the title shows, e.g. "Problem 7". The GUID is not displayed.
	 */
	public String toString() {
		return "Problem " + title;
	}
}
