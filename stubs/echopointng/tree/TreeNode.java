/* Stand-in for EchoPointNG's echopointng.tree.TreeNode (EchoPointNG is not served by any package registry):
 * only what belroria.echo2.SolutionExplorer and the Tree stand-in use. */
package echopointng.tree;

/** A node of a tree. */
public interface TreeNode {

	TreeNode getChildAt(int index);

	int getChildCount();

	TreeNode getParent();

	boolean getAllowsChildren();
}
