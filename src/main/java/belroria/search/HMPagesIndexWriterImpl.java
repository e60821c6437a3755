/*
 * Walks the web root recursively and adds a Lucene document for every file the default pages
 * Search accepts. setIndexWriter must be called first. writeIndex stores the root in webBase
 * before recursing, because the helper cuts that prefix off each file path to get its web path.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;

import org.apache.lucene.index.IndexWriter;

import sb.logger.SbLogger;

/** Writes the index of the site's own pages: the files under the web root the pages search takes by web path. */
public class HMPagesIndexWriterImpl implements HMIndexWriter {

	private IndexWriter indexWriter;
	private File webBase;

	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}

	private void writeIndex(Search search, File dir) throws Exception {
		for (File kid : dir.listFiles()) {
			// E.g. with root /srv/web, the file /srv/web/help/a.html gives /help/a.html.
			// Backslashes become slashes, and the leading slash is dropped for
			// PagesIndexedDocument.
			String path = kid.getPath().substring(webBase.getPath().length()).replace('\\', '/');
			if (kid.isDirectory()) {
				writeIndex(search, kid);
			} else if (search.shouldIndex(path)) {
				SbLogger.postMessage("indexing: " + path, "index");
				indexWriter.addDocument(new PagesIndexedDocument(webBase, path.substring(1)).getDocument());
			}
		}
	}

	public void writeIndex() throws Exception {
		SbLogger.postMessage("Writing index for Belroria Pages");
		webBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
		try {
			writeIndex(SearchProcess.getDefaultPagesSearch().getSearch(), webBase);
			indexWriter.optimize();
		} finally {
			// The writer is closed even when indexing throws.
			indexWriter.close();
		}
	}
}
