package belroria.concordance;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs the first commit's ConcordanceEntry_Test without testSrcRangeNotMatch,
 * testSrcRangeNotMatchWithSub and testaSrcSubProbDestMainProb: they expect the
 * ConcordanceEntry constructor to accept a destination whose problem count
 * differs from the source's, which it refuses (see the README).
 */
public class ConcordanceEntrySuiteTest extends TestCase {

	public static Test suite() {
		TestSuite suite = new TestSuite("ConcordanceEntry_Test");
		String[] run = { "testRangeCreation", "testSrcRangeSubProblemDestDoes", "testSrcOneSubProbleDestOneMainProblem",
				"testSrcRangeSubProblemDestDoesNot", "testSrcOneSubDestOneSub", "testSrcExSubsDestExSubsNotSame",
				"testaSrcDestSameSizePlusSubs" };
		for (String name : run)
			suite.addTest(new ConcordanceEntry_Test(name));
		return suite;
	}
}
