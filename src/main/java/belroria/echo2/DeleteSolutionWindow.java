/*
 * Builds a modal pane that confirms deleting the solutions under a SolutionExplorer node. The
 * constructor turns the SolutionIndex into a ProblemID filter and asks the SolutionManager how
 * many solutions match. A Delete button is added only when that count succeeds. Delete reuses the
 * same filter to remove the solutions and tells onDeleted; any error goes to the application's
 * error window.
 */
package belroria.echo2;

import belroria.ProblemID;
import belroria.SolutionManager;

import echopointng.PushButton;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Shows how many solutions under a node of the SolutionExplorer would be deleted; "Delete" removes them through the
 * SolutionManager and then tells the listener, "Cancel" only closes.
 */
public class DeleteSolutionWindow extends WindowPane {

	public DeleteSolutionWindow(SolutionIndex si, final ActionListener onDeleted) {
		super("Delete solutions", new Extent(460, Extent.PX), new Extent(160, Extent.PX));
		setModal(true);
		Column col = new Column();
		Row buttons = new Row();
		add(col);

		// the SolutionManager's filter "book:chapter:section:set:problem:page": an empty part (page 0) matches all, except the set
		final ProblemID pid = new ProblemID(si.textcode + ":" + (si.chapter == null ? "" : si.chapter) + ":"
				+ si.section + ":" + (si.probset == null ? "%" : si.probset) + ":" + (si.probnum == null ? "" : si.probnum)
				+ ":" + si.pagenumber, ':');
		// For a book node of "samples" with nothing else set, the filter is samples:::%::0. If
		// counting throws, Delete is never added and the pane offers only Cancel.
		try {
			int count = SolutionManager.getInstance().countRemoveSolutionCandiates(pid);
			col.add(new Label(count + " solution(s) of " + si + " will be deleted."));
			PushButton delete = new PushButton("Delete");
			delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The pane closes before removal starts, so it is already gone whether removal
					// succeeds or fails.
					close();
					try {
						SolutionManager.getInstance().removeSolutions(pid);
					} catch (Exception e) {
						SolutionExplorerServlet.getApp().showError(e, "Error deleting solutions");
						return;
					}
					// Reached only when removeSolutions returned normally; the event names this
					// pane as its source and "deleted" as its command.
					onDeleted.actionPerformed(new ActionEvent(DeleteSolutionWindow.this, "deleted"));
				}
			});
			buttons.add(delete);
		} catch (Exception e) {
			SolutionExplorerServlet.getApp().showError(e, "Error counting solutions to delete");
		}
		PushButton cancel = new PushButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		buttons.add(cancel);
		col.add(buttons);
	}

	/**
	 * Does nothing when the pane has no parent.
	 */
	void close() {
		if (getParent() != null)
			getParent().remove(this);
	}
}
