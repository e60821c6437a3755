package belroria.echo2;

/** A page of a problem set in the SolutionExplorer, with its count of solutions. */
public class PageNumberData {

	ProblemSetData problemSet;

	int page;

	int count;

	/**
	 * count is the number of solutions on the page, e.g. "Page 12 (3)".
	 */
	public PageNumberData(ProblemSetData problemSet, int page, int count) {
		this.problemSet = problemSet;
		this.page = page;
		this.count = count;
	}

	public ProblemSetData getProblemSet() {
		return problemSet;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Changes only the count in the label. The page stays the same.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public String toString() {
		return "Page " + page + " (" + count + ")";
	}
}
