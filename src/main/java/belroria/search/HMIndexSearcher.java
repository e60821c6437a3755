/*
 * Runs full-text searches over six Lucene indexes held by a lazily created singleton, each keyed
 * by index name and paired with a display label. searchForAll cleans the term, queries each index
 * through searchFor, drops hits with repeated HTML, and returns one HitInfo per index name. A
 * flush hook registered with BelroriaFlusher discards the instance, so the next getInstance builds
 * fresh SearchIndex objects.
 */
package belroria.search;

import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.flusher.BelroriaFlusher;
import belroria.flusher.Flushable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class HMIndexSearcher {

    private static HMIndexSearcher __instance;

    /**
     * Creates the instance on the first call and again on the first call after each flush.
     */
    public static HMIndexSearcher getInstance() throws BelroRiaException {
        if (__instance == null) {
            __instance = new HMIndexSearcher();
        }
        return __instance;
    }

    public static void flush() {
        __instance = null;
    }

    static {
        // Runs once when the class loads, so the flush hook is in place before any instance
        // exists.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                HMIndexSearcher.flush();
            }
        });
    }

    /**
     * The hit loop in searchFor tests i <= MAX_HITS, so up to 20 hits (positions 0 through 19) are
     * returned per index.
     */
    public static final int MAX_HITS = 19;

    Map<String, SearchIndex> indexes = new HashMap<String,SearchIndex>();

    private HMIndexSearcher() throws BelroRiaException {

        try {            
            indexes.put("inmh", new SearchIndex("inmh", "Review Lessons"));
            indexes.put("video", new SearchIndex("video", "Math Videos"));
            indexes.put("solutions", new SearchIndex("solutions", "Belroria Solutions"));
            indexes.put("book", new SearchIndex("book", "Belroria-Covered Textbooks"));
            indexes.put("pages", new SearchIndex("pages", "Belroria Pages"));
            indexes.put("activities", new SearchIndex("activities", "Belroria Activities"));
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error creating searcher");
        }
    }

    public Map<String, HitInfo> searchForAll(String searchFor) throws BelroRiaException {
        if (searchFor == null || searchFor.length() == 0)
            throw new BelroRiaException("Search term cannot be null or empty");

        // Brackets and braces become parentheses, and '?', '\' and '*' are removed; for example
        // "x^[2]*?" becomes "x^(2)".
        searchFor = searchFor.replace("[", "(").replace("]", ")");
        searchFor = searchFor.replace("{", "(").replace("}", ")");
        searchFor = searchFor.replace("?", "").replace("\\", "").replace("*", "");
        
        BelroRiaLogger.logMessage("search", "term = [" + searchFor + "]", "");

        Map<String, HitInfo> indexHits = new HashMap<String, HitInfo>();

        Iterator<String> indNames = indexes.keySet().iterator();

        if (searchFor != null && searchFor.startsWith("*")) {
            throw new BelroRiaException("Search term '" + searchFor + "' cannot begin with wildcard");
        }

        while (indNames.hasNext()) {
            String indexName = indNames.next();
            
            // Every index gets an entry in the result even with zero hits, and the order of the
            // loop follows HashMap iteration, which is unspecified.
            Hit[] hits = searchFor(indexName, searchFor);
            if (hits.length > 1)
                hits = deDupHits(hits);
            SearchIndex searchIndex = indexes.get(indexName);
            List<Hit> list = new ArrayList<Hit>();
            for (int i = 0; i < hits.length; i++)
                list.add(hits[i]);
            HitInfo hitInfo = new HitInfo(searchIndex, list.toArray(new Hit[list.size()]));
            indexHits.put(indexName, hitInfo);
        }

        BelroRiaLogger.logMessage("search", "sets = " + indexHits.size(), "");
        return indexHits;
    }

    private Hit[] deDupHits(Hit[] hits) {
        // Keeps the first hit for each HTML string, and LinkedHashMap preserves first-seen order,
        // so the score order survives. Hits A, B, C where C has the same HTML as A give A, B.
        Map<String,Hit> hitMap = new LinkedHashMap<String,Hit>(hits.length);
        for(Hit hit : hits) {
            if (!hitMap.containsKey(hit.getHtml())) {
                hitMap.put(hit.getHtml(),hit); 
            }
        }
        
        Hit[] uniqueHits = new Hit[hitMap.size()];
        int i = 0;
        for(Hit hit: hitMap.values()) {
            uniqueHits[i++] = hit;
        }
        return uniqueHits;
    }

    public Hit[] searchFor(String index, String searchFor) throws BelroRiaException {
        try {
            // A name not in the map makes get return null, and the exception that follows is
            // wrapped below as a search error.
            IndexSearcher is = indexes.get(index).getIndexSearcher();
            if (is == null) {
                throw new BelroRiaException("index '" + index + "' not found");
            }
                        
            String[] fields = { "content", "group_title" };
            // Searches the content and group_title fields with the same English Snowball analyzer
            // that the index writers use, so stemmed query terms meet stemmed index terms.
            Query query = CustomQueryParser.parse(searchFor, fields, new SnowballAnalyzer("English"));            
            // Lucene returns Hits in descending score order, so the cap keeps the best matches.
            Hits hits = is.search(query);
            List<Hit> list = new ArrayList<Hit>();
            for (int i = 0; i < hits.length() && i <= MAX_HITS; i++) {
                list.add(HitFactory.getHit(hits.doc(i)));
            }
            return list.toArray(new Hit[list.size()]);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error searching for term");
        }
    }

    public Hit[] searchFor(String index, String searchFor, QueryParser queryParser) throws Exception {

        IndexSearcher is = indexes.get(index).getIndexSearcher();
        if (is == null) {
            throw new BelroRiaException("index '" + index + "' not found");
        }

        String[] fields = { "content" };
        queryParser.parse(searchFor);
        return null;
    }

}
