/*
 * Contract for a search result: title and name are settable, while URLs, summary and rendered HTML
 * are read-only.
 */
package belroria.search;

/**
 * Interface that supports searching
 * 
 */
public interface Hit { 
	public String getTitle();
	public void setTitle(String title);	
	public String getName();
	public void setName(String name);	
	public String getUrl();
	public String getUrlForEmbeddingInCollaboration();	
	public String getSummary();	
	public String getHtml();
}
