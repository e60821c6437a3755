package belroria.inmh.link;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Looks up the title of a section of a GT (generic textbook) book in its BOOK_TOC. */
public class GtBookTitleLookup {

	/** the TITLE of the section (level 3) numbered section under the chapter (level 2) numbered chapter, or null */
	public static String lookupTitle(Connection conn, String textCode, int chapter, int section) throws Exception {
		PreparedStatement ps = conn.prepareStatement("SELECT S.TITLE FROM BOOK_TOC S, BOOK_TOC C "
				+ "WHERE S.TEXTCODE = ? AND S.LEVEL = 3 AND S.TITLE_NUMBER = ? AND C.ID = S.PARENT AND C.LEVEL = 2 AND C.TITLE_NUMBER = ?");
		try {
			ps.setString(1, textCode);
			// TITLE_NUMBER is compared as text, so chapter 3 matches "3" but not "03".
			ps.setString(2, Integer.toString(section));
			ps.setString(3, Integer.toString(chapter));
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read. No match gives null.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			// Closing the statement also closes its result set.
			ps.close();
		}
	}
}
