/*
 * Tests BelroRiaDatabaseLoader over solution directories built under target/loader_test. setUp
 * empties that directory and registers a listener that records each SbLogger event as "type:
 * message". tearDown removes the listener so listeners do not pile up across tests. The tests
 * check stored rows, upload results, copied images, static pages and reported errors.
 */
package belroria;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListener;
import sb.util.SbFile;

public class BelroRiaDatabaseLoader_Test extends TestCase {

	File _dir = new File("target/loader_test");
	List<String> _log = new ArrayList<String>();
	SbLoggerListener _listener = new SbLoggerListener() {
		public void handleMessageEvent(SbLoggerEvent e) {
			_log.add(e.getType() + ": " + e.getMessage());
		}
	};

	@Override
	protected void setUp() throws Exception {
		SbFile.deleteChildren(_dir);
		SbLogger.addLogListener(_listener);
	}

	@Override
	protected void tearDown() {
		SbLogger.getInstance().removeLogListener(_listener);
	}

	private BelroRiaDatabaseLoader load() throws Exception {
		// true turns image copying on; testWithoutCopyImages shows that false leaves index.html
		// and fig.gif unwritten.
		BelroRiaDatabaseLoader loader = new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(), true);
		loader.parseDirectory(_dir.getPath());
		return loader;
	}

	public void testLoadsTwoBooksAndReportsMalformed() throws Exception {
		SolutionTestData.books("t3la", "t3lb");
		SolutionTestData.writeSolution(new File(_dir, "a"), SolutionTestData.xml("t3la", "1"));
		// A nested folder b/c checks that the loader walks subdirectories too.
		SolutionTestData.writeSolution(new File(_dir, "b/c"), SolutionTestData.xml("t3lb", "7"));
		// Unterminated XML that the loader must report while still loading the other two
		// solutions.
		SolutionTestData.writeSolution(new File(_dir, "bad"), "<hmsl><problem>");
		BelroRiaDatabaseLoader loader = load();
		// STATIC_WRITTEN and a CREATEDATE within the last minute single out rows written by this
		// run, not rows left from earlier runs.
		assertEquals(2, SolutionTestData.count("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE IN ('t3la', 't3lb') AND STATIC_WRITTEN IS NOT NULL"
				+ " AND CREATEDATE > now() - INTERVAL 1 MINUTE"));
		assertEquals(2, loader.getResults().getUploadedSolutions().size());
		File out = SolutionTestData.solutionDir("t3lb", "7");
		assertTrue(new File(out, "fig.gif").exists());
		String page = new SbFile(new File(out, "index.html")).getFileContents().toString("\n");
		// The static page must hold the hint and step text, with the step's image pointing at the
		// copied fig.gif.
		assertTrue(page, page.contains("HINT 7") && page.contains("STEP 7 <img src=\"fig.gif\">"));
		// The bad file's path must appear in an upload-type error message collected by the
		// listener.
		assertTrue(_log.toString(), _log.toString().contains("upload: Error loading solution '" + new File(_dir, "bad/HMSol.xml")));
	}

	/** copyImages=false stores the solution but neither copies its images nor writes its static page */
	public void testWithoutCopyImages() throws Exception {
		SolutionTestData.books("t3ld");
		SolutionTestData.writeSolution(new File(_dir, "a"), SolutionTestData.xml("t3ld", "1"));
		File out = SolutionTestData.solutionDir("t3ld", "1");
		// Clears the output so that any index.html or fig.gif found afterwards could only come
		// from this load.
		SbFile.deleteChildren(out);
		new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(), false).parseDirectory(_dir.getPath());
		assertEquals(1, SolutionTestData.count("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 't3ld'"));
		assertFalse(new File(out, "index.html").exists() || new File(out, "fig.gif").exists());
	}

	public void testControlledBookSkipsEvenProblems() throws Exception {
		SolutionTestData.books("t3lc");
		SolutionTestData.sql("UPDATE BOOKINFO SET IS_CONTROLLED = 1 WHERE TEXTCODE = 't3lc'");
		// IS_CONTROLLED is changed behind BookInfoManager's back, so its cache is flushed for the
		// loader to see the new value.
		BookInfoManager.getInstance().flushCache();
		// 12a is skipped along with the even problems, and only 13 may be stored.
		SolutionTestData.writeSolution(new File(_dir, "even"), SolutionTestData.xml("t3lc", "12a"));
		SolutionTestData.writeSolution(new File(_dir, "odd"), SolutionTestData.xml("t3lc", "13"));
		load();
		assertEquals(1, SolutionTestData.count("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 't3lc' AND PROBLEMNUMBER = '13'"));
		assertEquals(1, SolutionTestData.count("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 't3lc'"));
	}
}
