/* Stand-in for EchoPointNG's echopointng.tree.TreePath (EchoPointNG is not served by any package registry):
 * only the members belroria.echo2.SolutionExplorer and the Tree stand-in call. */
package echopointng.tree;

/** The nodes from the root of a tree down to one node. */
public class TreePath {

	Object[] _path;

	public TreePath(Object[] path) {
		_path = path.clone();
	}

	public Object[] getPath() {
		return _path.clone();
	}

	public Object getLastPathComponent() {
		return _path[_path.length - 1];
	}
}
