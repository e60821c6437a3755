package belroria.search;

import org.apache.lucene.document.Document;

/** A hit in the index of a book. */
public class HitImplBook extends HitImplBase {

	/**
	 * Builds the hit from the base fields only; books add none.
	 */
	public HitImplBook(Document doc) {
		super(doc);
	}
}
