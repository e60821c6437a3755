/* Stand-in for EchoPointNG's echopointng.tree.DefaultTreeCellRenderer (EchoPointNG is not served by any package
 * registry): only the member belroria.echo2.SolutionExplorer overrides. */
package echopointng.tree;

import nextapp.echo2.app.Component;

import echopointng.Tree;

/** Gives the component the Tree shows before a node's text; none by default. */
public class DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(Tree tree, Object value, boolean selected, boolean expanded,
			boolean leaf) {
		return null;
	}
}
