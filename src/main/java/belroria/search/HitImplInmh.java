package belroria.search;

import org.apache.lucene.document.Document;

/** A hit in the index of an INMH topic page. */
public class HitImplInmh extends HitImplBase {

	/**
	 * Builds the hit from the base fields only; INMH pages add none.
	 */
	public HitImplInmh(Document doc) {
		super(doc);
	}
}
