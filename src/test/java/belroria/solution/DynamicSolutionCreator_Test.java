/*
 * Builds book and solution data with SolutionTestData, renders the solution's HTML through
 * DynamicSolutionCreator, and checks that the output has the step text and an image path made
 * absolute under the solution's help directory. An unknown GUID raises
 * BelroRiaExceptionSolutionNotFound.
 */
package belroria.solution;

import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.SolutionTestData;

import junit.framework.TestCase;

public class DynamicSolutionCreator_Test extends TestCase {

	public void testSolutionHtmlWithAbsoluteImagePaths() throws Exception {
		SolutionTestData.books("t3dy");
		SolutionTestData.solution("t3dy", "3");
		String html = DynamicSolutionCreator.getInstance().getSolutionHtml(SolutionTestData.guid("t3dy", "3"));
		assertTrue(html, html.contains("STEP 3") && html.contains("<img src=\"/help/solutions/t3dy/t3dy_1_1__3_1/fig.gif\">"));
	}

	public void testUnknownSolutionNotFound() throws Exception {
		try {
			DynamicSolutionCreator.getInstance().getSolutionHtml("t3dy_1_1__404_1");
			fail("no exception");
		} catch (BelroRiaExceptionSolutionNotFound e) {
		}
	}
}
