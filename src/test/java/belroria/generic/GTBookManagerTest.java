/*
 * Checks that GTBookManager builds a book from its GT_CONFIG row and BOOK_TOC rows, caches it, and
 * rejects an unknown textcode. The test writes the rows straight into the database and then
 * flushes the manager so that getBook reads them fresh.
 */
package belroria.generic;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

public class GTBookManagerTest extends TestCase {

	/** getBook reads the GT_CONFIG row and the chapters and sections of BOOK_TOC; an unknown textcode is an error */
	public void testGetBookReadsConfigAndToc() throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		Statement st = conn.createStatement();
		st.execute("DELETE FROM GT_CONFIG WHERE TEXTCODE = 't8gt'");
		st.execute("DELETE FROM BOOK_TOC WHERE TEXTCODE = 't8gt'");
		st.execute("INSERT INTO GT_CONFIG VALUES ('t8gt', 't8gtname', 'Generic Algebra', 'generic', 1)");
		st.execute("INSERT INTO BOOK_TOC (ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER) VALUES (9001, 't8gt', 1, NULL, 'book'),"
				+ " (9002, 't8gt', 2, 9001, '1'), (9003, 't8gt', 2, 9001, '2'), (9004, 't8gt', 3, 9002, '1'), (9005, 't8gt', 3, 9002, '2'),"
				+ " (9006, 't8gt', 3, 9003, '1')");
		conn.close();
		// Without the flush, a book cached by an earlier run would be returned and the new rows
		// would go unread.
		GTBookManager.flush();

		Book book = GTBookManager.getBook("t8gt");
		// Level-2 rows 9002 ('1') and 9003 ('2') sit under 9001. Level-3 rows 9004 and 9005 sit
		// under 9002, and 9006 sits under 9003. This gives {1=[1, 2], 2=[1]}.
		assertEquals("{1=[1, 2], 2=[1]}", book.getToc().toString());
		// An upper-case code returns the very same instance, so the lookup ignores case and reuses
		// the cached book.
		assertSame(book, GTBookManager.getBook("T8GT"));
		try {
			GTBookManager.getBook("t8none");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("t8none"));
		}
	}
}
