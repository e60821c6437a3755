/*
 * Checks, on the book for textcode larcal02, that a source range 7-11 with no problem set and a
 * destination with the same range under set probset on another page give equal GUID counts.
 */
package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class ConcordanceEntry_Test3 extends TestCase {

	BookInfo _book;
	
	static {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
		} catch (Throwable  th) {
			SbLogger.postMessage("Error", "error", th);
		}
	}
	
	public ConcordanceEntry_Test3(String val) {
		super(val);
	}
	
	@Override
	public void setUp() throws Exception {
		
		_book = BookInfoManager.getInstance().getBookInfo("larcal02");
		
	}
	
	public void testaSrcSubProbDestMainProb() throws Exception {
		ConcordanceEntry src, dest;
		
		src = new ConcordanceEntry(null, _book, "1", "1", "", "7-11", "47");
		dest = new ConcordanceEntry(src, _book, "1", "1", "probset", "7-11", "65");
		String[] guids = dest.getGUIDs();
		assertTrue(src.getGUIDs().length == guids.length);	
	}
}
