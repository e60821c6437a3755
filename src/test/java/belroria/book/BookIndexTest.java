/*
 * Tests the asynchronous static-index writer. A book whose STATIC_INDEX_WRITTEN is cleared gets
 * index.html and page files, and its BOOKINFO row is stamped. A second run then finds no newer
 * solution and writes nothing. Progress is read from the log.txt the writer keeps under the path
 * it returns.
 */
package belroria.book;

import belroria.BelroRiaProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;

import sb.util.SbFile;

public class BookIndexTest extends TestCase {

	/**
	 * Polls every 200 ms for up to about 101 tries and returns the last contents whether or not
	 * the text appeared, so callers still assert on it. A missing log reads as empty.
	 */
	static String waitForLog(String logPath, String text) throws Exception {
		File log = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + logPath + "/log.txt");
		String s;
		int i = 0;
		do {
			Thread.sleep(200);
			s = log.exists() ? new SbFile(log).getFileContents().toString() : "";
		} while (!s.contains(text) && i++ < 100);
		return s;
	}

	/** the async writer writes index.html and the pages of a dirty book to StaticBookIndexesDir, then marks it written */
	public void testWriteIndexesForAsync() throws Exception {
		BelroRiaProperties p = BelroRiaProperties.getInstance();
		File dir = new File(p.getBelroRiaWebBase() + p.getStaticBookIndexesDir() + "/idxbook");
		Connection conn = p.getDataSourceObject().getConnection();
		// Clearing the timestamp marks the book dirty, so the first run has to write its indexes.
		conn.createStatement().execute("UPDATE BOOKINFO SET STATIC_INDEX_WRITTEN = NULL WHERE TEXTCODE = 'idxbook'");
		String log = waitForLog(BookIndex.writeIndexesForAsync("idxbook", true), "wrote: 3");
		assertTrue(log, log.contains("wrote: 3"));
		String page3 = new SbFile(new File(dir, "page_00003.html")).getFileContents().toString();
		assertTrue(page3, page3.contains("Chapter 1, Section 2, A: <a href=\"/tutor?pid=idxbook_1_2_A_1_3\" target=\"tutor\">1</a>"));
		assertTrue(new SbFile(new File(dir, "page_00004.html")).getFileContents().toString().contains("No solutions"));
		String index = new SbFile(new File(dir, "index.html")).getFileContents().toString();
		// Page 5 appears only as a link, while page 3 is the one loaded in the frame.
		assertTrue(index, index.contains("<a href=\"page_00005.html\" target=\"page\">5</a>") && index.contains("src=\"page_00003.html\""));

		ResultSet rs = conn.createStatement().executeQuery("SELECT STATIC_INDEX_WRITTEN FROM BOOKINFO WHERE TEXTCODE = 'idxbook'");
		rs.next();
		assertNotNull(rs.getTimestamp(1));
		conn.close();

		// no solution is newer than the indexes now: nothing is written
		String path = BookIndex.writeIndexesForAsync("idxbook", true);
		// After "Checking" appears, the test waits a further second and reads again, so a late
		// "being written" line would still be caught.
		waitForLog(path, "Checking");
		Thread.sleep(1000);
		log = waitForLog(path, "");
		assertTrue(log, log.contains("Checking") && !log.contains("being written"));
	}
}
