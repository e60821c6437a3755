package belroria.search;

import belroria.util.VelocityTemplateClassPathManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

/**
 * Base implementation of a search Hit.
 * 
 */
public abstract class HitImplBase implements Hit { 
	
	protected String title;
	protected String name;
	protected String url;
	protected String type;
	protected String summary;
	
	public HitImplBase(String title, String name) {
		this.title = title;
		this.name = name;
	}
	
	/**
	 * Reads stored fields only. A field absent from the document stays null. Errors are logged and
	 * leave the remaining fields unset.
	 */
	public HitImplBase(Document doc) {
		try {
			this.title = doc.get("title");
			this.name = doc.get("name");
			this.summary = doc.get("summary");
			this.type = doc.get("type");
		} catch(Exception e) {
			SbLogger.postMessage(e);
		}
	}
	
	public HitImplBase() {
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Return the URL to be used when embedded within external pages.
	 * For instance, to show the hit contents within 'collaboration'
	 * create an iframe that embeds this URL.    
	 * 
	 */
	public String getUrlForEmbeddingInCollaboration() {
		return getUrl();
	}
	
	
	public String getSummary() {
		// Null, empty or whitespace-only summaries yield a fixed placeholder, so this never
		// returns null.
		if(summary != null && summary.trim().length() !=0) {
			return summary;
		} else {
			return "No summary available";
		}
	}
	
	/**
	 * Return html content for a hit.
	 * 
	 * The html is rendered from a Velocity template named after
	 * the concrete class.
	 * 
	 */
	public String getHtml() {
		try {			
			Map<String,Hit> mapData = new HashMap<String,Hit>();
			mapData.put("hit", this);
			// The template path comes from the concrete class name, e.g. belroria.search.FooHit
			// becomes belroria/search/FooHit.vm. Each subclass needs its own template.
			String templateName = this.getClass().getName();
			templateName = SbUtilities.replaceSubString(templateName, ".", "/") + ".vm";
			String html = VelocityTemplateClassPathManager.getInstance().processTemplate(templateName, mapData);
			return html;
		} catch(Exception e) {
			SbLogger.postMessage("Error getting html from template","error",e);
			// Template failures are logged and yield an empty string. Callers never see the
			// exception.
			return "";
		}
	}
}
