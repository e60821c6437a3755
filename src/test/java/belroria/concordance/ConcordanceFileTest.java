/*
 * Tests the concordance loader, which copies source-book solutions into a destination book under
 * new GUIDs. It also tests how ConcordanceEntry expands problem-number forms into GUIDs, and
 * SolutionCopier's main. Image directories of the source problems are created first. A listener on
 * the "concordance" logger collects messages so rejected lines can be checked. Loader input is
 * written to temp files, and the results are read from SOLUTIONS by GUID.
 */
package belroria.concordance;

import belroria.BelroRiaException;
import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListenerImpl;

public class ConcordanceFileTest extends TestCase {

	static File write(String text) throws Exception {
		File f = File.createTempFile("concordance", ".txt");
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Returns null when no row has the GUID, so assertNull means the solution was not copied.
	 */
	static String xml(String guid) throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		ResultSet rs = conn.createStatement().executeQuery("SELECT SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = '" + guid + "'");
		String xml = rs.next() ? rs.getString(1) : null;
		conn.close();
		return xml;
	}

	/** .debug copies nothing; then each destination GUID gets its source solution, evens skipped, bad lines logged */
	public void testConcordanceFileCopiesSolutions() throws Exception {
		// Each directory is named by a source problem's GUID, for example concsrc_1_1_Ex_1_10 for
		// problem 1 on page 10.
		for (String g : new String[] { "1_10", "2_10", "3_10", "5a_11", "5b_11" })
			new File(BelroRiaProperties.getInstance().getSoulutionImageDir() + "/concsrc/concsrc_1_1_Ex_" + g).mkdirs();
		final StringBuilder log = new StringBuilder();
		SbLoggerListenerImpl listener = new SbLoggerListenerImpl("concordance") {
			public void handleMessageEvent(SbLoggerEvent e) {
				log.append(e.getMessage()).append('\n');
			}
		};
		SbLogger.addLogListener(listener);
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		conn.createStatement().execute("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'concdst'");
		conn.close();
		// The first line names the source and destination textcodes, separated by a tab. Each
		// later line pairs a source "page,chapter.section.set,numbers" with the destination's.
		// Here page 10, 1.1.Ex, problems 1-3 map to page 20, 2.1.Drill, problems 1-3.
		String books = "concsrc\tconcdst\n10,1.1.Ex,1-3\t20,2.1.Drill,1-3\n";
		// With .debug=true the file is parsed but nothing is stored, so destination problem 1 must
		// still be missing.
		new ConcordanceFile(write(".debug=true\n" + books));
		assertNull(xml("concdst_2_1_Drill_1_20"));

		new ConcordanceFile(write("# sample\n.ignore_evens=true\n" + books + "11,1.1.Ex,5a-b\t21,2.1.Drill,7a-b\nnot an entry\n"));
		SbLogger.getInstance().removeLogListener(listener);
		assertNotNull(xml("concdst_2_1_Drill_1_20"));
		assertNotNull(xml("concdst_2_1_Drill_3_20"));
		// With .ignore_evens set, problem 2 of the range 1-3 is skipped while 1 and 3 are copied.
		assertNull(xml("concdst_2_1_Drill_2_20"));
		// The copied XML gets the destination's identification: chapter 2, section 1, set Drill,
		// number 7b, page 21 from the lettered range 7a-b.
		assertTrue(xml("concdst_2_1_Drill_7b_21"), xml("concdst_2_1_Drill_7b_21").contains(
				"<identification book=\"concdst\" chapter=\"2\" section=\"1\" set=\"Drill\" problemnumber=\"7b\" page=\"21\""));
		assertTrue(log.toString(), log.toString().contains("(line 6) Error: invalid entry"));
		// a lettered range copied to a second destination too
		new ConcordanceFile(write("concsrc\tconcdst\tconcdst\n11,1.1.Ex,5a-b\t21,2.1.Drill,7a-b\t22,2.1.Drill,8a-b\n"));
		assertNotNull(xml("concdst_2_1_Drill_8b_22"));

		try {
			// A destination textcode with no BOOKINFO entry makes the constructor throw a message
			// naming it.
			new ConcordanceFile(write("concsrc\tnosuchbook\n"));
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getAllMessages().toString(), e.getAllMessages().toString().contains("nosuchbook"));
		}
	}

	/** the GUIDs of each problem number form; getGUIDs(true) keeps those with a solution */
	public void testProblemNumberForms() throws Exception {
		// Each pair is an input form and its expected GUIDs. Problems the source holds carry their
		// page (10 or 11) and the rest carry 0. "4-5" expands to 4 plus the lettered 5a and 5b.
		// "17-209a" and "sup1.2-4" each stay a single number, and "pre-1-pre-2" is a range of
		// prefixed numbers.
		String[][] forms = {
				{ "1-3,Ex", "[concsrc_1_1_Ex_1_10, concsrc_1_1_Ex_2_10, concsrc_1_1_Ex_3_10]" },
				{ "33,Ex", "[concsrc_1_1_Ex_33_0]" },
				{ "1a,Ex", "[concsrc_1_1_Ex_1a_0]" },
				{ "1a-c,Ex", "[concsrc_1_1_Ex_1a_0, concsrc_1_1_Ex_1b_0, concsrc_1_1_Ex_1c_0]" },
				{ "4-5", "[concsrc_1_1_Ex_4_0, concsrc_1_1_Ex_5a_11, concsrc_1_1_Ex_5b_11]" },
				{ "17-209a,Ex", "[concsrc_1_1_Ex_17-209a_0]" },
				{ "sup1.2-4,Ex", "[concsrc_1_1_Ex_sup1.2-4_11]" },
				{ "pre-1-pre-2,Ex", "[concsrc_1_1_Ex_pre-1_0, concsrc_1_1_Ex_pre-2_0]" },
				{ "pre-1a-b,Ex", "[concsrc_1_1_Ex_pre-1a_0, concsrc_1_1_Ex_pre-1b_0]" } };
		for (String[] f : forms)
			assertEquals(f[0], f[1], Arrays.toString(new ConcordanceEntry("concsrc,+,1.1," + f[0]).getGUIDs(false)));
		// Of 4, 5a and 5b only the two lettered problems have solutions, so getGUIDs(true) keeps
		// 2.
		assertEquals(2, new ConcordanceEntry("concsrc,+,1.1,4-5").getGUIDs(true).length);
	}

	/** a destination page '+' is the source problem's page; a source without problem numbers refuses a destination with them */
	public void testDestinationFromSource() throws Exception {
		BookInfo dst = BookInfoManager.getInstance().getBookInfo("concdst");
		// A destination page "+" takes the source problem's page, so source problem 1 on page 10
		// becomes destination problem 7 on page 10.
		assertEquals("[concdst_2_1_Drill_7_10]", new ConcordanceEntry(new ConcordanceEntry("concsrc,+,1.1,1,Ex"), dst, "2", "1", "Drill", "7", "+").toString());
		assertEquals("[concdst_2_1_Drill_7a_11, concdst_2_1_Drill_7b_11]",
				new ConcordanceEntry(new ConcordanceEntry("concsrc,+,1.1,5a-b,Ex"), dst, "2", "1", "Drill", "7", "+").toString());
		for (String numbers : new String[] { "1", "1-3" }) {
			try {
				// The source entry gives "+" instead of problem numbers, so any destination
				// numbers, single or ranged, must be refused.
				new ConcordanceEntry(new ConcordanceEntry("concsrc,+,1.1,+"), dst, "2", "1", "Drill", numbers, "20");
				fail(numbers);
			} catch (BelroRiaException e) {
				assertTrue(e.getAllMessages().toString(), e.getAllMessages().toString().contains("no range specified for source"));
			}
		}
	}

	/** SolutionCopier's main copies its default source into TEST with the identification rewritten */
	public void testSolutionCopierMain() throws Exception {
		// Creates the image directory of the source problem that main copies by default. The copy
		// then lands in book TEST with problem set "Test".
		new File(BelroRiaProperties.getInstance().getSoulutionImageDir() + "/CANDS201/CANDS201_7_9_Exercises_11_371").mkdirs();
		SolutionCopier.main(new String[0]);
		assertEquals("Test", SolutionManager.getSolution("TEST_1_11_Test_11_371").getID().getProblemSet());
	}
}
