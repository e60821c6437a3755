/*
 * Checks the search page end to end. It builds the index data with HMIndexSearcherTest.build,
 * flushes with BelroriaFlusher, starts the web app in an embedded Jetty server, then reads pages
 * over HTTP and the system check's status. The finally block stops and destroys the server and
 * loads a fresh properties instance, so later tests do not run against this test's server or
 * properties.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.WebAppServer;
import belroria.flusher.BelroriaFlusher;
import belroria.system.SystemCheck;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

import sb.util.SbUtilities;

public class SearchPageTest extends TestCase {

	/** web/search/belroria-search.jsp lists the hits of each index, and the code's message for an empty term; the system check finds it */
	public void testSearchPage() throws Exception {
		HMIndexSearcherTest.build();
		BelroriaFlusher.getInstance().flushAll();
		Server server = WebAppServer.start();
		try {
			String page = get("/search/belroria-search.jsp?search_page_term=equations&type=textsearch");
			assertTrue(page, page.contains("<h2>inmh (1)</h2>\n<div class=\"hit_inmh\"><a href=\"/belroria_help/topics/eq.html\">Linear Equation</a>"));
			for (String index : new String[] { "pages", "solutions", "activities", "book", "video" })
				assertTrue(page, page.contains("<div class=\"search_index\" id=\"" + index + "\">"));
			assertTrue(get("/search/belroria-search.jsp?search_page_term=").contains("<p class=\"error\">Search term cannot be null or empty</p>"));
			String status = SystemCheck.getStatus();
			assertTrue(status, status.contains("belroria-search.jsp?search_page_term=test&x=0&y=0&type=textsearch' OK"));
		} finally {
			server.stop();
			server.destroy();
			BelroRiaProperties.getNewInstance();
		}
	}

	/**
	 * Fetches a path from the local server that the test started, so it only answers while that
	 * server is running.
	 */
	static String get(String path) throws Exception {
		return SbUtilities.getResourceFromWebServer("http://localhost:8080" + path);
	}
}
