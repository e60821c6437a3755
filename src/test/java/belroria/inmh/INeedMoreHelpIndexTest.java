/*
 * Checks that INeedMoreHelpIndex turns an inmh XML file of help references into inmh_map,
 * inmh_range and inmh_range_map rows for the solutions of book inmhtest. The helpers build one
 * help-reference element, write the whole document under target and run process on it. They then
 * count rows whose range starts with inmhtest. Each test first resets the book's rows through
 * InmhTestData.rows.
 */
package belroria.inmh;

import belroria.SolutionTestData;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListener;

public class INeedMoreHelpIndexTest extends TestCase {

	/**
	 * A null keyWords leaves out the key-words element, so the range alone selects solutions.
	 * Every item is titled "T " plus its file, which the b.html check relies on.
	 */
	static String ref(String range, String keyWords, String file) {
		return "<help-reference range='" + range + "'>" + (keyWords == null ? "" : "<key-words>" + keyWords + "</key-words>")
				+ "<help-items><help-item file='" + file + "' title='T " + file + "'/></help-items></help-reference>";
	}

	static void load(String refs) throws Exception {
		new INeedMoreHelpIndex(InmhTestData.file("t.inmh", "<inmh textcode='inmhtest' fileBase='ttopics'>" + refs + "</inmh>")).process();
	}

	/**
	 * Matching on the range prefix counts the rows of every reference this test loads, whatever
	 * file they name.
	 */
	static int count(String table) throws Exception {
		return SolutionTestData.count("select count(*) from " + table + " where `range` like 'inmhtest%'");
	}

	/** ranges map their help files to the solutions they cover; a reload of the textcode replaces its rows */
	public void testProcess() throws Exception {
		InmhTestData.rows();
		// Collects logged messages so the test can see the warning for the reference whose range
		// matches no solution.
		final List<String> log = new ArrayList<String>();
		SbLoggerListener listener = new SbLoggerListener() {
			public void handleMessageEvent(SbLoggerEvent e) {
				log.add(e.getMessage());
			}
		};
		SbLogger.addLogListener(listener);
		try {
			load(ref("inmhtest,1,2,Ex,3-4", null, "a.html") + ref("inmhtest,1,2-3,*,*", "slopes", "b.html") + ref("inmhtest,1,2,Ex,99", null, "a.html"));
		} finally {
			// Removing the listener in finally stops it from collecting messages for later tests,
			// even when the load throws.
			SbLogger.getInstance().removeLogListener(listener);
		}
		// 3 and 4a (problem numbers compare as numbers); 4a and 7 (key word); none for problem 99
		assertEquals(2, SolutionTestData.count("select count(*) from inmh_map where file = 'ttopics/a.html' and guid in ('inmhtest_1_2_Ex_3_10', 'inmhtest_1_2_Ex_4a_10')"));
		assertEquals(2, SolutionTestData.count("select count(*) from inmh_map where file = 'ttopics/b.html' and title = 'T b.html' and guid in ('inmhtest_1_2_Ex_4a_10', 'inmhtest_1_3_Ex_7_10')"));
		assertEquals(4, count("inmh_map"));
		// Each of the three references gets a range row, including the problem-99 range that
		// matched no solution.
		assertEquals(3, count("inmh_range"));
		assertEquals(3, count("inmh_range_map"));
		assertTrue(log.toString(), log.contains("range error: range specified, but was not located in DB"));

		// A second load of the same textcode with one reference drops every count to 1, so the
		// earlier rows are replaced rather than added to.
		load(ref("inmhtest,1,3", null, "c.html"));
		assertEquals(1, count("inmh_map"));
		assertEquals(1, SolutionTestData.count("select count(*) from inmh_map where file = 'ttopics/c.html' and guid = 'inmhtest_1_3_Ex_7_10'"));
		assertEquals(1, count("inmh_range"));
		assertEquals(1, count("inmh_range_map"));
	}

	/** each load gives its connection back to the pool */
	public void testProcessReleasesConnection() throws Exception {
		InmhTestData.rows();
		// The busy count is taken before the load; if it is equal afterwards, process returned the
		// connection it took.
		int busy = SolutionTestData.busyConnections();
		load(ref("inmhtest,1,3", null, "c.html"));
		assertEquals(busy, SolutionTestData.busyConnections());
	}
}
