/*
 * Starts the web app in an embedded server and creates a solution with SolutionTestData. It checks
 * that SolutionHTMLCreatorImplJSP returns the same main HTML as fetching the tutor page for that
 * GUID directly, and that it throws BelroRiaException for an unknown GUID.
 */
package belroria.solution.writer;

import belroria.BelroRiaException;
import belroria.SolutionTestData;
import belroria.WebAppServer;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

import sb.util.SbUtilities;

public class SolutionHTMLCreatorImplJSPTest extends TestCase {

	/** the solution as the web app's tutor2/tutor.jsp gives it, read on BelroRiaHomeURI; an unknown GUID fails */
	public void testSolutionHtmlFromTheWebApp() throws Exception {
		SolutionTestData.books("t24jsp");
		SolutionTestData.solution("t24jsp", "7");
		String guid = SolutionTestData.guid("t24jsp", "7");
		Server server = WebAppServer.start();
		try {
			String html = new SolutionHTMLCreatorImplJSP().getSolutionHTML(new TutorProperties(), guid).getMainHtml();
			assertTrue(html, html.contains("HINT 7") && html.contains("STEP 7"));
			assertEquals(SbUtilities.getResourceFromWebServer("http://localhost:8080/tutor?pid=" + guid), html);
			try {
				new SolutionHTMLCreatorImplJSP().getSolutionHTML(new TutorProperties(), "t24jsp_1_1__404_1");
				fail("no exception");
			} catch (BelroRiaException e) {
			}
		} finally {
			// The server is stopped and destroyed in finally, so a failed assertion does not leave
			// it running for later tests.
			server.stop();
			server.destroy();
		}
	}
}
