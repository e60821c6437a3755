/* Stand-in for EchoPointNG's echopointng.tree.DefaultTreeModel (EchoPointNG is not served by any package
 * registry): only the members belroria.echo2.SolutionExplorer and the Tree stand-in call. */
package echopointng.tree;

/** The root of a tree of nodes, and how to tell its leaves. */
public class DefaultTreeModel {

	TreeNode _root;
	boolean _asksAllowsChildren;

	public DefaultTreeModel(TreeNode root) {
		_root = root;
	}

	public Object getRoot() {
		return _root;
	}

	/** true: a node is a leaf when it allows no children; false: when it has none. */
	public void setAsksAllowsChildren(boolean asksAllowsChildren) {
		_asksAllowsChildren = asksAllowsChildren;
	}

	public boolean isLeaf(TreeNode node) {
		return _asksAllowsChildren ? !node.getAllowsChildren() : node.getChildCount() == 0;
	}

	public void removeNodeFromParent(DefaultMutableTreeNode node) {
		((DefaultMutableTreeNode) node.getParent()).remove(node);
	}
}
