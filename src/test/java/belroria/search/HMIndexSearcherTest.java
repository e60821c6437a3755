/*
 * Builds a small web root under target/search-web and its database rows, runs SearchProcess.main
 * to write the indexes under target/search-index, and then queries them through HMIndexSearcher.
 * build is public so DWRAccessTest can reuse it. It points BelroRiaProperties at the target
 * folders, and tearDown restores the default properties with getNewInstance. The searcher keeps
 * reading what it opened until BelroriaFlusher.flushAll runs, so setUp flushes after every build.
 */
package belroria.search;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.SolutionTestData;
import belroria.flusher.BelroriaFlusher;
import belroria.inmh.InmhTestData;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.lucene.index.IndexReader;

public class HMIndexSearcherTest extends TestCase {

	/** A web root of its own (an INMH page, an activities page with a link, a site page, pages the crawls skip), a book
	 *  whose solution has a statement, an online and an offline video; all six indexes written by the index start. */
	public static void build() throws Exception {
		// The directories are made first because InmhTestData.file does not create them, and
		// FileWriter throws when the parent is missing.
		new File("target/search-web/belroria_help/topics").mkdirs();
		new File("target/search-web/learning_resources").mkdirs();
		new File("target/search-web/help").mkdirs();
		InmhTestData.file("search-web/belroria_help/topics/eq.html", "<html><head><meta name=\"keywords\" content=\"slope,line\"><title>Linear Equation</title></head>"
				+ "<body><div id=\"hm_content\">Solving a linear equation</div></body></html>");
		InmhTestData.file("search-web/learning_resources/index.html", "<html><head><title>Games</title></head>"
				+ "<body><div id=\"hm_content\"><a href=\"/games/zebra.html\">Zebra Fractions</a></div></body></html>");
		// This page has empty keywords and no hm_content. The activities count of 2 shows it is
		// not indexed.
		InmhTestData.file("search-web/learning_resources/plain.html", "<html><head><meta name=\"keywords\" content=\"\"><title>Plain</title></head><body>plain</body></html>");
		page("walrus");
		// This page holds walrus and zebra, yet a pages search for zebra finds nothing and walrus
		// finds only /index.html, so help/ is skipped.
		InmhTestData.file("search-web/help/skipped.html", "<html><head><title>Skipped</title></head><body>walrus zebra</body></html>");
		// Zeroing SOLUTIONS_HAVE_STATEMENT for every book leaves srchtest as the only book whose
		// solutions are indexed, giving a solutions count of 1.
		SolutionTestData.sql("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'srchtest'", "DELETE FROM BOOKINFO WHERE TEXTCODE = 'srchtest'",
				"UPDATE BOOKINFO SET SOLUTIONS_HAVE_STATEMENT = 0",
				"DELETE FROM TW_VIDEOS WHERE video_number IN (10951, 10952)", "DELETE FROM TW_TOC WHERE id = 951",
				"INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME, AUTHOR, SOLUTIONS_HAVE_STATEMENT) VALUES ('srchtest', 'Geometry Voyages', 'Euclid', 1)",
				"INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, SOLUTIONXML) VALUES"
						+ " ('srchtest_1_1_Ex_4_9', 'srchtest', '1', '1', 'Ex', '4', '<hmsl><problem><identification book=\"srchtest\""
						+ " chapter=\"1\" section=\"1\" set=\"Ex\" problemnumber=\"4\" page=\"9\"/><statement>Find the hypotenuse</statement></problem></hmsl>')",
				"INSERT INTO TW_TOC (id, parent_id, subject, title, level, hm_subject) VALUES (951, 0, 'Geometry', 'Pythagorean Triples', 3, 'Geometry')",
				"INSERT INTO TW_VIDEOS (video_number, title, parent_id, set_number, online, runtime, vkey) VALUES"
						+ " (10951, 'Triangle Sides', 951, 3, 1, '2:30', 951), (10952, 'Triangle Offline', 951, 4, 0, '1:00', 952)");
		BelroRiaProperties.getNewInstance("BelroRiaWebBase=target/search-web\ntextindex.directory=target/search-index");
		SearchProcess.main(new String[0]);
	}

	/**
	 * Rewrites the home page around one word; testFlush uses it to change the page from walrus to
	 * narwhal.
	 */
	static void page(String word) throws Exception {
		InmhTestData.file("search-web/index.html", "<html><head><title>Home</title></head><body>The " + word + " page</body></html>");
	}

	protected void setUp() throws Exception {
		build();
		BelroriaFlusher.getInstance().flushAll();
	}

	protected void tearDown() throws Exception {
		BelroRiaProperties.getNewInstance();
	}

	/** the start writes the six indexes: an activities page and its link, no skipped page nor page without hm_content; keywords kept whole */
	public void testIndexStart() throws Exception {
		// The counts are inmh 1 (eq.html), activities 2 (the page and its link), solutions 1 and
		// pages 1 (the home page). Book and video are checked only as non-empty.
		String[][] counts = { { "inmh", "1" }, { "activities", "2" }, { "solutions", "1" }, { "pages", "1" } };
		for (String[] c : counts) {
			IndexReader r = IndexReader.open("target/search-index/" + c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), r.numDocs());
			r.close();
		}
		// The keywords field keeps the meta content as one string rather than splitting it at the
		// comma.
		assertEquals("slope,line", IndexReader.open("target/search-index/inmh").document(0).get("keywords"));
		assertTrue(IndexReader.open("target/search-index/book").numDocs() > 0 && IndexReader.open("target/search-index/video").numDocs() > 0);
	}

	/** a hit of each index, rendered by its type's template; stems match; '*' first and empty are refused */
	public void testSearchFor() throws Exception {
		HMIndexSearcher s = HMIndexSearcher.getInstance();
		assertEquals("<div class=\"hit_inmh\"><a href=\"/belroria_help/topics/eq.html\">Linear Equation</a><div class=\"summary\">Solving a linear equation</div></div>\n",
				s.searchFor("inmh", "equations")[0].getHtml());
		// A solution hit's name is the tutor URL built from PROBLEMINDEX.
		assertEquals("/tutor?pid=srchtest_1_1_Ex_4_9", s.searchFor("solutions", "hypotenuse")[0].getName());
		Hit link = s.searchFor("activities", "zebra")[0];
		// For a link hit, the name is the href, the title the link text and the summary the title
		// of the page holding the link.
		assertEquals("/games/zebra.html Zebra Fractions Games", link.getName() + " " + link.getTitle() + " " + link.getSummary());
		HitImplVideo video = (HitImplVideo) s.searchFor("video", "pythagorean")[0];
		// The subject and parent come from the TW_TOC row 951; the title, set number and runtime
		// come from TW_VIDEOS.
		assertEquals("Triangle Sides Geometry 3 951 2:30", video.getTitle() + " " + video.getSubject() + " " + video.getSetNumber() + " "
				+ video.getParentId() + " " + video.getRunTime());
		// The offline video 10952 gives no hit.
		assertEquals(0, s.searchFor("video", "offline").length);
		assertEquals("/help/bookindexes/srchtest/index.html", s.searchFor("book", "voyag*")[0].getName());
		assertEquals("/index.html", s.searchFor("pages", "walrus")[0].getName());
		// A leading wildcard and an empty term both raise the same generic message.
		for (String term : new String[] { "*alrus", "" }) {
			try {
				s.searchFor("pages", term);
				fail(term);
			} catch (BelroRiaException e) {
				assertEquals("Error searching for term", e.getMessage());
			}
		}
	}

	/** hits per index; an empty term is refused */
	public void testSearchForAll() throws Exception {
		Map<String, HitInfo> all = HMIndexSearcher.getInstance().searchForAll("zebra");
		// The map holds one entry per index, six in all, including indexes with no hits. Zebra
		// hits the activities page and its link, but no page.
		assertEquals(6, all.size());
		assertEquals(2, all.get("activities").hits.length);
		assertEquals(0, all.get("pages").hits.length);
		try {
			HMIndexSearcher.getInstance().searchForAll("");
			fail();
		} catch (BelroRiaException e) {
			// searchForAll checks the term itself, with a message different from searchFor's.
			assertEquals("Search term cannot be null or empty", e.getMessage());
		}
	}

	/** a rebuilt index is seen once the flusher has run */
	public void testFlush() throws Exception {
		assertEquals(1, HMIndexSearcher.getInstance().searchFor("pages", "walrus").length);
		page("narwhal");
		// After the rebuild the old index is still read, so narwhal is found only after flushAll.
		SearchProcess.main(new String[0]);
		assertEquals(0, HMIndexSearcher.getInstance().searchFor("pages", "narwhal").length);
		BelroriaFlusher.getInstance().flushAll();
		assertEquals(1, HMIndexSearcher.getInstance().searchFor("pages", "narwhal").length);
	}
}
