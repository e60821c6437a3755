/*
 * Tests how VideoGroup and VideoSet are built from the sample video rows that setUp loads before
 * each test. It also checks how the help manager lists video links with their parts.
 * VideoRows.load runs any extra statements after the sample file, so each test adds its own rows
 * on top of the samples.
 */
package belroria.thinkwell;

import belroria.inmh.INeedMoreHelpItem;
import belroria.inmh.INeedMoreHelpManager;

import java.util.List;

import junit.framework.TestCase;

public class VideoSetTest extends TestCase {

	protected void setUp() throws Exception {
		VideoRows.load();
	}

	public void testGroupsOfSection() throws Exception {
		List<VideoGroup> groups = VideoGroup.createGroupsFor("Algebra 1", "Linear Equations");
		assertEquals(2, groups.size());
		assertEquals("Solving Equations", groups.get(0).getGroupTitle());
		// only the first part of a set outside calculus and pre-algebra
		assertEquals("One-Step Equations:10101 Two-Step Equations:10102", VideoRows.sets(groups.get(0)));
		assertEquals("Slope of a Line:10104", VideoRows.sets(groups.get(1)));

		// a group without online videos is listed empty
		VideoRows.load("insert into TW_TOC (id, parent_id, subject, title, level, hm_subject) values (104, 101, 'Algebra 1', 'Inequalities', 3, 'Algebra 1')");
		groups = VideoGroup.createGroupsFor("Algebra 1", "Linear Equations");
		assertEquals(3, groups.size());
		assertEquals("", VideoRows.sets(groups.get(2)));
	}

	public void testVideoSetFromNumber() throws Exception {
		// Number 10103 yields a set whose parts list holds only 10102, so the number asked for
		// need not appear among the listed parts.
		VideoSet set = VideoSet.createVideoSetFrom("10103");
		assertEquals("Two-Step Equations (Algebra 1)", set.getTitleWithSubject());
		assertEquals("10102", set.getVideoParts());
		// Both zero and an unknown number must throw BelroRiaException.
		for (String number : new String[] { "0", "99999" }) {
			try {
				VideoSet.createVideoSetFrom(number);
				fail(number);
			} catch (belroria.BelroRiaException e) {
			}
		}
	}

	public void testVideoItemsInINMHList() throws Exception {
		// The deletes run first so reruns do not add duplicate map and link rows; the second link
		// names a video number that has no sample rows.
		VideoRows.load("delete from inmh_map where guid = 'vs_1_1_Ex_1_1'", "delete from inmh_link where file = 'vs/limits.html'",
				"insert into inmh_map(file, title, guid) values ('vs/limits.html', 'Limits', 'vs_1_1_Ex_1_1')",
				"insert into inmh_link(file, link_type, link_key, link_title) values ('vs/limits.html', 'video', '10111', 'What Is a Limit?'),"
						+ " ('vs/limits.html', 'video', '99999', 'Gone')");
		String videos = "";
		for (INeedMoreHelpItem item : INeedMoreHelpManager.getInstance().getHelpItems("vs_1_1_Ex_1_1"))
			if (item.getType().equals("video"))
				videos += item.getTitle() + "=" + item.getFile() + ";";
		// an unknown video has no parts
		assertEquals("Gone=;What Is a Limit?=10111_1,10112_2;", videos);
	}
}
