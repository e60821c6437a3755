package belroria.search;

import belroria.BelroRiaException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/** Indexed document for a learning resources (activities) page, read as an INMH topic page is; each of its links is an activity. */
class ActivitiesIndexedDocument extends INMHIndexedDocument {

	List<PsudoDocumentInfo> activityLinks = new ArrayList<PsudoDocumentInfo>();

	public ActivitiesIndexedDocument(File parentDir, String simpleFileName) throws Exception {
		super(parentDir, simpleFileName);
		// Parses the file again, this time for its link tags.
		NodeList links = new Parser(file.getPath()).extractAllNodesThatMatch(new NodeClassFilter(LinkTag.class));
		for (int i = 0; i < links.size(); i++) {
			LinkTag link = (LinkTag) links.elementAt(i);
			// Links without href are skipped. Each kept one carries its trimmed text and the
			// page's title.
			if (link.getAttribute("href") != null)
				activityLinks.add(new PsudoDocumentInfo(file, link.getAttribute("href"), link.getLinkText().trim(), getDocument().get("title")));
		}
	}

	/**
	 * The stored type that HitFactory maps to HitImplActivity.
	 */
	String getIndexType() {
		return "activities";
	}

	public List<PsudoDocumentInfo> getActivityLinks() {
		return activityLinks;
	}
}
