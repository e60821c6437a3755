package belroria;

import sb.util.SbUtilities;

/** Identifies one problem: book, chapter, section, problem set, problem number and page.
 *
 * Its GUID (the SOLUTIONS.PROBLEMINDEX) is book_chapter_section_set_problemnumber_page,
 * each part without spaces, e.g. samples_1_1_SampleExercises_Algebra-Sample_1.
 */
public class ProblemID {

	String _book, _chapter, _section, _problemNumber, _problemSet;
	int _page;
	String _statement, _statementFigure;
	String _tutorTitle;

	/** Parse a GUID; the book is its first part, the page its last. */
	public ProblemID(String guid) {
		// -1 keeps trailing empty parts, so "a_b_" splits into three parts.
		String[] p = guid.split("_", -1);
		int n = p.length;
		_book = p[0];
		_chapter = n > 1 ? p[1] : "";
		_section = n > 2 ? p[2] : "";
		// Problem number and page are taken from the end, so the set name may itself contain '_'.
		_problemNumber = n > 4 ? p[n - 2] : "";
		_page = n > 5 ? SbUtilities.getInt(p[n - 1]) : 0;
		_problemSet = "";
		// e.g. a_1_2_x_y_5_9 gives set "x_y", problem "5", page 9.
		for (int i = 3; i < n - 2; i++)
			_problemSet += (i > 3 ? "_" : "") + p[i];
	}

	/** A filter "book:chapter:section:set:problem:page"; absent parts (page 0) match everything. */
	public ProblemID(String spec, char delim) {
		String[] p = spec.split(String.valueOf(delim), -1);
		_book = p[0];
		_chapter = p.length > 1 ? p[1] : null;
		_section = p.length > 2 ? p[2] : null;
		// An absent set becomes "%" while other absent parts stay null; callers must handle both.
		_problemSet = p.length > 3 ? p[3] : "%";
		_problemNumber = p.length > 4 ? p[4] : null;
		_page = p.length > 5 ? SbUtilities.getInt(p[5]) : 0;
	}

	public ProblemID(String book, String chapter, String section, String problemNumber, String problemSet, int page) {
		this(book, chapter, section, problemNumber, problemSet, page, null, null);
	}

	public ProblemID(String book, String chapter, String section, String problemNumber, String problemSet, int page,
			String statement, String statementFigure) {
		// Nulls become "" so getGUID never contains "null".
		_book = book == null ? "" : book;
		_chapter = chapter == null ? "" : chapter;
		_section = section == null ? "" : section;
		_problemNumber = problemNumber == null ? "" : problemNumber;
		_problemSet = problemSet == null ? "" : problemSet;
		_page = page;
		_statement = statement;
		// Lowercased like Figure paths; null stays null.
		_statementFigure = statementFigure == null ? null : statementFigure.toLowerCase();
	}

	public String getGUID() {
		// For the GUID to parse back, only the set may contain '_'; a '_' in book, chapter,
		// section or problem number shifts the fields. Page 0 ends the GUID in "_0".
		return BelroRiaUtilities.makeGUID(_book) + "_" + BelroRiaUtilities.makeGUID(_chapter) + "_"
				+ BelroRiaUtilities.makeGUID(_section) + "_" + BelroRiaUtilities.makeGUID(_problemSet) + "_"
				+ BelroRiaUtilities.makeGUID(_problemNumber) + "_" + _page;
	}

	public String getBook() {
		return _book;
	}

	public String getChapter() {
		return _chapter;
	}

	public String getSection() {
		return _section;
	}

	public String getProblemNumber() {
		return _problemNumber;
	}

	public String getProblemSet() {
		return _problemSet;
	}

	public String getSet() {
		return _problemSet;
	}

	public int getPage() {
		return _page;
	}

	public int getPageNumber() {
		return _page;
	}

	public String getStatement() {
		return _statement;
	}

	public String getStatementFigure() {
		return _statementFigure;
	}

	public String getTutorTitle() {
		return _tutorTitle;
	}

	public void setTutorTitle(String tutorTitle) {
		_tutorTitle = tutorTitle;
	}

	public boolean isRestricted() {
		return false;
	}

	/** The numeric part of the problem number ("12a" -> 12) is even. */
	public boolean isProblemNumberEven() {
		int n = SbUtilities.getNumberFromString(_problemNumber);
		// n > 0 keeps zero and negative numbers from counting as even.
		return n > 0 && n % 2 == 0;
	}

	/** The directory of the book's solutions, relative to the solutions directory. */
	public String getSolutionPath() {
		// Only the book part, without spaces.
		return BelroRiaUtilities.makeGUID(_book);
	}

	/** The web directory of this solution below StaticDir/sub, e.g. /help/solutions/samples/GUID. */
	public String getSolutionPath_DirOnly(String sub) {
		return BelroRiaProperties.getInstance().getStaticDir() + "/" + sub + "/" + getSolutionPath() + "/" + getGUID();
	}

	/** The HMSol.xml of this solution in the solutions directory. */
	public String getPathToXML() {
		// Below getSoulutionImageDir, not StaticDir as the web path is.
		return BelroRiaProperties.getInstance().getSoulutionImageDir() + "/" + getSolutionPath() + "/" + getGUID()
				+ "/HMSol.xml";
	}

	@Override
	public String toString() {
		return "book: " + _book + ", chapter: " + _chapter + ", section: " + _section + ", set: " + _problemSet
				+ ", problem: " + _problemNumber + ", page: " + _page;
	}
}
