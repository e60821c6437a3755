/*
 * Builds a Lucene Document from an HTML page for subclasses that supply the page file, title and
 * summary and name their index type. createDocument fills stored fields for display and a
 * tokenized, unstored content field for searching. The helpers pull the keywords meta value, the
 * first title tag and a plain-text summary of the hm_content div.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

import sb.util.SbUtilities;

/**
 * Extensible Lucene document class for html page indexing.
 * 
 *         The summary is taken from the hm_content section of the page.
 * 
 */
public abstract class IndexedDocumentImplDefault implements IndexedDocument {    
	
	/**
	 * Starts true and is only ever set true again, by getTitleContent when a title is found.
	 */
	boolean isValid = true;
	File fileBase;
	String fileName;
	File file;
	
	Document _document = new Document();

	public Document getDocument() {
		return _document;
	}

	public boolean isValid() {
		return isValid;
	}

	protected void createDocument(String title, String summary,
			String htmlContents) {
		createDocument(title,summary,htmlContents,extractKeywords(htmlContents));
	}
	
	protected void createDocument(String title, String summary,
			String htmlContents, String keywords) {

		if(summary == null || summary.length() == 0) {
			summary = "No summary information found";
		}
		
		fileName = SbUtilities.replaceSubString(fileName, "\\", "/");
		
		_document = new Document();
		_document.add(new Field("keywords", keywords, Field.Store.YES,
				Field.Index.TOKENIZED));
		_document.add(new Field("type", getIndexType(), Field.Store.YES,
				Field.Index.NO));
		String filePath = null;
		// Cuts as many leading characters as the web base path has, making the name relative to
		// it: with base '/web' (4 chars), '/web/inmh/a.html' becomes '/inmh/a.html'. A joined path
		// shorter than the base throws.
		if (fileBase != null) {
			filePath = new File(fileBase, fileName).getPath().replace('\\', '/')
				.substring(BelroRiaProperties.getInstance().getBelroRiaWebBase().length());
		} else {
			filePath = fileName;
		}
		
		_document.add(new Field("name", filePath, Field.Store.YES,
				Field.Index.NO));

		// searchable, but not shown in hits
		_document.add(new Field("content",
				htmlContents, Field.Store.NO,
				Field.Index.TOKENIZED));

		_document.add(new Field("title", title, Field.Store.YES,
				Field.Index.TOKENIZED));

		_document.add(new Field("summary", summary, Field.Store.YES,
				Field.Index.TOKENIZED));

		// Needs file to be set; for a missing file lastModified reports 0, so the stored date is
		// the epoch.
		_document.add(new Field("lastmodified", SbUtilities.getStringValue(
				new Date(file.lastModified())), Field.Store.YES,
				Field.Index.NO));
	}

	/**
	 * Searches a lowercased copy but cuts from the original, so keyword case is kept: '<META
	 * NAME="keywords" CONTENT="Algebra">' yields 'Algebra'. Only that exact attribute order and
	 * quoting match; returns an empty string when absent.
	 */
	public static String extractKeywords(String html) {
		String lhtml = html.toLowerCase();

		String searchFor = "<meta name=\"keywords\" content=\"";

		String keywords = "";

		int start = lhtml.indexOf(searchFor);

		if (start > -1) {
			int end = lhtml.indexOf("\">", start);
			if (end > -1) {
				keywords = html.substring(start + searchFor.length(), end);
			}

		}

		return keywords;
	}

	/**
	 * Index type for document, determined by subclass
	 * 
	 *
	 */
	abstract String getIndexType();


	protected String getSummaryContent(Parser htmlParser)
	throws ParserException {
		
		NodeVisitor nv = new NodeVisitor() {
			public String firstPText;
			
			public String toString() { return firstPText; }

			public void visitTag(Tag tag) {
				String name = tag.getTagName();
				
				// Every hm_content div overwrites the text, so the last one wins; with none the
				// summary is null, which createDocument replaces with a default.
				if(name.equalsIgnoreCase("DIV")) {
					String id = tag.getAttribute("id");
					if(id != null && id.equals("hm_content")) {
						
						firstPText = tag.toPlainTextString();
						firstPText = SbUtilities.replaceSubString(firstPText, "InstanceBeginEditable name=\"Main Content\"", "");
						firstPText = firstPText.trim();
						// Texts over 200 characters keep 199 plus ' ...': 250 characters become
						// 203.
						if(firstPText.length() > 200) {
							firstPText = firstPText.substring(0,199)+" ...";
						}
					}
				}
			}
		};
		
		htmlParser.visitAllNodesWith(nv);
		String summary = nv.toString();
		return summary;
	}

	protected String getTitleContent(Parser htmlParser)
			throws ParserException, IOException {		
		
	    NodeList list = htmlParser.extractAllNodesThatMatch(new NodeClassFilter(TitleTag.class));
	    
		String title;
		// Without a title tag the title names the canonical file path, so file must already be
		// set.
		if (list.size() == 0) {
			title = "No title found for '"
					+ this.file.getCanonicalPath() + "'";
			
		} else {
			TitleTag node = (TitleTag) list.elementAt(0);
			title = node.getTitle();
			isValid = true;
		}
		return title;
	}

}
