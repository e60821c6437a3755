/* Stand-in for EchoPointNG's echopointng.tree.TreeSelectionEvent (EchoPointNG is not served by any package
 * registry): only the member belroria.echo2.SolutionExplorer calls. */
package echopointng.tree;

import java.util.EventObject;

/** A path has been selected. */
public class TreeSelectionEvent extends EventObject {

	TreePath _path;

	public TreeSelectionEvent(Object source, TreePath path) {
		super(source);
		_path = path;
	}

	public TreePath getPath() {
		return _path;
	}
}
