/*
 * Pulls the hm_content div out of an HTML page, rewriting relative image sources and most links on
 * the way. One visitor pass edits tags in place and remembers the div, whose HTML is rendered only
 * after the pass so the edits appear in the result.
 */
package belroria.util;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

public class HmContentExtractor {

    Parser htmlParser = new Parser();
    Node root = null;

    public String extractContent(String html, final String baseDirectory)
            throws ParserException {

        // Reset so a page without the div yields an empty string rather than stale content; if
        // several such divs exist, the last visited wins.
        this.root = null;

        this.htmlParser.setInputHTML(html);

        this.htmlParser.visitAllNodesWith(new NodeVisitor() {
            public void visitTag(Tag tag) {
                String tn = tag.getTagName().toLowerCase();
                if (tn.equals("div")) {
                    if (tag.getAttribute("id") != null
                            && tag.getAttribute("id").equals("hm_content")) {
                        root = tag;
                    }
                } else if (tn.equals("img")) {
                    if (tag.getAttribute("src") != null
                            && tag.getAttribute("src").startsWith("/") == false) {
                        // Example: baseDirectory 'help' and src 'img/a.png' give 'help/img/a.png';
                        // sources starting with '/' are kept.
                        String nf = baseDirectory + "/"
                                + tag.getAttribute("src");
                        tag.setAttribute("src", nf);
                    }
                } else if (tn.equals("a")) {
                    String url = tag.getAttribute("href");
                    // Links whose href is missing, is '#', or contains 'void' are left alone; the
                    // rest get '#' plus an onclick, so 'intro.html' becomes
                    // doLoadResource('review','topics/intro.html') and '/x' becomes
                    // window.open('/x').
                    boolean isHelpLink = (url != null && url.indexOf("void") == -1 && url
                            .equals("#") == false);
                    if (isHelpLink) {
                        tag.setAttribute("href", "#");
                        if (url.startsWith("/") == false) {
                            tag.setAttribute("onclick",
                                    "doLoadResource('review','topics/" + url
                                            + "')");
                        } else {
                            tag.setAttribute("onclick", "window.open('" + url
                                    + "')");
                        }
                    }
                }
            }
        });

        String nodeHtml = this.root == null ? "" : this.root.toHtml();

        return nodeHtml;

    }

    /**
     * Follows parent links up to the topmost ancestor of the given node.
     */
    private Node getDocumentNode(Node node) {
        Node parent = node;
        while ((parent.getParent()) != null) {
            parent = parent.getParent();
        }
        return parent;
    }
}
