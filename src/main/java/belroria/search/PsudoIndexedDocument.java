package belroria.search;

/** Indexed document for a link of an activities page: named by the link's url, found by its text. */
class PsudoIndexedDocument extends IndexedDocumentImplDefault {

	public PsudoIndexedDocument(PsudoDocumentInfo info) {
		file = info.page;
		// The url, not the page file, names the document, so links of one page stay apart.
		fileName = info.url;
		createDocument(info.title, info.summary, info.title);
	}

	String getIndexType() {
		return "activities";
	}
}
