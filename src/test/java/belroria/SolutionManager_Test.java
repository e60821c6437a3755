package belroria;

import sb.client.data.SbRecordSet;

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
		String html = SolutionManager.getInstance().renderSolution(_guid, null, null, null, false);
		assertTrue(html, html.startsWith("<html") && html.contains("HINT 1") && html.contains("STEP 1"));
		assertEquals("/help/solutions/t3sm", SolutionManager.getInstance().getSolutionPath(_guid));
	}

	public void testCommentsSavedListedDeleted() throws Exception {
		SolutionManager sm = SolutionManager.getInstance();
		sm.saveSolutionComments(_guid, "first");
		sm.saveSolutionComments(_guid, "typo in step 1");
		sm.saveSolutionCommentsUser(_guid, "student", "thanks");
		assertEquals("typo in step 1", SolutionManager.getSolution(_guid).getComments());
		assertEquals(1, count(sm.getCommentsSinceDate("2000-01-01")));
		assertEquals(0, count(sm.getCommentsSinceDate("2999-01-01")));
		assertEquals(1, count(sm.getCommentsUserSinceDate("2000-01-01")));
		sm.deleteSolutionComments(_guid);
		assertEquals("", sm.getSolutionComments(_guid));
	}

	private int count(SbRecordSet rs) throws Exception {
		int n = 0;
		for (int i = 0; i < rs.getTotalRowCount(); i++)
			if (_guid.equals(rs.getRow(i).getString("PROBLEMINDEX")))
				n++;
		return n;
	}

	public void testRemovesSolutionsOfFilter() throws Exception {
		SolutionManager sm = SolutionManager.getInstance();
		assertEquals(1, sm.countRemoveSolutionCandiates(new ProblemID("t3sm:1:1::2", ':')));
		assertEquals(2, sm.countRemoveSolutionCandiates(new ProblemID("t3sm", ':')));
		assertEquals(2, sm.removeSolutions(new ProblemID("t3sm", ':')));
		try {
			SolutionManager.getSolution(_guid);
			fail("removed solution found");
		} catch (BelroRiaExceptionSolutionNotFound e) {
		}
	}
}
