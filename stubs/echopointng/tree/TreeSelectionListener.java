/* Stand-in for EchoPointNG's echopointng.tree.TreeSelectionListener (EchoPointNG is not served by any package
 * registry). */
package echopointng.tree;

import java.util.EventListener;

public interface TreeSelectionListener extends EventListener {

	void valueChanged(TreeSelectionEvent e);
}
