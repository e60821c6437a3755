package belroria.search;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.Query;

/**
 * Parses a query searched for in several fields at once.
 */
public class CustomQueryParser {

    /**
     * Each term is searched in every field given. A malformed query throws.
     */
    public static Query parse(String query, String[] fields, Analyzer analyzer) throws Exception {
        return new MultiFieldQueryParser(fields, analyzer).parse(query);
    }
}
