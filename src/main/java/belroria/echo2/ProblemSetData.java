package belroria.echo2;

/** A problem set of a section in the SolutionExplorer, with its count of solutions. */
public class ProblemSetData {

	SectionData section;

	String title;

	int count;

	public ProblemSetData(SectionData section, String title, int count) {
		this.section = section;
		this.title = title;
		this.count = count;
	}

	public SectionData getSection() {
		return section;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * An empty title reads "No problem set", e.g. "No problem set (4)".
	 */
	public String toString() {
		return (title.length() == 0 ? "No problem set" : title) + " (" + count + ")";
	}
}
