/* Stand-in for EchoPointNG's echopointng.tree.DefaultTreeSelectionModel (EchoPointNG is not served by any package
 * registry): only the members belroria.echo2.SolutionExplorer and the Tree stand-in call. */
package echopointng.tree;

import java.util.ArrayList;
import java.util.List;

/** The selected path of a tree; tells its listeners when a path is selected. */
public class DefaultTreeSelectionModel {

	TreePath _path;
	List<TreeSelectionListener> _listeners = new ArrayList<TreeSelectionListener>();

	/** Only single selection (mode 1) is offered: the Tree selects one path at a time. */
	public void setSelectionMode(int mode) {
	}

	public void addTreeSelectionListener(TreeSelectionListener l) {
		_listeners.add(l);
	}

	public TreePath getSelectionPath() {
		return _path;
	}

	/** Selects a path (null clears the selection); listeners hear of every path selected. */
	public void setSelectionPath(TreePath path) {
		_path = path;
		if (path != null)
			for (TreeSelectionListener l : new ArrayList<TreeSelectionListener>(_listeners))
				l.valueChanged(new TreeSelectionEvent(this, path));
	}
}
