package belroria.search;

import org.apache.lucene.document.Document;

/** A hit in the index of a learning resources page or one of its activities. */
public class HitImplActivity extends HitImplBase {

	/**
	 * Builds the hit from the base fields only; activities add none.
	 */
	public HitImplActivity(Document doc) {
		super(doc);
	}
}
