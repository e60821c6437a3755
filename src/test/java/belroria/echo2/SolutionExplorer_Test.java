/*
 * Drives the solution explorer's Echo2 application without a browser. setUp gives book t13ex three
 * bare SOLUTIONS rows across two sections and opens the app on it. Tests click tree handles and
 * buttons by their text and compare the texts of labels and buttons joined by "|". The tree shows
 * a count at each level and opens one level per handle click. View lists a node's solutions, while
 * Delete first shows a count to confirm, then removes the rows and rebuilds the tree. The helpers
 * search depth-first and fail with the visible text when a target is missing.
 */
package belroria.echo2;

import java.sql.Connection;
import java.sql.ResultSet;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.SolutionTestData;

import junit.framework.TestCase;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.webcontainer.command.BrowserOpenWindowCommand;

/** The explorer as its servlet's application shows it, driven through its Echo2 buttons. */
public class SolutionExplorer_Test extends TestCase {

	/**
	 * Opened anew by setUp for each test, so clicks in one test never carry over to the next.
	 */
	SolutionExplorerServlet.App app;

	protected void setUp() throws Exception {
		SolutionTestData.books("t13ex");
		// Two problems are on page 5 of section 1, set A, and one is on page 7 of section 2, set
		// B, giving counts 3, 2 and 1.
		solution("1", "1", "Set A", 5, "1");
		solution("1", "1", "Set A", 5, "2");
		solution("1", "2", "Set B", 7, "3");
		app = open("t13ex");
	}

	protected void tearDown() throws Exception {
		SolutionTestData.sql("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 't13ex'"); // rows without XML, for the next tests
	}

	/** the header and the tree, expanded level by level with the counts, and "View Solution" */
	public void testBrowseToProblemAndViewSolution() throws Exception {
		String all = text(app.getDefaultWindow());
		assertTrue(all, all.contains("Title: Book t13ex|") && all.contains("Book t13ex (3)"));
		expand("Book t13ex (3)");
		expand("Chapter 1 (3)");
		assertTrue(text(tree()), text(tree()).contains("Section 1 (2)") && text(tree()).contains("Section 2 (1)"));
		expand("Section 1 (2)");
		expand("Set A (2)");
		expand("Page 5 (2)");
		// Expanded nodes show [-] while section 2 stays [+]. The connectors use non-breaking
		// spaces, which are replaced so the expected string can use plain spaces.
		assertEquals("[-]|Book t13ex (3)|└─|[-]|Chapter 1 (3)|  ├─|[-]|Section 1 (2)|  │ └─|[-]|Set A (2)"
				+ "|  │   └─|[-]|Page 5 (2)|  │     ├─|Problem 1|  │     └─|Problem 2|  └─|[+]|Section 2 (1)",
				text(tree()).replace('\u00a0', ' '));

		click(tree(), "Problem 2");
		click(app.getDefaultWindow(), "View Solution");
		// View Solution queues a command to open a window instead of drawing anything. The GUID in
		// its URI drops the space of "Set A".
		BrowserOpenWindowCommand open = (BrowserOpenWindowCommand) app.getUpdateManager().getServerUpdateManager()
				.getCommands()[0];
		assertEquals("/tutor?pid=t13ex_1_1_SetA_2_5", open.getUri());
	}

	/** "View" lists a node's solutions; "Delete" counts, removes and rebuilds the tree where it was */
	public void testViewAndDelete() throws Exception {
		expand("Book t13ex (3)");
		expand("Chapter 1 (3)");
		expand("Section 1 (2)");
		expand("Set A (2)");
		expand("Page 5 (2)");
		click(tree(), "Page 5 (2)");
		click(app.getDefaultWindow(), "View");
		assertEquals("2 solution(s) of book t13ex, chapter 1, section 1, set 'Set A', page 5|t13ex_1_1_SetA_1_5|t13ex_1_1_SetA_2_5",
				text(content(1)));

		click(tree(), "Chapter 1 (3)"); // a chapter: every set of it
		click(app.getDefaultWindow(), "Delete");
		// The list shown by View is content(1), so the delete confirmation follows it as
		// content(2).
		assertTrue(text(content(2)), text(content(2)).startsWith("3 solution(s) of book t13ex, chapter 1 will"));
		// Cancel must remove nothing; the later count of 2 depends on all three rows still being
		// there.
		click(content(2), "Cancel");

		click(tree(), "Problem 1");
		click(app.getDefaultWindow(), "Delete");
		assertTrue(text(content(2)), text(content(2)).startsWith("1 solution(s) of book t13ex, chapter 1, section 1, set 'Set A', page 5, problem 1 will"));
		click(content(2), "Delete");
		// Three rows minus the deleted problem 1 leaves 2, and every count along its path drops by
		// one.
		assertEquals(2, count());
		assertEquals("[-]|Book t13ex (2)|└─|[-]|Chapter 1 (2)|  ├─|[-]|Section 1 (1)|  │ └─|[-]|Set A (1)"
				+ "|  │   └─|[-]|Page 5 (1)|  │     └─|Problem 2|  └─|[+]|Section 2 (1)", text(tree()).replace('\u00a0', ' '));
	}

	/** after refresh() a selected node still offers "Delete", which at a page removes only that page's solutions */
	public void testRefreshAndDeletePage() throws Exception {
		// A fourth row is added after the app opened, so only refresh() can bring the counts up to
		// 4.
		solution("1", "1", "Set A", 6, "4");
		((SolutionExplorer) content(0)).refresh();
		expand("Book t13ex (4)");
		expand("Chapter 1 (4)");
		expand("Section 1 (3)");
		expand("Set A (3)");
		click(tree(), "Page 6 (1)");
		click(app.getDefaultWindow(), "Delete");
		// With no View list open in this test, the confirmation is content(1).
		assertTrue(text(content(1)), text(content(1)).startsWith("1 solution(s) of book t13ex, chapter 1, section 1, set 'Set A', page 6 will"));
		click(content(1), "Delete");
		// Of the 4 rows only page 6's is removed, leaving 3.
		assertEquals(3, count());
	}

	/** an unknown book shows the error */
	public void testUnknownBook() {
		// No BOOKINFO row exists for t13none, so the app shows the error text instead of a tree.
		assertTrue(text(open("t13none").getDefaultWindow()).contains("Book not located in database 't13none'"));
	}

	static SolutionExplorerServlet.App open(String book) {
		SolutionExplorerServlet.App app = new SolutionExplorerServlet.App(book);
		// setActive binds the app to the current thread before doInit, as Echo2 requires for
		// building components and for later button actions.
		ApplicationInstance.setActive(app);
		app.doInit();
		return app;
	}

	static void solution(String chapter, String section, String set, int page, String number) throws Exception {
		SolutionTestData.sql("INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET,"
				+ " PROBLEMNUMBER, PAGENUMBER) VALUES ('" + new ProblemID("t13ex", chapter, section, number, set, page).getGUID()
				+ "', 't13ex', '" + chapter + "', '" + section + "', '" + set + "', '" + number + "', " + page + ")");
	}

	static int count() throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 't13ex'");
		rs.next();
		int n = rs.getInt(1);
		conn.close();
		return n;
	}

	Component content(int i) {
		return app.getDefaultWindow().getContent().getComponent(i);
	}

	Component tree() {
		// The tree is the _tree field of the first content component, the explorer itself.
		return ((SolutionExplorer) content(0))._tree;
	}

	/** clicks the handle of the tree row showing the node */
	void expand(String node) {
		// A row's text ends with its node label, so matching "|node" at the end picks the row. The
		// first Button in that row is its expand handle.
		for (Component row : tree().getComponents())
			if (text(row).endsWith("|" + node))
				for (Component c : row.getComponents())
					if (c instanceof Button) {
						((Button) c).doAction();
						return;
					}
		fail("no handle for " + node + " in " + text(tree()));
	}

	static void click(Component c, String text) {
		if (!find(c, text))
			fail("no button " + text + " in " + text(c));
	}

	static boolean find(Component c, String text) {
		// The first button whose text matches, searched depth-first, is the one fired.
		if (c instanceof Button && text.equals(((Button) c).getText())) {
			((Button) c).doAction();
			return true;
		}
		for (Component child : c.getComponents())
			if (find(child, text))
				return true;
		return false;
	}

	/** the texts of the labels and buttons, joined by "|" */
	static String text(Component c) {
		// Only labels and buttons add text; any other component adds an empty string.
		String s = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText() : null;
		s = s == null ? "" : s;
		for (Component child : c.getComponents())
			s += (s.length() == 0 ? "" : "|") + text(child);
		// Empty children leave repeated or edge separators, so runs of "|" are collapsed and any
		// leading or trailing one is removed.
		return s.replaceAll("\\|+", "|").replaceAll("^\\||\\|$", "");
	}
}
