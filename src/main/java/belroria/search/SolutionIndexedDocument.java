package belroria.search;

import belroria.BookInfoManager;
import belroria.ProblemID;
import belroria.solution.Solution;

import java.io.File;

/** Indexed document for a solution: found by its statement, named by its tutor URL. */
class SolutionIndexedDocument extends IndexedDocumentImplDefault {

	public SolutionIndexedDocument(Solution solution) throws Exception {
		ProblemID id = solution.getID();
		file = new File(id.getPathToXML());
		// Named by the tutor URL of its GUID and titled "<book title>, <label>"; the statement is
		// passed as both texts.
		fileName = "/tutor?pid=" + id.getGUID();
		String title = BookInfoManager.getInstance().getBookInfo(id.getBook()).getTitle() + ", " + solution.getLabel();
		createDocument(title, id.getStatement(), id.getStatement(), "");
	}

	String getIndexType() {
		return "solutions";
	}
}
