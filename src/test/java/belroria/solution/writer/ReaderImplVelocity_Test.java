/*
 * Tests the Velocity creator on one known GUID: a single render must start with "<html", the same
 * render is repeated 100 times on one creator, and an unknown GUID must raise the not-found
 * exception.
 */
package belroria.solution.writer;

import belroria.BelroRiaExceptionSolutionNotFound;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class ReaderImplVelocity_Test extends TestCase {

	SolutionHTMLCreatorIimplVelocity _writer;
	String TEST_GUID = "dolcianipre292_9_CU_CumulativeReview_1_353";
	
	@Override
	public void setUp() throws Exception {
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
		// The tutor template name is resolved with the loader prefix chosen from the properties.
		_writer = new SolutionHTMLCreatorIimplVelocity("template","WEB-INF/src/belroria/resources/velocity/tutor.vm");
	}
	
	public void testGetSolution() throws Exception {
		String html = _writer.getSolutionHTML(new TutorProperties(), TEST_GUID).getMainHtml();
		assertNotNull(html);
		assertTrue(html.startsWith("<html"));
	}
	
	public void testMultiGetSolution() throws Exception {
		// The repeats reuse the creator's shared context and cached template.
		for(int i=0;i<100;i++) {
			testGetSolution();
		}
	}

	public void testSolutionNotExist() throws Exception {
		try {
			_writer.getSolutionHTML(new TutorProperties(),"NOTEXIST");
		}catch (BelroRiaExceptionSolutionNotFound hme) { return; }
		
		// Reached only when no exception occurred; exceptions of other types escape and report an
		// error.
		throw new Exception ("Should have thrown NotExist exception");
	}
}
