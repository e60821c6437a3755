/*
 * Runs BelroRiaInitializationServlet against proxy servlet objects and checks the status line it
 * writes. It then logs two lines through BelroRiaLogger and reads the log file back the way a
 * stats reader splits it, by tab-separated fields.
 */
package belroria;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class BelroRiaInitializationServletTest extends TestCase {

	public void testInitAnswersStatus() throws Exception {
		BelroRiaInitializationServlet servlet = new BelroRiaInitializationServlet();
		// Empty answer maps make every config and request method return null.
		servlet.init(ServletProxies.create(ServletConfig.class, new HashMap<String, Object>()));
		StringWriter body = new StringWriter();
		servlet.service(ServletProxies.create(HttpServletRequest.class, new HashMap<String, Object>()), ServletProxies.response(body));
		// Expects a Date.toString-like stamp: a three-letter day and month, then anything, ending
		// in a four-digit year.
		assertTrue(body.toString(), body.toString().matches("Belroria Servlet Initialized: \\w{3} \\w{3} .*\\d{4}"));
	}

	/** what BelroRiaLogger writes, action.BelroriaStats reads back field by field */
	public void testLoggerLinesReadBackAsStatsExpects() throws Exception {
		// The tab and newline inside the message come back as spaces, so they cannot break the
		// field or line split.
		BelroRiaLogger.logMessage("SOLUTION", "viewed\tsolution\nx", "");
		BelroRiaLogger.logMessage(new BelroRiaException("no such plan"), "Purchase failed");
		SbStringList lines = new SbFile(new File("etc/belroria_log.txt")).getFileContents();
		String[] all = lines.getArray();
		// The two lines just logged are the last two lines of the file.
		String first = all[all.length - 2], second = all[all.length - 1];
		assertEquals("SOLUTION", SbUtilities.getToken(first, 1, "\t"));
		assertEquals("viewed solution x", SbUtilities.getToken(first, 2, "\t"));
		assertEquals("", SbUtilities.getToken(first, 3, "\t"));
		// Parsing without an exception is the check that field 4 holds a timestamp in this format.
		new java.text.SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(SbUtilities.getToken(first, 4, "\t"));
		assertEquals("error", SbUtilities.getToken(second, 1, "\t"));
		assertTrue(second, SbUtilities.getToken(second, 2, "\t").startsWith("Purchase failed: belroria.BelroRiaException: no such plan"));
	}
}
