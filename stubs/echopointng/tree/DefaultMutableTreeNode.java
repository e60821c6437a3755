/* Stand-in for EchoPointNG's echopointng.tree.DefaultMutableTreeNode (EchoPointNG is not served by any package
 * registry): only the members belroria.echo2.SolutionExplorer and the Tree stand-in call. */
package echopointng.tree;

import java.util.ArrayList;
import java.util.List;

/** A tree node holding a user object; the tree shows the object's toString(). */
public class DefaultMutableTreeNode implements TreeNode {

	Object _userObject;
	boolean _allowsChildren;
	DefaultMutableTreeNode _parent;
	List<DefaultMutableTreeNode> _children = new ArrayList<DefaultMutableTreeNode>();

	public DefaultMutableTreeNode(Object userObject, boolean allowsChildren) {
		_userObject = userObject;
		_allowsChildren = allowsChildren;
	}

	public Object getUserObject() {
		return _userObject;
	}

	public void setUserObject(Object userObject) {
		_userObject = userObject;
	}

	public boolean getAllowsChildren() {
		return _allowsChildren;
	}

	public TreeNode getParent() {
		return _parent;
	}

	public int getChildCount() {
		return _children.size();
	}

	public TreeNode getChildAt(int index) {
		return _children.get(index);
	}

	/** The nodes from the root down to this one. */
	public TreeNode[] getPath() {
		List<TreeNode> path = new ArrayList<TreeNode>();
		for (DefaultMutableTreeNode n = this; n != null; n = n._parent)
			path.add(0, n);
		return path.toArray(new TreeNode[path.size()]);
	}

	/** Adds a child at the end, taking it from its former parent. */
	public void add(DefaultMutableTreeNode child) {
		if (child._parent != null)
			child._parent.remove(child);
		child._parent = this;
		_children.add(child);
	}

	public void remove(DefaultMutableTreeNode child) {
		if (_children.remove(child))
			child._parent = null;
	}

	public void removeAllChildren() {
		for (DefaultMutableTreeNode child : _children)
			child._parent = null;
		_children.clear();
	}

	public String toString() {
		return _userObject == null ? "" : _userObject.toString();
	}
}
