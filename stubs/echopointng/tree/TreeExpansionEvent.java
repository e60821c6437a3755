/* Stand-in for EchoPointNG's echopointng.tree.TreeExpansionEvent (EchoPointNG is not served by any package
 * registry): only the member belroria.echo2.SolutionExplorer calls. */
package echopointng.tree;

import java.util.EventObject;

/** A path is about to be expanded or collapsed. */
public class TreeExpansionEvent extends EventObject {

	TreePath _path;

	public TreeExpansionEvent(Object source, TreePath path) {
		super(source);
		_path = path;
	}

	public TreePath getPath() {
		return _path;
	}
}
