package belroria.search;

import belroria.BelroRiaException;

import java.io.File;

/** Indexed document for a page of the site: read as an INMH topic page is. */
class PagesIndexedDocument extends INMHIndexedDocument {

	public PagesIndexedDocument(File fileBase, String fileName) throws BelroRiaException {
		super(fileBase, fileName);
	}

	/**
	 * Names the index these documents go in: "pages", as SearchProcess writes it.
	 */
	String getIndexType() {
		return "pages";
	}
}
