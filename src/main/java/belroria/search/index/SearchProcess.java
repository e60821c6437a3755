package belroria.search.index;

import belroria.BelroRiaProperties;
import belroria.search.HMActivitiesIndexWriterImpl;
import belroria.search.HMDatabaseIndexWriterImpl;
import belroria.search.HMIndexWriter;
import belroria.search.HMInmhIndexWriterImpl;
import belroria.search.HMPagesIndexWriterImpl;
import belroria.search.HMSolutionIndexWriterImpl;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

/**
 * The files a crawl indexes, and (main) the start that writes every search index anew,
 * each in <textindex.directory>/<name>.
 */
public class SearchProcess {

	Search search;

	public SearchProcess(Search search) {
		this.search = search;
	}

	public Search getSearch() {
		return search;
	}

	/** the pages of the INMH help tree */
	public static SearchProcess getDefaultINMHSearch() {
		// Any .htm or .html file anywhere under the crawled tree.
		return new SearchProcess(new Search("\\.html?$"));
	}

	/** the learning resources pages */
	public static SearchProcess getDefaultActivitiesSearch() {
		return new SearchProcess(new Search("/learning_resources/.*\\.html?$"));
	}

	/** the site's own pages, by web path: not those of the INMH and activities indexes, generated pages, templates or WEB-INF */
	public static SearchProcess getDefaultPagesSearch() {
		// The lookahead skips paths whose first folder is one of these: "/help/x.html" is skipped,
		// "/helpdesk/x.html" is kept. "template\w*" also skips "templates" and "template2".
		return new SearchProcess(new Search("^/(?!(belroria_help|learning_resources|help|temp|template\\w*|WEB-INF)/).*\\.html?$"));
	}

	public static void main(String[] args) throws Exception {
		// A LinkedHashMap keeps this order, so the indexes are written inmh first and pages last.
		Map<String, HMIndexWriter> writers = new LinkedHashMap<String, HMIndexWriter>();
		writers.put("inmh", new HMInmhIndexWriterImpl());
		writers.put("activities", new HMActivitiesIndexWriterImpl());
		writers.put("solutions", new HMSolutionIndexWriterImpl());
		writers.put("video", new HMDatabaseIndexWriterImpl("video", HMDatabaseIndexWriterImpl.VIDEOS));
		writers.put("book", new HMDatabaseIndexWriterImpl("book", HMDatabaseIndexWriterImpl.getBooksSql()));
		writers.put("pages", new HMPagesIndexWriterImpl());
		File dir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory());
		for (Map.Entry<String, HMIndexWriter> w : writers.entrySet()) {
			// The third argument, true, creates the index anew, dropping what was in that
			// directory before.
			w.getValue().setIndexWriter(new IndexWriter(new File(dir, w.getKey()), new SnowballAnalyzer("English"), true));
			w.getValue().writeIndex();
			// Reopened only to report how many documents were written.
			IndexReader reader = IndexReader.open(new File(dir, w.getKey()));
			System.out.println("index written: " + new File(dir, w.getKey()).getPath() + ", " + reader.numDocs() + " documents");
			reader.close();
		}
	}
}
