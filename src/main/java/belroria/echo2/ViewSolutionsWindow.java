/*
 * Lists, as one button each, the PROBLEMINDEX values of the SOLUTIONS rows under a
 * SolutionExplorer node, in book order. The constructor gets the values from getSolutions, which
 * builds a parameterized query from the SolutionIndex. On any failure the error window is shown
 * and the pane lists nothing.
 */
package belroria.echo2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/** Lists the solutions (GUIDs) under a node of the SolutionExplorer; clicking one opens it in the tutor. */
public class ViewSolutionsWindow extends WindowPane {

	public ViewSolutionsWindow(SolutionIndex si) {
		super("Solutions", new Extent(500, Extent.PX), new Extent(400, Extent.PX));
		Column col = new Column();
		add(col);
		try {
			List<String> guids = getSolutions(si);
			col.add(new Label(guids.size() + " solution(s) of " + si));
			for (final String guid : guids) {
				Button b = new Button(guid);
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Each listener captures its own final guid, so a click opens that
						// button's solution.
						SolutionExplorer.viewDynamicSolution(guid);
					}
				});
				col.add(b);
			}
		} catch (Exception e) {
			SolutionExplorerServlet.getApp().showError(e, "Error listing solutions");
		}
	}

	/**
	 * Adds one AND condition per given part of the index. A null chapter, set or problem, an empty
	 * section, or a page of 0 leaves that column unfiltered. An index holding only a textcode
	 * therefore selects every solution of the book.
	 */
	private static List<String> getSolutions(SolutionIndex si) throws Exception {
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = ?";
		args.add(si.textcode);
		if (si.chapter != null) {
			sql += " AND CHAPTERTITLE = ?";
			args.add(si.chapter);
		}
		if (si.section.length() > 0) {
			sql += " AND SECTIONTITLE = ?";
			args.add(si.section);
		}
		if (si.probset != null) {
			sql += " AND PROBLEMSET = ?";
			args.add(si.probset);
		}
		if (si.pagenumber > 0) {
			sql += " AND PAGENUMBER = ?";
			args.add(si.pagenumber);
		}
		if (si.probnum != null) {
			sql += " AND PROBLEMNUMBER = ?";
			args.add(si.probnum);
		}
		// Casting to UNSIGNED orders numeric titles by value, e.g. chapter 2 before chapter 10.
		// The plain column after each cast then orders titles whose casts are equal.
		sql += " ORDER BY cast(CHAPTERTITLE as UNSIGNED), CHAPTERTITLE, cast(SECTIONTITLE as UNSIGNED), SECTIONTITLE,"
				+ " PROBLEMSET, PAGENUMBER, cast(PROBLEMNUMBER as UNSIGNED), PROBLEMNUMBER";

		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < args.size(); i++)
				ps.setObject(i + 1, args.get(i));
			ResultSet rs = ps.executeQuery();
			List<String> guids = new ArrayList<String>();
			while (rs.next())
				guids.add(rs.getString(1));
			return guids;
		} finally {
			// Releases the statement and connection whether the query returns or throws.
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
}
