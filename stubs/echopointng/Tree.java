/* Stand-in for EchoPointNG's echopointng.Tree (EchoPointNG is not served by any package registry): only the
 * members belroria.echo2.SolutionExplorer calls. It is built from Echo2 components (a Column of Rows of Labels and
 * Buttons), so the Echo2 web container renders it with its own peers. */
package echopointng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

import echopointng.tree.DefaultTreeCellRenderer;
import echopointng.tree.DefaultTreeModel;
import echopointng.tree.DefaultTreeSelectionModel;
import echopointng.tree.ExpandVetoException;
import echopointng.tree.TreeExpansionEvent;
import echopointng.tree.TreeNode;
import echopointng.tree.TreePath;
import echopointng.tree.TreeWillExpandListener;

/**
 * A tree: each shown node is a row with its handle ([+] collapsed, [-] expanded, none for a leaf), the cell
 * renderer's component and a button with the node's text. Expanding a node tells the TreeWillExpandListeners
 * first, so they may load its children; clicking the text selects the node and tells the ActionListeners.
 */
public class Tree extends Column {

	static final Font LINES_FONT = new Font(Font.MONOSPACE, Font.PLAIN, new Extent(10, Extent.PT));

	DefaultTreeModel _model;
	DefaultTreeSelectionModel _selectionModel = new DefaultTreeSelectionModel();
	DefaultTreeCellRenderer _cellRenderer = new DefaultTreeCellRenderer();
	boolean _linesDrawn;
	Set<TreeNode> _expanded = new HashSet<TreeNode>();
	List<TreeWillExpandListener> _willExpandListeners = new ArrayList<TreeWillExpandListener>();
	List<ActionListener> _actionListeners = new ArrayList<ActionListener>();

	public Tree(DefaultTreeModel model) {
		setModel(model);
	}

	public DefaultTreeModel getModel() {
		return _model;
	}

	/** Shows another model (or none), all collapsed, nothing selected. */
	public void setModel(DefaultTreeModel model) {
		_model = model;
		_expanded.clear();
		_selectionModel.setSelectionPath(null);
		render();
	}

	public void collapseAll() {
		_expanded.clear();
		render();
	}

	public void setLinesDrawn(boolean linesDrawn) {
		_linesDrawn = linesDrawn;
		render();
	}

	public void setCellRenderer(DefaultTreeCellRenderer cellRenderer) {
		_cellRenderer = cellRenderer;
		render();
	}

	public DefaultTreeSelectionModel getSelectionModel() {
		return _selectionModel;
	}

	public void setSelectionModel(DefaultTreeSelectionModel selectionModel) {
		_selectionModel = selectionModel;
		render();
	}

	public TreePath getSelectionPath() {
		return _selectionModel.getSelectionPath();
	}

	public void setSelectionPath(TreePath path) {
		_selectionModel.setSelectionPath(path);
		render();
	}

	public void addTreeWillExpandListener(TreeWillExpandListener l) {
		_willExpandListeners.add(l);
	}

	public void addActionListener(ActionListener l) {
		_actionListeners.add(l);
	}

	/** Expands every node of the path not yet expanded, from the root down, each after its listeners heard. */
	public void expandPath(TreePath path) {
		Object[] nodes = path.getPath();
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = (TreeNode) nodes[i];
			if (_model.isLeaf(node) || _expanded.contains(node))
				continue;
			Object[] sub = new Object[i + 1];
			System.arraycopy(nodes, 0, sub, 0, i + 1);
			try {
				for (TreeWillExpandListener l : _willExpandListeners)
					l.treeWillExpand(new TreeExpansionEvent(this, new TreePath(sub)));
			} catch (ExpandVetoException e) {
				break;
			}
			_expanded.add(node);
		}
		render();
	}

	void collapsePath(TreePath path) {
		try {
			for (TreeWillExpandListener l : _willExpandListeners)
				l.treeWillCollapse(new TreeExpansionEvent(this, path));
		} catch (ExpandVetoException e) {
			return;
		}
		_expanded.remove(path.getLastPathComponent());
		render();
	}

	/** The row of the path's node among the shown nodes, -1 if it is not shown. */
	public int getRowForPath(TreePath path) {
		List<TreePath> rows = new ArrayList<TreePath>();
		if (_model != null)
			addRows(rows, new Object[] { _model.getRoot() });
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).getLastPathComponent() == path.getLastPathComponent())
				return i;
		return -1;
	}

	void addRows(List<TreePath> rows, Object[] path) {
		rows.add(new TreePath(path));
		TreeNode node = (TreeNode) path[path.length - 1];
		if (_expanded.contains(node))
			for (int i = 0; i < node.getChildCount(); i++)
				addRows(rows, append(path, node.getChildAt(i)));
	}

	static Object[] append(Object[] path, Object node) {
		Object[] p = new Object[path.length + 1];
		System.arraycopy(path, 0, p, 0, path.length);
		p[path.length] = node;
		return p;
	}

	/** Rebuilds the rows from the model, which its users change without telling the tree. */
	void render() {
		removeAll();
		if (_model != null)
			render(new Object[] { _model.getRoot() }, "", true);
	}

	void render(Object[] path, String indent, boolean last) {
		final TreeNode node = (TreeNode) path[path.length - 1];
		final TreePath treePath = new TreePath(path);
		boolean leaf = _model.isLeaf(node);
		boolean expanded = _expanded.contains(node);
		TreePath selection = _selectionModel.getSelectionPath();
		boolean selected = selection != null && selection.getLastPathComponent() == node;

		Row row = new Row();
		row.setCellSpacing(new Extent(3, Extent.PX));
		if (path.length > 1) {
			Label lines = new Label(indent + (_linesDrawn ? (last ? "\u2514\u2500" : "\u251c\u2500") : "\u00a0\u00a0"));
			lines.setFont(LINES_FONT);
			row.add(lines);
		}
		if (!leaf) {
			Button handle = new Button(expanded ? "[-]" : "[+]");
			handle.setFont(LINES_FONT);
			handle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (_expanded.contains(node))
						collapsePath(treePath);
					else
						expandPath(treePath);
				}
			});
			row.add(handle);
		}
		Component cell = _cellRenderer.getTreeCellRendererComponent(this, node, selected, expanded, leaf);
		if (cell != null)
			row.add(cell);
		Button text = new Button(node.toString());
		if (selected)
			text.setBackground(Color.CYAN);
		text.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectionPath(treePath);
				for (ActionListener l : new ArrayList<ActionListener>(_actionListeners))
					l.actionPerformed(new ActionEvent(Tree.this, null));
			}
		});
		row.add(text);
		add(row);

		if (expanded) {
			String childIndent = path.length == 1 ? "" : indent + (_linesDrawn && !last ? "\u2502\u00a0" : "\u00a0\u00a0");
			for (int i = 0, n = node.getChildCount(); i < n; i++)
				render(append(path, node.getChildAt(i)), childIndent, i == n - 1);
		}
	}
}
