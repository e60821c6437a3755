/*
 * Runs INeedMoreStaticWriter for book inmhtest and reads the inmh_list.html it writes for each
 * solution under web/help/solutions/inmhtest.
 */
package belroria.inmh.writer;

import belroria.inmh.InmhTestData;

import java.io.File;

import junit.framework.TestCase;
import sb.util.SbFile;

public class INeedMoreStaticWriterTest extends TestCase {

	/** each solution of the book gets its inmh_list.html: the main types with items (videos, lessons, learning resources) */
	public void testWriteFiles() throws Exception {
		InmhTestData.lesson("INSERT INTO inmh_link VALUES ('ttopics/a.html', 'workbook', 'inmhgt_4_2_Ex_1_5', 'W')");
		File dir = new File("web/help/solutions/inmhtest");
		// Deleting this page first means the final exists check proves this run wrote it, even
		// though the solution has no map rows.
		new File(dir, "inmhtest_1_3_Ex_7_10/inmh_list.html").delete();
		new INeedMoreStaticWriter("inmhtest").writeFiles();
		String html = new SbFile(new File(dir, "inmhtest_1_2_Ex_3_10/inmh_list.html")).getFileContents().toString("\n");
		assertTrue(html, html.contains("<li>Videos\n<ul>\n<li class=\"video\"><a href=\"10901\">Video One</a></li>\n</ul></li>"));
		assertTrue(html, html.contains("<li>Lessons\n<ul>\n<li class=\"review\"><a href=\"/belroria_help/ttopics/a.html\">Lesson A</a></li>"));
		assertTrue(html, html.contains("<li class=\"activity\"><a href=\"/learning_resources/\">Index to all learning resources</a>"));
		// A workbook link exists for a.html, yet the page leaves the workbook type out.
		assertFalse(html, html.contains("workbook"));
		assertTrue(new File(dir, "inmhtest_1_3_Ex_7_10/inmh_list.html").exists());
	}
}
