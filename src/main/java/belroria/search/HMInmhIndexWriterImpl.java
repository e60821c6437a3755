/*
 * Builds the Lucene "inmh" index from the files under the web base's belroria_help directory.
 * writeIndex() sets that base first, then recurses through every subdirectory and adds an
 * INMHIndexedDocument for each file the default INMH Search accepts. Afterward the writer is
 * optimized and closed, even when indexing fails.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.logger.SbLogger;

public class HMInmhIndexWriterImpl implements HMIndexWriter {

	/** Recurse down the directory structure to write the index description
	 */
	private void writeIndex(Search search, File file, IndexWriter iw) throws Exception{
		File[] kids = file.listFiles();
		for(int k = 0,t=kids.length;k<t;k++) {
			if (kids[k].isDirectory()) {
				writeIndex(search, kids[k], iw);
			} else {
				String kidName = kids[k].getCanonicalPath();
				if (search.shouldIndex(kidName)) {
					SbLogger.postMessage("indexing: " + kidName,"index");

					// Gives the path relative to the base, which writeIndex() must set before
					// recursing: base /web/belroria_help and file /web/belroria_help/a/b.html give
					// "a/b.html".
					String name = kids[k].getCanonicalPath().substring(_indexBase.getCanonicalPath().length()+1);
					iw.addDocument(new INMHIndexedDocument(_indexBase, name).getDocument());
				} else {
					SbLogger.postMessage("not indexing: " + kidName,"index");
				}
			}
		}
	}
	private File _indexBase;
	
	@Override
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}
	
	private IndexWriter indexWriter;
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(),"inmh");	
			SbLogger.postMessage("INMH Index Directory: " + indexDir.getCanonicalPath(),"index");
			// Created only when no writer was set; create=true starts a fresh index in that
			// directory, replacing any existing one.
			indexWriter = new IndexWriter(indexDir,new SnowballAnalyzer("English"),true);
		}
		return indexWriter;
	}
	@Override
	public void writeIndex() throws Exception {
		SbLogger.postMessage("Writing index for INMH");

		_indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(),"belroria_help");	
		Search search = SearchProcess.getDefaultINMHSearch().getSearch();
		try {
			writeIndex(search,_indexBase,getIndexWriter());
			indexWriter.optimize();
		} finally {
			if (indexWriter != null)
				indexWriter.close();
		}
	}
}
