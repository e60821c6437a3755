/*
 * Checks HelpReferenceLinks, which reads a help-reference-links XML file of one link type and
 * stores an inmh_link row per linked item, with a looked-up or given title. process writes and
 * parses such a file, link builds one file element, and links counts rows of files under ttopics
 * with an extra condition.
 */
package belroria.inmh.link;

import belroria.SolutionTestData;
import belroria.inmh.InmhTestData;

import junit.framework.TestCase;

public class HelpReferenceLinksTest extends TestCase {

	static void process(String type, String links) throws Exception {
		HelpReferenceLinks.parseXml(InmhTestData.file("t.inmh_link", "<help-reference-links type='" + type + "' fileBase='ttopics'>"
				+ links + "</help-reference-links>")).processLinks();
	}

	static String link(String file, String items) {
		return "<help-reference-link file='" + file + "'>" + items + "</help-reference-link>";
	}

	static int links(String where) throws Exception {
		return SolutionTestData.count("select count(*) from inmh_link where file like 'ttopics/%' and " + where);
	}

	/** rows per linked item, titled by the link type's lookup; a new file of a type replaces the links of its files */
	public void testProcessLinks() throws Exception {
		InmhTestData.rows();
		// Key 902 ends up stored as 10902, titled Video One Two's neighbour Video Two; 10999 gets
		// no row; 555 keeps its own title. That makes three video rows.
		process("video", link("a.html", "<linked-item key='10901'/><linked-item key='902'/><linked-item key='10999'/>")
				+ link("b.html", "<linked-item key='555' title='Own Title'/>"));
		assertEquals(1, links("file = 'ttopics/a.html' and link_key = '10901' and link_title = 'Video One'"));
		assertEquals(1, links("file = 'ttopics/a.html' and link_key = '10902' and link_title = 'Video Two'"));
		assertEquals(1, links("file = 'ttopics/b.html' and link_key = '555' and link_title = 'Own Title'"));
		assertEquals(3, links("link_type = 'video'"));

		// inmhgt_4_2.1 is titled from BOOK_TOC as 'Section 4.2', while inmhgt_5_1 gets no row. The
		// cmextra key is titled 'Problem 4a' and the activity 'Math Game: maze'.
		process("workbook", link("a.html", "<linked-item key='inmhgt_4_2.1_Ex_1_5'/><linked-item key='inmhgt_5_1_Ex_1_5'/>"));
		process("cmextra", link("a.html", "<linked-item key='inmhtest_1_2_Ex_4a_10'/>"));
		process("activity", link("a.html", "<linked-item key='maze'/>"));
		process("flashcard", link("a.html", "<linked-item key='cards'/><linked-item key='deck' title='Deck'/>"));
		assertEquals(1, links("link_type = 'workbook' and link_title = 'Section 4.2'"));
		assertEquals(1, links("link_type = 'cmextra' and link_title = 'Problem 4a'"));
		assertEquals(1, links("link_type = 'activity' and link_title = 'Math Game: maze'"));
		assertEquals(1, links("link_type = 'flashcard' and link_key = 'deck'"));

		// Reloading the video type replaces a.html's video links, so 10901 is gone. b.html's row
		// for 555 stays, leaving two video rows.
		process("video", link("a.html", "<linked-item key='10902'/>"));
		assertEquals(2, links("link_type = 'video'"));
		assertEquals(0, links("link_type = 'video' and link_key = '10901'"));
		assertEquals(6, links("1 = 1")); // no row for the workbook and flash card without a title
	}
}
