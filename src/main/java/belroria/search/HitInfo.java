package belroria.search;

/**
 * The hits found in one index.
 */
public class HitInfo {

    /**
     * The index these hits were found in, one HitInfo per index.
     */
    SearchIndex searchIndex;
    Hit[] hits;

    public HitInfo(SearchIndex searchIndex, Hit[] hits) {
        this.searchIndex = searchIndex;
        this.hits = hits;
    }

    public Hit[] getHits() {
        return hits;
    }
}
