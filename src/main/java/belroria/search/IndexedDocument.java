package belroria.search;

import org.apache.lucene.document.Document;

/** A document to be added to a Lucene index. */
public interface IndexedDocument {

	/**
	 * The Lucene document that is added to the index for this source.
	 */
	Document getDocument();

	boolean isValid();
}
