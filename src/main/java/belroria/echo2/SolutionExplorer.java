/*
 * Shows one book's stored solutions as a split pane: a header (cover image, book details, button
 * toolbar) sits above a tree that is loaded lazily, going book, chapter, section, problem set,
 * page, problem number. When a node is about to expand, handleNode picks a query on the SOLUTIONS
 * table by the node's depth and adds one child per result row. Selecting a node refills the shared
 * toolbar row, and the buttons build a SolutionIndex by walking the selected user object up to the
 * book. After a confirmed delete the model is rebuilt and gotoIndex re-expands the tree along the
 * deleted index.
 */
package belroria.echo2;

import echopointng.PushButton;
import echopointng.Tree;
import echopointng.tree.DefaultMutableTreeNode;
import echopointng.tree.DefaultTreeCellRenderer;
import echopointng.tree.DefaultTreeModel;
import echopointng.tree.DefaultTreeSelectionModel;
import echopointng.tree.ExpandVetoException;
import echopointng.tree.TreeExpansionEvent;
import echopointng.tree.TreeNode;
import echopointng.tree.TreePath;
import echopointng.tree.TreeSelectionEvent;
import echopointng.tree.TreeSelectionListener;
import echopointng.tree.TreeWillExpandListener;

import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.HttpImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.webcontainer.command.BrowserOpenWindowCommand;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbUtilities;

/**
 * Implements ActionListener only to handle the "view_solution" command of the View Solution
 * button; the other buttons use anonymous listeners.
 */
public class SolutionExplorer extends SplitPane implements ActionListener {

    /**
     * Its text code is the booktitle key in every query, and its count is shown in the root label;
     * the count is recomputed on construction, refresh and after each delete.
     */
    BookData book;

    /**
     * Emptied and refilled on every selection change, and emptied again at the end of
     * gotoIndex_Aux, so it only ever holds buttons for the current selection.
     */
    Row _rowToolbar;

    Tree _tree;

    /**
     * Kept in a field so refresh can register the same listener on the new selection model it
     * creates.
     */
    TreeSelectionListener _selectionListener;

    /**
     * Browser window features passed to BrowserOpenWindowCommand by openWindow.
     */
    static final String __wFeatures = "scrollbars=yes, resizable=yes, directories=yes, menubar=yes, titlebar=yes, status=yes, location=yes";

    public SolutionExplorer(final BookData book) {
        super(SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM);
        // The 110 px separator fixes the height of the top pane, which holds the header row.
        setSeparatorPosition(new Extent(110, Extent.PX));
        this.book = book;
        book.setCount(getBookCount(book.getTextCode()));
        // The root's user object is a plain String (title plus count), which is how the View and
        // Delete handlers recognise the book level.
        DefaultMutableTreeNode root = new SNode(book.toStringWithCount(), true);
        DefaultTreeModel tModel = new DefaultTreeModel(root);
        // With asksAllowsChildren set, a node created with hasKids true shows as expandable before
        // any children are loaded; only problem-number nodes are created with false and appear as
        // leaves.
        tModel.setAsksAllowsChildren(true);
        _tree = new Tree(tModel);
        _tree.collapseAll();
        _tree.setLinesDrawn(true);
        DefaultTreeSelectionModel smodel = new DefaultTreeSelectionModel();
        smodel.setSelectionMode(1);
        _tree.setSelectionModel(smodel);
        // This anonymous renderer only delegates to the default, so cells render exactly as
        // DefaultTreeCellRenderer draws them.
        _tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(Tree tree, Object value, boolean selected, boolean expanded,
                    boolean leaf) {

                return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf);
            }
        });

        final PushButton _btnViewSolutions = new PushButton("View");
        _btnViewSolutions.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Only the selection listener adds this button to the toolbar, so it is reachable
                // only after a node has been selected.
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) _tree.getSelectionPath().getLastPathComponent();
                Object userData = n.getUserObject();

                // Each user object type links to its parent, so the handler walks up to collect
                // the key fields and passes null or 0 for the levels below the node. For example,
                // a selected SectionData gives viewSolutions(n, bookCode, chapterName,
                // sectionTitle, null, 0, null).
                if (userData instanceof String) {
                    BookData bd = book;
                    viewSolutions(n, bd.getTextCode(), null, null, null, 0, null);
                } else if (userData instanceof ChapterData) {
                    ChapterData cd = (ChapterData) userData;
                    viewSolutions(n, cd.getBook().getTextCode(), cd.getChapterName(), null, null, 0, null);
                } else if (userData instanceof SectionData) {
                    SectionData sd = (SectionData) userData;
                    viewSolutions(n, sd.getChapter().getBook().getTextCode(), sd.getChapter().getChapterName(), sd
                            .getTitle(), null, 0, null);
                } else if (userData instanceof ProblemSetData) {
                    ProblemSetData psd = (ProblemSetData) userData;
                    viewSolutions(n, psd.getSection().getChapter().getBook().getTextCode(), psd.getSection()
                            .getChapter().getChapterName(), psd.getSection().getTitle(), psd.getTitle(), 0, null);
                } else if (userData instanceof PageNumberData) {
                    // For a page node the page number is passed as an int, and the problem number
                    // stays null.
                    PageNumberData psd = (PageNumberData) userData;
                    viewSolutions(n, psd.getProblemSet().getSection().getChapter().getBook().getTextCode(), psd
                            .getProblemSet().getSection().getChapter().getChapterName(), psd.getProblemSet()
                            .getSection().getTitle(), psd.getProblemSet().getTitle(), psd.getPage(), null);
                } else if (userData instanceof ProblemNumberData) {
                    ProblemNumberData psd = (ProblemNumberData) userData;
                    viewSolutions(n, psd.getPageNumber().getProblemSet().getSection().getChapter().getBook()
                            .getTextCode(), psd.getPageNumber().getProblemSet().getSection().getChapter()
                            .getChapterName(), psd.getPageNumber().getProblemSet().getSection().getTitle(), psd
                            .getPageNumber().getProblemSet().getTitle(), psd.getPage(), psd.getTitle());
                } else {
                    // Reached only for a user object of a type not tested above.
                    SolutionExplorerServlet.getApp().showError(new Exception(), "Unknown datatype");
                }
            }
        });

        final PushButton _btnDelete = new PushButton("Delete");
        _btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Same dispatch on the user object type as the View button, but the collected
                // index goes to deleteSolutions.
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) _tree.getSelectionPath().getLastPathComponent();
                Object userData = n.getUserObject();
                if (userData instanceof String) {
                    BookData bd = book;
                    deleteSolutions(n, bd.getTextCode(), null, null, null, 0, null);
                } else if (userData instanceof ChapterData) {
                    ChapterData cd = (ChapterData) userData;
                    deleteSolutions(n, cd.getBook().getTextCode(), cd.getChapterName(), null, null, 0, null);
                } else if (userData instanceof SectionData) {
                    SectionData sd = (SectionData) userData;
                    deleteSolutions(n, sd.getChapter().getBook().getTextCode(), sd.getChapter().getChapterName(), sd
                            .getTitle(), null, 0, null);
                } else if (userData instanceof ProblemSetData) {
                    ProblemSetData psd = (ProblemSetData) userData;
                    deleteSolutions(n, psd.getSection().getChapter().getBook().getTextCode(), psd.getSection()
                            .getChapter().getChapterName(), psd.getSection().getTitle(), psd.getTitle(), 0, null);
                } else if (userData instanceof PageNumberData) {
                    PageNumberData psd = (PageNumberData) userData;
                    deleteSolutions(n, psd.getProblemSet().getSection().getChapter().getBook().getTextCode(), psd
                            .getProblemSet().getSection().getChapter().getChapterName(), psd.getProblemSet()
                            .getSection().getTitle(), psd.getProblemSet().getTitle(), psd.getPage(), null);
                } else if (userData instanceof ProblemNumberData) {
                    ProblemNumberData psd = (ProblemNumberData) userData;
                    deleteSolutions(n, psd.getPageNumber().getProblemSet().getSection().getChapter().getBook()
                            .getTextCode(), psd.getPageNumber().getProblemSet().getSection().getChapter()
                            .getChapterName(), psd.getPageNumber().getProblemSet().getSection().getTitle(), psd
                            .getPageNumber().getProblemSet().getTitle(), psd.getPage(), psd.getTitle());
                } else {
                    SolutionExplorerServlet.getApp().showError(new Exception(), "Unknown datatype");
                }
            }
        });

        // Dispatched through the outer class's actionPerformed, which matches on the action
        // command set here.
        PushButton _btnViewSolution = new PushButton("View Solution");
        _btnViewSolution.setActionCommand("view_solution");
        _btnViewSolution.addActionListener(this);

        _tree.getSelectionModel().addTreeSelectionListener(_selectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                toolbarClear();
                // getPath includes the root and the node itself, so its length is the depth plus
                // one: 1 is the root, 2 a chapter, 3 a section, 4 a problem set, 5 a page and 6 a
                // problem number.
                TreeNode nodes[] = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getPath();
                // A single problem gets View Solution, which opens the tutor page by guid; every
                // other level gets View, which lists all solutions under that node.
                if (nodes.length == 6) // problem number only
                {
                    _rowToolbar.add(_btnDelete);
                    _rowToolbar.add(_btnViewSolution);
                } else {
                    _rowToolbar.add(_btnDelete);
                    _rowToolbar.add(_btnViewSolutions);
                }
            }
        });

        _tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            }

            // Loading happens before the expansion completes, so the node is shown with its
            // children already queried from the database.
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                try {
                    // Every node in the model is created as an SNode, so this cast holds for
                    // expansions of this tree.
                    SNode node = (SNode) event.getPath().getLastPathComponent();
                    handleNode(node);
                } catch (Exception ex) {
                    // Any failure while loading is reported to the user and not rethrown, so the
                    // expansion itself is not vetoed.
                    SolutionExplorerServlet.getApp().showError(ex, "Error expanding nodes");
                }
            }
        });
        _tree.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                System.out.println("Yow");

            }
        });

        // The cover image is fetched by the browser from a path built from the book's image name.
        HttpImageReference hi = new HttpImageReference("/images/books/" + this.book.getBookImage());
        Label l = new Label(hi);

        Row headerRow = new Row();
        Column headerColLeft = new Column();

        Column headerColRight = new Column();
        headerRow.add(headerColLeft);
        headerRow.add(headerColRight);
        headerColLeft.add(l);

        // Created after the selection listener that uses it; the listener only runs on user
        // selection, so the row already exists by then.
        _rowToolbar = new Row();
        headerColRight.add(new Label("Title: " + book.getTextName()));
        headerColRight.add(new Label("Author: " + book.getAuthor()));
        headerColRight.add(new Label("Publisher: " + book.getPublisher()));
        headerColRight.add(new Label("Publish date: " + book.getPubdate()));
        // The toolbar sits under the book details in the right column of the header.
        headerColRight.add(_rowToolbar);

        // A SplitPane takes two children: the header becomes the top pane and the tree the bottom
        // pane.
        add(headerRow);
        add(_tree);
    }

    /**
     * this method will handle view_solution button action
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String ac = event.getActionCommand();
        // The null check guards events that carry no action command.
        if (ac != null && ac.equals("view_solution")) {
            // The cast only holds for a problem-number node; the View Solution button is only
            // added to the toolbar when a depth-six node is selected.
            ProblemNumberData pnd = (ProblemNumberData) ((DefaultMutableTreeNode) _tree.getSelectionPath()
                    .getLastPathComponent()).getUserObject();
            viewDynamicSolution(pnd.getGuid());
        }
    }

    /**
     * View a single DYNAMIC solution using the guid.
     * 
     * @param sguid
     *            The guid of the DYNAMIC solution
     */
    public static void viewDynamicSolution(String sguid) {

        // The raw string is wrapped in a ProblemID, and the URL uses that object's getGUID value,
        // not the raw argument.
        ProblemID guid = new ProblemID(sguid);

        String url = "/tutor?pid=" + guid.getGUID();

        openWindow(url);
    }

    /**
     * Open a browser window with desired URL.
     * 
     * @param url
     */
    public static void openWindow(String url) {

        // The command is queued on the application and sent to the client, which opens a new
        // browser window with the given URL and __wFeatures; the window name is null.
        SolutionExplorerServlet.getApp().enqueueCommand(
                new BrowserOpenWindowCommand(url, null, SolutionExplorer.__wFeatures));
    }

    /**
     * A no-argument overload that returns a new, empty WindowPane; it is separate from the
     * seven-argument viewSolutions used by the View button.
     */
    private WindowPane viewSolutions() {
        WindowPane wp = new WindowPane();

        return wp;
    }

    private void toolbarClear() {
        _rowToolbar.removeAll();
    }

    /** Escapes a value for use inside a single-quoted SQL literal. */
    private static String sqlEscape(String value) {
        // A null value stays null, and string concatenation in the callers then turns it into the
        // text null inside the quotes.
        if (value == null)
            return null;
        // Backslashes are doubled first, so the later quote step adds nothing that would be
        // escaped again. For example, O'Brien becomes O''Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private int getBookCount(String textCode) {
        try {
            // Counts every solution row stored for the book, regardless of chapter or later
            // levels.
            String sql = "select count(*) from SOLUTIONS where booktitle = '" + sqlEscape(textCode) + "'";

            BelroRiaProperties p = BelroRiaProperties.getInstance();
            SbRecordSet rs = p.getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            // A count query returns a single row and a single column, so cell (0, 0) holds the
            // total.
            return SbUtilities.getInt(rs.getRow(0).getColumnValue(0));
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the count is -1, and that value is what the root label then shows.
            return -1;
        }
    }

    private void handleNode(DefaultMutableTreeNode node) {
        // The non-forced form only loads a node that has no children yet, so collapsing and
        // re-expanding a node does not query again.
        handleNode(node, false);
    }

    private void handleNode(DefaultMutableTreeNode node, boolean force) {
        // force is used after a delete, so the node's children are reloaded even if some are
        // already present.
        if (force || node.getChildCount() == 0) {
            // Children are cleared before reloading so that a forced reload does not add
            // duplicates.
            node.removeAllChildren();
            // The path length picks the level to load: a node with path length n gets children of
            // level n + 1. A problem-number node (length 6) matches no branch and stays empty.
            TreeNode nodes[] = node.getPath();
            if (nodes.length == 0)
                return;
            else if (nodes.length == 1) {
                addChildrenChapters(node);
            } else if (nodes.length == 2) {
                addChildrenSections(node);
            } else if (nodes.length == 3) {
                addChildrenProblemSets(node);
            } else if (nodes.length == 4) {
                addChildrenPageNumbers(node);
            } else if (nodes.length == 5) {
                addChildrenProblemNumbers(node);
            }
        }
    }

    /**
     * Replaces the whole model with a fresh root and an updated count, which discards every loaded
     * child; the next expansion queries again.
     */
    public void refresh() {
        book.setCount(getBookCount(book.getTextCode()));
        DefaultMutableTreeNode root = new SNode(book.toStringWithCount(), true);
        DefaultTreeModel tModel = new DefaultTreeModel(root);
        tModel.setAsksAllowsChildren(true);
        _tree.setModel(tModel);
        _tree.collapseAll();
        _tree.setLinesDrawn(true);
        DefaultTreeSelectionModel smodel = new DefaultTreeSelectionModel();
        smodel.setSelectionMode(1);
        // The listener was registered on the old selection model, so it has to be added to the new
        // one or selection would stop updating the toolbar.
        smodel.addTreeSelectionListener(_selectionListener);
        _tree.setSelectionModel(smodel);
    }

    private void deleteSolutions(final DefaultMutableTreeNode node, String book, String chapter, String section,
            String probset, int page, String probNum) {
        // Declared final because the confirmation callback below reads si after this method
        // returns.
        final SolutionIndex si = new SolutionIndex(book, chapter, section, probset, page, probNum);
        SolutionExplorerServlet.getApp().addWindow(new DeleteSolutionWindow(si, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DefaultTreeModel tm = (DefaultTreeModel) _tree.getModel();

                // The model is detached from the tree while the nodes are changed, then replaced
                // with a new model below.
                _tree.setModel(null);
                // A forced reload of the deleted node's children; for the root this is what
                // refreshes the chapter list.
                handleNode(node, true);

                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
                // A non-root node is taken out of the model and all chapters are dropped, so the
                // root reloads its chapters on the next getDbChildCount or expansion and the tree
                // no longer shows deleted levels.
                if (node.getParent() != null) {
                    tm.removeNodeFromParent(node);
                    root.removeAllChildren();
                }

                BookData bd = SolutionExplorer.this.book;
                // The book count is queried again so that the root label reflects the rows that
                // were removed.
                int b = getBookCount(si.textcode);
                bd.setCount(b);
                root.setUserObject(bd.toStringWithCount());

                DefaultTreeModel tModel = new DefaultTreeModel(root);
                tModel.setAsksAllowsChildren(true);
                _tree.setModel(tModel);

                try {
                    // Walks the rebuilt tree to the deleted index, which expands the deepest level
                    // that still exists after the delete.
                    gotoIndex(si);
                } catch (Exception se) {
                    SolutionExplorerServlet.getApp().showError(se, "Error deleting solutions");
                }
            }
        }));
    }

    private void viewSolutions(DefaultMutableTreeNode node, String book, String chapter, String section,
            String probset, int page, String probNum) {

        // Levels below the selected node arrive as null or 0, so the index covers everything under
        // that node.
        SolutionIndex si = new SolutionIndex(book, chapter, section, probset, page, probNum);
        SolutionExplorerServlet.getApp().addWindow(new ViewSolutionsWindow(si));
    }

    private void addChildrenChapters(DefaultMutableTreeNode parent) {
        try {
            // Casting the title to UNSIGNED orders chapters by number, so 2 comes before 10, where
            // text order would put 10 first; the cnt column gives each chapter's solution count.
            String sql = "select cast(chaptertitle as UNSIGNED) as sortnum, chaptertitle, count(*) as cnt"
                    + " from SOLUTIONS where booktitle = '" + sqlEscape(book.getTextCode()) + "'"
                    + " group by chaptertitle" + " ORDER BY sortnum";

            BelroRiaProperties p = BelroRiaProperties.getInstance();
            SbRecordSet rs = p.getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            int t = rs.getTotalRowCount();

            String title;
            for (int i = 0; i < t; i++) {
                SbRecordSetRow row = rs.getRow(i);
                title = row.getString("chaptertitle");
                int rc = SbUtilities.getInt(row.getColumnValue("cnt"));
                // Each chapter node keeps its solution count and is created expandable, so it can
                // load its sections later.
                parent.add(new SNode(new ChapterData(this.book, row.getString("chaptertitle"), rc), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChildrenSections(DefaultMutableTreeNode parent) {
        try {
            // Only a depth-two node reaches this method, and its user object is always a
            // ChapterData.
            ChapterData cd = (ChapterData) parent.getUserObject();
            BookData bd = cd.getBook();

            // Filters by book and chapter and groups by section, with the same numeric sort as the
            // chapter query.
            String sql = "select cast(sectiontitle as UNSIGNED) as sortnum, sectiontitle, count(*) as cnt"
                    + " from SOLUTIONS where booktitle = '" + sqlEscape(cd.getBook().getTextCode()) + "'"
                    + " AND chaptertitle = '" + sqlEscape(cd.getChapterName()) + "'"
                    + " group by sectiontitle ORDER BY sortnum";

            BelroRiaProperties p = BelroRiaProperties.getInstance();
            SbRecordSet rs = p.getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            int t = rs.getTotalRowCount();

            String title;
            for (int i = 0; i < t; i++) {
                SbRecordSetRow row = rs.getRow(i);
                title = row.getString("sectiontitle");
                int rc = SbUtilities.getInt(row.getColumnValue("cnt"));
                parent.add(new SNode(new SectionData(cd, row.getString("sectiontitle"), rc), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChildrenProblemSets(DefaultMutableTreeNode parent) {
        try {
            SectionData sd = (SectionData) parent.getUserObject();

            // Filters on book, chapter and section, and groups by problem set, sorted numerically
            // by the cast title.
            String sql = "select cast(problemset as UNSIGNED) as sortnum, problemset, count(*) as cnt"
                    + " from SOLUTIONS where booktitle = '" + sqlEscape(sd.getChapter().getBook().getTextCode()) + "'"
                    + " AND chaptertitle = '" + sqlEscape(sd.getChapter().getChapterName()) + "'"
                    + " AND sectiontitle = '" + sqlEscape(sd.getTitle()) + "'" + " group by problemset ORDER BY sortnum";

            BelroRiaProperties p = BelroRiaProperties.getInstance();
            SbRecordSet rs = p.getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            int t = rs.getTotalRowCount();

            String title;
            for (int i = 0; i < t; i++) {
                SbRecordSetRow row = rs.getRow(i);
                title = row.getString("problemset");
                int rc = SbUtilities.getInt(row.getColumnValue("cnt"));
                parent.add(new SNode(new ProblemSetData(sd, row.getString("problemset"), rc), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChildrenProblemNumbers(DefaultMutableTreeNode parent) {
        try {
            PageNumberData psd = (PageNumberData) parent.getUserObject();

            // Not grouped, so each solution row becomes one node. The sort is numeric first, and
            // the raw PROBLEMNUMBER text then breaks ties between values with the same numeric
            // cast.
            String sql = "select cast(PROBLEMNUMBER as UNSIGNED) as sortnum, PROBLEMNUMBER, PROBLEMINDEX from "
                    + "SOLUTIONS where booktitle = '"
                    + sqlEscape(psd.getProblemSet().getSection().getChapter().getBook().getTextCode()) + "'"
                    + " AND chaptertitle = '" + sqlEscape(psd.getProblemSet().getSection().getChapter().getTitle()) + "'"
                    + " AND sectiontitle = '" + sqlEscape(psd.getProblemSet().getSection().getTitle()) + "' "
                    + " AND problemset = '" + sqlEscape(psd.getProblemSet().getTitle()) + "' " + " AND pagenumber = "
                    + psd.getPage() + " ORDER BY sortnum, PROBLEMNUMBER";

            BelroRiaProperties p = BelroRiaProperties.getInstance();
            SbRecordSet rs = p.getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            System.out.println("PROBLEMNUMBER QUERY: " + sql);
            int t = rs.getTotalRowCount();

            String pn;
            String guid;
            for (int i = 0; i < t; i++) {
                SbRecordSetRow row = rs.getRow(i);
                pn = row.getString("problemnumber");
                guid = row.getString("problemindex");
                // Problem nodes are created with hasKids false, so they render as leaves; the
                // PROBLEMINDEX value becomes the guid used by View Solution.
                parent.add(new SNode(new ProblemNumberData(psd, pn, guid, psd.getPage()), false));
            }

            // The page's count is set to the number of problems actually loaded.
            psd.setCount(rs.getTotalRowCount());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChildrenPageNumbers(DefaultMutableTreeNode parent) {
        try {
            ProblemSetData sd = (ProblemSetData) parent.getUserObject();

            // Groups by page within the problem set, so each page node carries the number of
            // solutions on it.
            String sql = "select pagenumber" + ", count(*) as cnt" + " from SOLUTIONS where booktitle = '"
                    + sqlEscape(sd.getSection().getChapter().getBook().getTextCode()) + "'" + " AND chaptertitle = '"
                    + sqlEscape(sd.getSection().getChapter().getChapterName()) + "' " + " AND sectiontitle = '"
                    + sqlEscape(sd.getSection().getTitle()) + "' " + " AND problemset = '" + sqlEscape(sd.getTitle())
                    + "' " + " GROUP BY PAGENUMBER ORDER BY PAGENUMBER";

            BelroRiaProperties p = BelroRiaProperties.getInstance();
            SbRecordSet rs = p.getDataSourceObject().getSbDBConnection().createRecordSet("", sql);

            int t = rs.getTotalRowCount();
            String ps;
            int rc;
            int pn;
            for (int i = 0; i < t; i++) {
                SbRecordSetRow row = rs.getRow(i);
                ps = row.getString("pagenumber");
                rc = SbUtilities.getInt(row.getColumnValue("cnt"));
                // The page is read as an int; gotoIndex_Aux compares this value with the index's
                // pagenumber.
                pn = SbUtilities.getInt(row.getColumnValue("pagenumber"));
                parent.add(new SNode(new PageNumberData(sd, pn, rc), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hasKids flag becomes the node's allowsChildren, which the model checks because
     * asksAllowsChildren is set.
     */
    public class SNode extends DefaultMutableTreeNode {
        public SNode(Object userData, boolean hasKids) {
            super(userData, hasKids);
        }

        /**
         * Returns the count of loaded children. Only the root loads on demand, and only when it
         * has no children; any other node reports 0 until an expansion has loaded it.
         */
        public int getDbChildCount() {
            int count = super.getChildCount();
            if (count > 0)
                return count;

            if (getParent() == null) {
                addChildrenChapters(this);
            }

            return super.getChildCount();
        }

    }// class SNode

    /**
     * Derive a single tree path to a solution index.
     * 
     * @param si
     *            The solution index.
     */
    public void gotoIndex(SolutionIndex si) {
        try {
            gotoIndex_Aux(si);
        } catch (Exception e) {
            LoggerFactory.getLogger(this.getClass()).info("Error with gotoIndex", e);
        }
    }

    /**
     * Walks down one level at a time, matching each level's child against the corresponding index
     * field, and stops at the first empty field or first mismatch; snode ends as the deepest
     * matched node. If the chapter is empty or null, the method returns without changing the tree.
     */
    public void gotoIndex_Aux(SolutionIndex si) throws Exception {
        DefaultTreeModel tm = (DefaultTreeModel) _tree.getModel();
        SNode tn, node, snode;
        snode = (SNode) tm.getRoot();
        if (si.chapter == null || si.chapter.length() <= 0)
            return;
        int i, t, ii, tt, iii, ttt, iiii, tttt, iiiii, ttttt;
        node = null;
        tn = (SNode) tm.getRoot();
        // The root's getDbChildCount loads chapters if the root has none, as happens right after a
        // delete clears them.
        for (i = 0, t = tn.getDbChildCount(); i < t; i++) {
            node = (SNode) tn.getChildAt(i);
            ChapterData cd = (ChapterData) node.getUserObject();
            if (cd.chapterName.equals(si.chapter)) {
                snode = node;
                TreePath tp = new TreePath(node.getPath());
                // Expanding fires the will-expand listener, which loads the chapter's sections;
                // the loops below count on children loaded this way, because getDbChildCount only
                // queries for the root.
                _tree.expandPath(tp);
                int row = _tree.getRowForPath(tp);
                TreeNode tnn[] = node.getPath();
                _tree.expandPath(tp);

                if (si.section.length() > 0) {
                    for (ii = 0, tt = snode.getDbChildCount(); ii < tt; ii++) {
                        node = (SNode) snode.getChildAt(ii);
                        SectionData sd = (SectionData) node.getUserObject();
                        if (sd.title.equals(si.section)) {
                            snode = node;
                            TreePath t1 = new TreePath(node.getPath());
                            _tree.expandPath(t1);
                            row = _tree.getRowForPath(t1);
                            // A null problem set stops the walk at the section, as for an index
                            // built from a section node.
                            if (si.probset != null) {
                                for (iii = 0, ttt = snode.getDbChildCount(); iii < ttt; iii++) {
                                    node = (SNode) snode.getChildAt(iii);
                                    ProblemSetData pd = (ProblemSetData) node.getUserObject();
                                    // Problem sets match when their makeGUID forms agree
                                    // case-insensitively, not by plain string equality.
                                    String ps1 = BelroRiaUtilities.makeGUID(si.probset).toLowerCase();
                                    String ps2 = BelroRiaUtilities.makeGUID(pd.title).toLowerCase();
                                    if (ps1.equals(ps2)) {
                                        snode = node;
                                        _tree.expandPath(new TreePath(snode.getPath()));
                                        // A page of 0 means the index has no page, so the walk
                                        // stops at the problem set.
                                        if (si.pagenumber > 0) {
                                            for (iiii = 0, tttt = snode.getDbChildCount(); iiii < tttt; iiii++) {
                                                node = (SNode) snode.getChildAt(iiii);
                                                PageNumberData pn = (PageNumberData) node.getUserObject();
                                                if (pn.page == si.pagenumber) {
                                                    snode = node;
                                                    // The page is expanded only when a problem number is
                                                    // given, which loads the problem nodes that the loop
                                                    // then searches.
                                                    if (si.probnum != null) {
                                                        _tree.expandPath(new TreePath(snode.getPath()));
                                                        for (iiiii = 0, ttttt = snode.getDbChildCount(); iiiii < ttttt; iiiii++) {
                                                            node = (SNode) snode.getChildAt(iiiii);
                                                            ProblemNumberData pnd = (ProblemNumberData) node
                                                                    .getUserObject();
                                                            if (pnd.title.equals(si.probnum)) {
                                                                snode = node;
                                                                _tree.expandPath(new TreePath(snode.getPath()));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }

        // snode starts at the root, so the final step always runs and expands the deepest node
        // that matched.
        if (snode != null) {
            TreePath treePath = new TreePath(snode.getPath());
            _tree.expandPath(treePath);
            // The selection is cleared, so the toolbar is emptied too; otherwise it would still
            // show buttons for a node that is no longer selected.
            _tree.setSelectionPath(null);
            toolbarClear();
        }
    }

}// SolutionExplorer
