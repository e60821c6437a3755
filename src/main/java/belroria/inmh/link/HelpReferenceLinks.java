/*
 * Reads an .inmh_link XML file into a tree of objects with Commons Digester and hands the tree to
 * a processor. The root element becomes this class. Each help-reference-link becomes a
 * HelpReferenceLink added through addReferenceLink, and each linked-item becomes a LinkedItem
 * added to its enclosing link. Attributes are copied to bean properties of the same name.
 * processLinks passes the parsed tree to HelpReferenceLinkProcessor.
 */
package belroria.inmh.link;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;

/**
 * An .inmh_link file: the resources of one link type (video, activity, workbook, cmextra, flashcard)
 * linked to help files, stored in inmh_link.
 * 
 * <pre>
 * &lt;help-reference-links type="video" fileBase="topics"&gt;
 *   &lt;help-reference-link file="slope.html"&gt;&lt;linked-item key="10123"/&gt;&lt;/help-reference-link&gt;
 * &lt;/help-reference-links&gt;
 * </pre>
 */
public class HelpReferenceLinks {

	String type;
	String fileBase;
	List<HelpReferenceLink> referenceLinks = new ArrayList<HelpReferenceLink>();

	public static HelpReferenceLinks parseXml(File file) throws Exception {
		Digester digester = new Digester();
		// With validation off the file needs no DTD; elements that match no rule below are
		// ignored.
		digester.setValidating(false);

		digester.addObjectCreate("help-reference-links", HelpReferenceLinks.class);
		// Copies the type and fileBase attributes into the setters of those names.
		digester.addSetProperties("help-reference-links");

		digester.addObjectCreate("help-reference-links/help-reference-link", HelpReferenceLink.class);
		digester.addSetProperties("help-reference-links/help-reference-link");
		digester.addSetNext("help-reference-links/help-reference-link", "addReferenceLink");

		digester.addObjectCreate("help-reference-links/help-reference-link/linked-item", LinkedItem.class);
		digester.addSetProperties("help-reference-links/help-reference-link/linked-item");
		digester.addSetNext("help-reference-links/help-reference-link/linked-item", "addLinkedItem");

		return (HelpReferenceLinks) digester.parse(file);
	}

	public void processLinks() throws Exception {
		new HelpReferenceLinkProcessor(this).processLinks();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileBase() {
		return fileBase;
	}

	public void setFileBase(String fileBase) {
		this.fileBase = fileBase;
	}

	public List<HelpReferenceLink> getReferenceLinks() {
		return referenceLinks;
	}

	public void addReferenceLink(HelpReferenceLink link) {
		referenceLinks.add(link);
	}
}
