package belroria;

import junit.framework.TestCase;

public class ProblemIDGuid_Test extends TestCase {

	public void testGuidFromPartsAndBack() {
		ProblemID pid = new ProblemID("samples", "1", "1", "Algebra-Sample", "Sample Exercises", 1);
		assertEquals("samples_1_1_SampleExercises_Algebra-Sample_1", pid.getGUID());
		ProblemID parsed = new ProblemID("LarCal02_11_3__19a_808");
		assertEquals("LarCal02/11/3//19a/808", parsed.getBook() + "/" + parsed.getChapter() + "/" + parsed.getSection()
				+ "/" + parsed.getSet() + "/" + parsed.getProblemNumber() + "/" + parsed.getPage());
		assertEquals("/help/solutions/LarCal02/LarCal02_11_3__19a_808", parsed.getSolutionPath_DirOnly("solutions"));
	}

	public void testFilterMatchesEverySetWhenAbsent() {
		ProblemID filter = new ProblemID("sullivangraph04:2", ':');
		assertEquals("%", filter.getProblemSet());
		assertNull(filter.getSection());
		assertEquals("", new ProblemID("b:1:1::3", ':').getProblemSet());
	}

	public void testEvenProblemNumbers() {
		assertTrue(new ProblemID("b_1_1__12a_1").isProblemNumberEven());
		assertFalse(new ProblemID("b_1_1__13_1").isProblemNumberEven());
		assertFalse(new ProblemID("b_1_1__Algebra-Sample_1").isProblemNumberEven());
	}
}
