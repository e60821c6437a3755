/*
 * Tests SolutionManager against book t3sm with two stored solutions, problems 1 and 2. setUp
 * recreates them and deletes earlier comments on solution 1, so each test starts from the same
 * rows. The tests cover rendering, the solution path, comments, statement cleanup on the shared
 * connection and removal by a ProblemID filter.
 */
package belroria;

import sb.client.data.SbRecordSet;

import com.mysql.cj.jdbc.JdbcConnection;

import junit.framework.TestCase;

public class SolutionManager_Test extends TestCase {

	String _guid = SolutionTestData.guid("t3sm", "1");

	@Override
	protected void setUp() throws Exception {
		SolutionTestData.books("t3sm");
		SolutionTestData.solution("t3sm", "1");
		SolutionTestData.solution("t3sm", "2");
		SolutionTestData.sql("DELETE FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = '" + _guid + "'",
				"DELETE FROM SOLUTIONCOMMENTS_USER WHERE PROBLEMINDEX = '" + _guid + "'");
	}

	public void testRendersSolutionWithStepsAndHints() throws Exception {
		// Null templates select the default full page, which starts with <html.
		String html = SolutionManager.getInstance().renderSolution(_guid, null, null, null, false);
		assertTrue(html, html.startsWith("<html") && html.contains("HINT 1") && html.contains("STEP 1"));
		assertEquals("/help/solutions/t3sm", SolutionManager.getInstance().getSolutionPath(_guid));
	}

	/** a render passing no tutor template gets the default one, not the one an earlier render passed */
	public void testRendersWithItsOwnTemplates() throws Exception {
		String fragment = SolutionManager.getInstance().renderSolution(_guid, null, "web/tutor/solution_fragment.html", null, false);
		assertTrue(fragment, fragment.startsWith("<div class=\"solution\""));
		// Rendering again with null must not reuse the fragment template passed in the call above.
		assertTrue(SolutionManager.getInstance().renderSolution(_guid, null, null, null, false).startsWith("<html"));
	}

	public void testCommentsSavedListedDeleted() throws Exception {
		SolutionManager sm = SolutionManager.getInstance();
		sm.saveSolutionComments(_guid, "first");
		// The second save replaces the first: the solution reads back the last text, and the
		// since-date query lists the guid once.
		sm.saveSolutionComments(_guid, "typo in step 1");
		sm.saveSolutionCommentsUser(_guid, "student", "thanks");
		assertEquals("typo in step 1", SolutionManager.getSolution(_guid).getComments());
		assertEquals(1, count(sm.getCommentsSinceDate("2000-01-01")));
		// A date in the future matches no comment.
		assertEquals(0, count(sm.getCommentsSinceDate("2999-01-01")));
		assertEquals(1, count(sm.getCommentsUserSinceDate("2000-01-01")));
		sm.deleteSolutionComments(_guid);
		assertEquals("", sm.getSolutionComments(_guid));
	}

	/** the reader's queries close their statements on the shared connection */
	public void testReaderClosesItsStatements() throws Exception {
		SolutionManager sm = SolutionManager.getInstance();
		// Casts to the MySQL driver's JdbcConnection to read its count of open statements.
		JdbcConnection conn = (JdbcConnection) BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		int open = conn.getActiveStatementCount();
		sm.countRemoveSolutionCandiates(new ProblemID("t3sm", ':'));
		sm.saveSolutionComments(_guid, "c");
		sm.saveSolutionCommentsUser(_guid, "u", "c");
		sm.getSolutionComments(_guid);
		sm.getCommentsSinceDate("2000-01-01");
		sm.getCommentsUserSinceDate("2000-01-01");
		sm.getSolutionReader().getBookInfo("t3sm");
		sm.getSolutionReader().getBooksInCatagory("algebra");
		// Any statement a reader call left open would raise the count above its starting value.
		assertEquals(open, conn.getActiveStatementCount());
	}

	/**
	 * Counts only rows for this test's guid, so comments on other solutions in the same table do
	 * not affect the result.
	 */
	private int count(SbRecordSet rs) throws Exception {
		int n = 0;
		for (int i = 0; i < rs.getTotalRowCount(); i++)
			if (_guid.equals(rs.getRow(i).getString("PROBLEMINDEX")))
				n++;
		return n;
	}

	public void testRemovesSolutionsOfFilter() throws Exception {
		SolutionManager sm = SolutionManager.getInstance();
		// The full colon-separated id matches one solution and the book alone matches both;
		// removeSolutions returns the number removed.
		assertEquals(1, sm.countRemoveSolutionCandiates(new ProblemID("t3sm:1:1::2", ':')));
		assertEquals(2, sm.countRemoveSolutionCandiates(new ProblemID("t3sm", ':')));
		assertEquals(2, sm.removeSolutions(new ProblemID("t3sm", ':')));
		try {
			SolutionManager.getSolution(_guid);
			// getSolution must throw BelroRiaExceptionSolutionNotFound for a removed guid;
			// returning normally fails the test.
			fail("removed solution found");
		} catch (BelroRiaExceptionSolutionNotFound e) {
		}
	}
}
