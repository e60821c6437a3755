package belroria.search;

import org.apache.lucene.document.Document;

/** A hit in the index of a page of the site. */
public class HitImplPage extends HitImplBase {

	/**
	 * Builds the hit from the base fields only; site pages add none.
	 */
	public HitImplPage(Document doc) {
		super(doc);
	}
}
