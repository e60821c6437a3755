package belroria.search;

import belroria.BelroRiaProperties;

import java.io.File;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;

/**
 * A named Lucene index in <textindex.directory>/<name>.
 */
public class SearchIndex {

    String name;
    String title;
    IndexSearcher indexSearcher;

    public SearchIndex(String name, String title) {
        this.name = name;
        this.title = title;
    }

    /** The searcher of this index, or null while the index has not been written. */
    public IndexSearcher getIndexSearcher() throws Exception {
        // Opened once, on first use. While no index exists in the directory this stays null, and
        // every call checks again.
        if (indexSearcher == null) {
            File dir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(), name);
            if (IndexReader.indexExists(dir))
                indexSearcher = new IndexSearcher(dir.getPath());
        }
        return indexSearcher;
    }
}
