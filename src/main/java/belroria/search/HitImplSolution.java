package belroria.search;

import org.apache.lucene.document.Document;

/** A hit in the index of a solution. */
public class HitImplSolution extends HitImplBase {

	/**
	 * Builds the hit from the base fields only; solutions add none.
	 */
	public HitImplSolution(Document doc) {
		super(doc);
	}
}
