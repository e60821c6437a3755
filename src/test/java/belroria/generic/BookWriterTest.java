/*
 * Runs BookWriter's main against a local HTTP server to check which pages it fetches for a
 * textcode and where it saves them. The first server echoes each request URI as the body, so each
 * saved file shows the template URL used. The second server serves one link and answers 404 for
 * level-1 pages. It checks that -relative rewrites root links and that refused pages are not
 * saved.
 */
package belroria.generic;

import java.io.File;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import sb.util.SbFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BookWriterTest extends TestCase {

	/** main saves the chapter, section, index and popup pages of the GT book from the server; an empty template is "generic" */
	public void testMainSavesPages() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The body is the request URI itself, so a saved file's content equals the URL
				// that was fetched for it.
				byte[] body = ex.getRequestURI().toString().getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		File out = new File("target/gt-test");
		try {
			BookWriter.main(new String[] { "-textcode=gtwri", "-gt_server=http://127.0.0.1:" + server.getAddress().getPort(),
					"-output=" + out });
		} finally {
			server.stop(0);
		}
		// The expected URLs show textcode gtwri leading to book gtbook, directory gtwriter and
		// title "Generic Book" under the generic templates.
		String[][] pages = { { "chapter_2_lesson.html", "/gt/templates/generic/gt_level_0.jsp?book=gtbook&chapter=2" },
				{ "section_1_2.html", "/gt/templates/generic/gt_level_1.jsp?name=gtwriter&book=gtbook&chapter=1&section=2&title=Generic+Book" },
				{ "index.html", "/gt/templates/generic/gt_book.jsp?book=gtbook&title=Generic+Book" },
				{ "index_toc_popup.html", "/gt/templates/generic/gt_book_popup.jsp?book=gtbook&title=Generic+Book" } };
		for (String[] p : pages)
			assertEquals(p[1], new SbFile(new File(out, "gtwriter/" + p[0])).getFileContents().toString());
		// Only four pages are checked by content, but the directory must hold seven files in all.
		assertEquals(7, new File(out, "gtwriter").list().length);
	}

	/** -relative makes the pages' root links relative; a page the server refuses is not saved */
	public void testMainRelativeAndRefusedPage() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = "<a href=\"/x.html\">x</a>".getBytes("UTF-8");
				// Every level-1 section page gets a 404 while all other pages get 200 with the
				// same link.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("gt_level_1.jsp") ? 404 : 200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		File out = new File("target/gt-test-rel");
		try {
			BookWriter.main(new String[] { "-textcode=gtwri", "-gt_server=http://127.0.0.1:" + server.getAddress().getPort(),
					"-output=" + out, "-relative=../.." });
		} finally {
			server.stop(0);
		}
		// The root link /x.html gains the -relative prefix and becomes ../../x.html.
		assertEquals("<a href=\"../../x.html\">x</a>", new SbFile(new File(out, "gtwriter/chapter_1_lesson.html")).getFileContents().toString());
		// Section pages come from gt_level_1.jsp, which the server refused, so no file may be
		// written for them.
		assertFalse(new File(out, "gtwriter/section_1_1.html").exists());
	}
}
