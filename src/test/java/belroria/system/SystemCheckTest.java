package belroria.system;

import belroria.WebAppServer;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class SystemCheckTest extends TestCase {

	public void testStatusReportsDiskPoolAndSearchPage() {
		String status = SystemCheck.getStatus();
		// nothing serves the search page during the tests, so the whole is not OK
		assertTrue(status, status.startsWith("Not OK"));
		assertTrue(status, status.contains("File System: /"));
		// The free share is printed with two decimals, followed by OK or the over-limit marker.
		assertTrue(status, status.matches("(?s).*Avail \\(%\\)  : \\d+\\.\\d\\d % (OK| \\*\\*\\* OVER LIMIT \\*\\*\\*).*"));
		assertTrue(status, status.contains("HmConnectionPool status: max=200"));
		assertTrue(status, status.contains("belroria-search.jsp?search_page_term=test&x=0&y=0&type=textsearch' *** NOT OK ***"));
	}

	/** the figures of the stand-in for Tomcat's bean that the web app registers, live from Jetty's request pool */
	public void testThreadPoolInfoFromTheMBeanServer() throws Exception {
		// No server is started yet, so no ThreadPool MBean is registered.
		String missing = SystemCheck.getThreadPoolInfo();
		assertTrue(missing, missing.contains("Problem encountered accessing ThreadPool MBean"));

		Server server = WebAppServer.start();
		try {
			QueuedThreadPool pool = (QueuedThreadPool) server.getThreadPool();
			String info = null, figures = null;
			// the pool's threads may still be settling after the start
			for (int i = 0; i < 50 && !(info = SystemCheck.getThreadPoolInfo()).contains(figures = "currentThreadsBusy: " + pool.getBusyThreads()
					+ SystemCheck.LINE_SEP + "currentThreadCount: " + pool.getThreads() + SystemCheck.LINE_SEP); i++)
				Thread.sleep(100);
			assertTrue(info + " / " + figures, info.contains(figures));
			SystemCheck.setCheckThreadPool(false);
			assertTrue(SystemCheck.getThreadPoolInfo().contains("*** ThreadPool Info Deactivated ***"));
		} finally {
			// Turned back on in finally, so later tests see the check active.
			SystemCheck.setCheckThreadPool(true);
			server.stop();
			server.destroy();
		}
	}
}
