/*
 * Builds the HTML of a book's static index as strings from SOLUTIONS rows, matching the book by
 * its solution link as a LIKE pattern. The caller supplies the connection and releases it.
 * setBookIndexProperties must come first, since both output methods read the tutor target.
 * getOutputIndex also stores the tutor index file name that the page files link back to; until
 * then that name is index.html.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.bookindex.BookIndexProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The HTML of the static index of a book: index.html lists the pages that
 * have solutions, and each page_NNNNN.html lists the problems of one page,
 * each linked to the tutor.
 */
public class BookIndexStaticWriter {

	String _textcode;
	String _tutorIndexFile = "index.html";
	BookIndexProperties _props;

	public BookIndexStaticWriter(String textcode) {
		_textcode = textcode;
	}

	public void setBookIndexProperties(BookIndexProperties props) {
		_props = props;
	}

	/** the page file name, page number zero padded to 5 digits */
	static String getPageFile(int page) {
		// For example page 42 gives "0000042", whose last five characters make page_00042.html.
		String spage = "00000" + page;
		return "page_" + spage.substring(spage.length() - 5) + ".html";
	}

	/** index.html, showing defaultPage first; null (nothing to write) if the book has no solutions */
	public String getOutputIndex(Connection conn, String tutorIndexFile, int defaultPage, int minPage, int maxPage) throws Exception {
		_tutorIndexFile = tutorIndexFile;
		// A maxPage of 0 means the book has no solutions, so no index is built.
		if (maxPage == 0)
			return null;
		BookInfo book = BookInfoManager.getInstance().getBookInfo(_textcode);
		StringBuilder sb = new StringBuilder("<html><head><title>" + esc(book.getTitle()) + ": book index</title></head><body>\n");
		sb.append("<h1>" + esc(book.getTitle()) + "</h1>\n<p>Pages:");
		PreparedStatement ps = null;
		try {
			// DISTINCT gives each page one link, and BETWEEN includes both minPage and maxPage.
			ps = conn.prepareStatement("select distinct PAGENUMBER from SOLUTIONS where BOOKTITLE like ? and PAGENUMBER between ? and ? order by PAGENUMBER");
			ps.setString(1, book.getSolutionLink());
			ps.setInt(2, minPage);
			ps.setInt(3, maxPage);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				sb.append(" <a href=\"" + getPageFile(rs.getInt(1)) + "\" target=\"page\">" + rs.getInt(1) + "</a>");
		} finally {
			SqlUtilities.releaseResources(null, ps, null);
		}
		// The "page" frame, which the page links target, opens on defaultPage, or on minPage when
		// defaultPage is not positive.
		sb.append("</p>\n<iframe name=\"page\" src=\"" + getPageFile(defaultPage > 0 ? defaultPage : minPage) + "\" width=\"30%\" height=\"600\"></iframe>\n");
		sb.append("<iframe name=\"" + _props.getTutorTarget() + "\" width=\"68%\" height=\"600\"></iframe>\n</body></html>\n");
		return sb.toString();
	}

	/** page_NNNNN.html: the problems of the page by chapter, section and problem set */
	public String getOutputPages(Connection conn, int page) throws Exception {
		BookInfo book = BookInfoManager.getInstance().getBookInfo(_textcode);
		StringBuilder sb = new StringBuilder("<html><head><title>" + esc(book.getTitle()) + ", page " + page + "</title></head><body>\n");
		sb.append("<p><a href=\"" + _tutorIndexFile + "\" target=\"_top\">" + esc(book.getTitle()) + "</a>, page " + page + "</p>\n");
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("select PROBLEMINDEX, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER from SOLUTIONS"
					+ " where BOOKTITLE like ? and PAGENUMBER = ? order by CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, LOADORDER, PROBLEMNUMBER");
			ps.setString(1, book.getSolutionLink());
			ps.setInt(2, page);
			ResultSet rs = ps.executeQuery();
			// Rows are sorted by chapter, section and set, so each heading starts a paragraph only
			// once. For example sets "" then "A" of chapter 1, section 2 give "Chapter 1, Section
			// 2" then "Chapter 1, Section 2, A".
			String group = null;
			while (rs.next()) {
				String g = "Chapter " + rs.getString(2) + ", Section " + rs.getString(3)
						+ (rs.getString(4) == null || rs.getString(4).length() == 0 ? "" : ", " + rs.getString(4));
				if (!g.equals(group)) {
					sb.append(group == null ? "<p>" : "</p>\n<p>").append(esc(g)).append(":");
					group = g;
				}
				sb.append(" <a href=\"/tutor?pid=" + esc(rs.getString(1)) + "\" target=\"" + _props.getTutorTarget() + "\">"
						+ esc(rs.getString(5)) + "</a>");
			}
			// A group that is still null means the query returned no rows.
			sb.append(group == null ? "<p>No solutions on this page.</p>" : "</p>");
		} finally {
			SqlUtilities.releaseResources(null, ps, null);
		}
		return sb.append("\n</body></html>\n").toString();
	}

	private static String esc(String s) {
		// & is replaced first, so the entities added after it are not escaped again.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
