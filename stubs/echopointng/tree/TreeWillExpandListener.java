/* Stand-in for EchoPointNG's echopointng.tree.TreeWillExpandListener (EchoPointNG is not served by any package
 * registry). */
package echopointng.tree;

import java.util.EventListener;

/** Hears of a path before it is expanded or collapsed; may refuse by throwing ExpandVetoException. */
public interface TreeWillExpandListener extends EventListener {

	void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException;

	void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException;
}
