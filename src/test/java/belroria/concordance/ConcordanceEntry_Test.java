/*
 * JUnit tests of how a destination ConcordanceEntry's problem range lines up with its source
 * entry's range, mostly on the book for textcode TEST loaded in setUp. Each test either compares
 * GUID counts or first GUIDs, or expects a mismatch to raise an exception.
 */
package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.SolutionManager;
import belroria.solution.Solution;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class ConcordanceEntry_Test extends TestCase {

	BookInfo _book;
	
	static {
		// Adds a verbose log listener once when the class loads; a failure here is only logged.
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
		} catch (Throwable  th) {
			SbLogger.postMessage("Error", "error", th);
		}
	}
	
	public ConcordanceEntry_Test(String val) {
		super(val);
	}
	
	@Override
	public void setUp() throws Exception {
		_book = BookInfoManager.getInstance().getBookInfo("TEST");	
	}
	
	public void testRangeCreation() throws Exception {
		// Uses the single comma-separated string constructor; the first GUID must load a Solution,
		// so the data source must hold it.
		String range = "genericalg1,+,1.1,21";
		ConcordanceEntry src;
		src = new ConcordanceEntry(range);
		String[] guids = src.getGUIDs();
		assertTrue(guids.length > 0);
		Solution sol = SolutionManager.getSolution(guids[0]);			
		assertNotNull(sol);
	}

	public void testSrcRangeNotMatchWithSub() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, BookInfoManager.getInstance().getBookInfo("lhcollege04"), "", "", "", "10-12", "");
		dest = new ConcordanceEntry(src, _book, "1", "1", "", "5d-f", "10");	
		// fail throws an Error, which catch (Exception) does not catch, so only an exception from
		// getGUIDs passes; source 10-12 covers three problems against a sub-problem destination.
		try {
			src.getGUIDs();
			fail("count does not match ... should be an error");
		} catch (Exception e) {
			// good
		}
	}

	public void testSrcRangeNotMatch() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1-2", "1");
		dest = new ConcordanceEntry(src, _book, "1", "1", "", "1-5", "10");	
		// Source 1-2 holds two problems and destination 1-5 holds five.
		try {
			src.getGUIDs();
			fail("count does not match ... should be an error");
		} catch (Exception e) {
			// good
		}
	}

	public void testSrcRangeSubProblemDestDoes() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1a-c", "1");
		dest = new ConcordanceEntry(src, _book, "1", "1", "", "5d-f", "10");	
		
		// 1a-c and 5d-f each cover three sub-problems.
		assertTrue(src.getGUIDs().length == dest.getGUIDs().length);	
	}
	
	public void testSrcOneSubProbleDestOneMainProblem() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1a", "1");
		dest = new ConcordanceEntry(src, _book, "1", "1", "probset", "5", "10");
		String[] guids = dest.getGUIDs();
		// Shows the GUID form textcode_chapter_section_set_number_page, keeping destination number
		// 5 although the source is sub-problem 1a.
		assertTrue(guids[0].equals("TEST_1_1_probset_5_10"));
	}
	
	public void testaSrcSubProbDestMainProb() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1a-c", "1");
		dest = new ConcordanceEntry(src, _book, "1", "1", "probset", "1-3", "10");
		String[] guids = dest.getGUIDs();
		assertTrue(src.getGUIDs().length == guids.length);	
		// The three source sub-problems 1a to 1c map onto plain problems 1 to 3.
		assertTrue(guids[0].equals("TEST_1_1_probset_1_10"));	
	}
	
	public void testSrcRangeSubProblemDestDoesNot() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1a-c", "1");
		// The exception is expected from the constructor itself, before any GUID lookup.
		try {
			dest = new ConcordanceEntry(src, _book, "1", "1", "", "5", "10");	
			fail("a SRC subproblem range needs DEST subproblems");
		} catch (BelroRiaException e) {
			// good
		}
	}

	public void testSrcOneSubDestOneSub() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1a", "1");
		dest = new ConcordanceEntry(src, _book, "1", "1", "probset", "5f", "10");	
		String[] guids = dest.getGUIDs();
		// The destination letter f is kept rather than the source letter a.
		assertTrue(guids[0].equals("TEST_1_1_probset_5f_10"));	
	}
	
	public void testSrcExSubsDestExSubsNotSame() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1a-c", "1");
		// An exception from either the constructor or getGUIDs passes through the return; reaching
		// the final throw fails the test.
		try {
			dest = new ConcordanceEntry(src, _book, "1", "1", "", "5d", "10");	
			dest.getGUIDs();
		} catch (BelroRiaException hme) {
			return;
		}
		throw new Exception("explicit DEST subproblem range must be the same as SRC");
	}
	
	public void testaSrcDestSameSizePlusSubs() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "chap", "sec", "probset", "1-10", "1");
		dest = new ConcordanceEntry(src, _book, "1", "1", "probset", "101-110", "10");	
		// Ten problems on each side.
		assertTrue(src.getGUIDs().length == dest.getGUIDs().length);
	}
}
