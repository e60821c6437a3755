package belroria.search;

import org.apache.lucene.index.IndexWriter;

/** Writes one Lucene index, with the IndexWriter given (or one of its own). */
public interface HMIndexWriter {

	void writeIndex() throws Exception;

	/**
	 * Set before writeIndex. The implementations close it when done.
	 */
	void setIndexWriter(IndexWriter indexWriter);
}
