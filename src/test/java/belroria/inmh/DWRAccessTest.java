package belroria.inmh;

import belroria.BelroRiaProperties;
import belroria.flusher.BelroriaFlusher;
import belroria.search.HMIndexSearcherTest;

import junit.framework.TestCase;

public class DWRAccessTest extends TestCase {

	/** "file:title" of each help item of a solution */
	public void testGetItems() throws Exception {
		InmhTestData.lesson();
		String[] items = new DWRAccess().getItems("inmhtest_1_2_Ex_3_10");
		assertEquals(6, items.length);
		// Each item is "file:title"; a video's file is its number.
		assertEquals("ttopics/a.html:Lesson A", items[0]);
		assertEquals("10901:Video One", items[1]);
	}

	/** books of a category with an image, in load order, as a JSON array: titles, then publishers and authors;
	 *  "--" is any value, a null publisher fails */
	public void testGetSearchBooks() throws Exception {
		InmhTestData.rows();
		DWRAccess dwr = new DWRAccess();
		// Books come in LOADORDER, so inmhtest2 (order 1) precedes inmhtest (order 2). inmhtest3
		// has an empty image file and is left out of titles, publishers and authors alike.
		assertEquals("[\"T|<div class=\\\"book_title\\\" id=\\\"inmhtest2\\\"><img src=\\\"b.gif\\\" alt=\\\"\\\"/> Other Book</div>\\n"
				+ "<div class=\\\"book_title\\\" id=\\\"inmhtest\\\"><img src=\\\"a.gif\\\" alt=\\\"\\\"/> Test Book</div>\\n\","
				+ "\"P|Pub B\",\"P|Pub A\",\"A|Bell\",\"A|Ames\"]", dwr.getSearchBooksAllData("inmhcat", "--", "--", "--"));
		assertEquals("[\"T|<div class=\\\"book_title\\\" id=\\\"inmhtest\\\"><img src=\\\"a.gif\\\" alt=\\\"\\\"/> Test Book</div>\\n\"]",
				dwr.getSearchBooksTitlesOnly("inmhcat", "Test Book", "Pub A", "Ames"));
		// A category of "--" with a null title still answers with an empty title entry.
		assertEquals("[\"T|\"]", dwr.getSearchBooksTitlesOnly("--", null, "--", "--"));
		// A null publisher gives null rather than an array.
		assertNull(dwr.getSearchBooksAllData("inmhcat", "--", null, "--"));
	}

	/** INMH and book hits rendered by their DWR templates; the book term is a prefix; an empty book term finds nothing */
	public void testGetSearchHits() throws Exception {
		HMIndexSearcherTest.build();
		// Caches are flushed so the searches use the index just built.
		BelroriaFlusher.getInstance().flushAll();
		DWRAccess dwr = new DWRAccess();
		assertEquals("<div class=\"inmh_hit\"><a href=\"/belroria_help/topics/eq.html\">Linear Equation</a><div class=\"summary\">Solving a linear equation</div></div>\n",
				dwr.getSearchHits("equation")[0]);
		assertEquals("<div class=\"book_hit\"><a href=\"/help/bookindexes/srchtest/index.html\">Geometry Voyages</a></div>\n", dwr.getSearchHitsBooks("voyag")[0]);
		// An empty book term gives an empty array, not an error.
		assertEquals(0, dwr.getSearchHitsBooks("").length);
		// Later tests get a new properties instance.
		BelroRiaProperties.getNewInstance();
	}
}
