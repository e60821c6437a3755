/*
 * Tests utility classes. These are content extraction with link rewriting, an HTTP GET check
 * against a local server, and Velocity template managers that load from a string, from the class
 * path and from the web folder. The last test checks the lines Junk.main prints.
 */
package belroria.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import sb.util.SbFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UtilTest extends TestCase {

	/**
	 * Only the hm_content div is kept: relative images get the base prefix, relative links become
	 * doLoadResource calls on topics/, absolute links use window.open, and "#" is left as is;
	 * without that div the result is empty.
	 */
	public void testExtractContentRewritesImagesAndLinks() throws Exception {
		String html = "<html><body><div id='menu'><a href='x.html'>menu</a></div>"
				+ "<div id='hm_content'><img src='a.gif'><img src='/abs.gif'>"
				+ "<a href='topic.html'>t</a><a href='/page.html'>p</a><a href='#'>n</a></div></body></html>";
		String content = new HmContentExtractor().extractContent(html, "/base");
		assertEquals("<div id='hm_content'><img src='/base/a.gif'><img src='/abs.gif'>"
				+ "<a href='#' onclick=\"doLoadResource('review','topics/topic.html')\">t</a>"
				+ "<a href='#' onclick=\"window.open('/page.html')\">p</a><a href='#'>n</a></div>", content);
		assertEquals("", new HmContentExtractor().extractContent("<html><body><p>no content</p></body></html>", "/base"));
	}

	public void testCheckHttpGetForUrl() throws Exception {
		// Port 0 lets the system choose a free port, read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A length of -1 sends the status with no body.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
				ex.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertTrue(HttpClientUtil.checkHttpGetForUrl(base + "/ok"));
			assertFalse(HttpClientUtil.checkHttpGetForUrl(base + "/missing"));
		} finally {
			server.stop(0);
		}
		// Nothing listens on port 1, so the connection fails and the check answers false rather
		// than throwing.
		assertFalse(HttpClientUtil.checkHttpGetForUrl("http://127.0.0.1:1/"));
	}

	public void testVelocityTemplateManagers() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("items", new String[] { "a", "b" });
		String text = "#foreach($i in $items)$velocityCount=$i #end";
		// $velocityCount starts at 0 here, giving "0=a 1=b ".
		assertEquals("0=a 1=b ", VelocityTemplateFromStringManager.getInstance().processTemplate(text, map));
		assertEquals("items: 0=a 1=b ", VelocityTemplateClassPathManager.getInstance().processTemplate("belroria/util/test.vm", map));

		File file = new File("web/temp/velocity_test.vm");
		file.getParentFile().mkdirs();
		SbFile sbFile = new SbFile(file);
		sbFile.setFileContents(text);
		sbFile.writeFileOut();
		assertEquals("0=a 1=b ", VelocityTemplateFilePathManager.getInstance().processTemplate("temp/velocity_test.vm", map));
		file.delete();
	}

	public void testJunkPrintsItemsAndTheirLines() throws Exception {
		File file = new File("/temp/inmh_workbook_link.txt");
		file.getParentFile().mkdirs();
		SbFile sbFile = new SbFile(file);
		// A line ending in .html starts an item; each following non-empty line prints as item,
		// tab, line, and the empty line is skipped.
		sbFile.setFileContents("topic1.html\nlink a\n\nlink b\ntopic2.html\nlink c");
		sbFile.writeFileOut();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture the prints and restored in finally, which also deletes
		// the file if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Junk.main(new String[0]);
		} finally {
			System.setOut(out);
			file.delete();
		}
		// Line separators are normalized to "\n" so the expected text holds on any platform.
		assertEquals("topic1.html\tlink a\ntopic1.html\tlink b\ntopic2.html\tlink c\nMail send successfully!\n",
				printed.toString().replace(System.getProperty("line.separator"), "\n"));
	}
}
