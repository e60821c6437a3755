package belroria.keyword;

/**
 * A resource found by its key (e.g. a video number) whose data
 * is returned as text.
 */
public abstract class Resource {

    protected String key;

    /**
     * Subclasses find their data by this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public abstract String getResourceData();
}
