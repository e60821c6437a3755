/*
 * Turns one INMH topic HTML page into a Lucene document, marking it valid only when the page text
 * contains the hm_content marker.
 */
package belroria.search;

import belroria.BelroRiaException;

import java.io.File;

import org.htmlparser.Parser;

import sb.util.SbFile;

/**
 * Indexed document for an INMH Topic page.
 * 
 */
class INMHIndexedDocument extends IndexedDocumentImplDefault { 
	
	boolean _isValid;
	/**
	 * One parser is shared by every instance; each use feeds it the page text again.
	 */
	static Parser htmlParser = new Parser();
	
	public INMHIndexedDocument(File fileBase, String fileName) throws BelroRiaException {

		try {
			this.fileBase = fileBase;
			this.fileName = fileName;
			this.file = new File(fileBase, fileName);

			String htmlContents = new SbFile(file).getFileContents().toString(
					"\n");

			_isValid = htmlContents.indexOf("hm_content") > -1;
			String title;
			htmlParser.setInputHTML(htmlContents);

			title = getTitleContent(htmlParser);
			_isValid = _isValid && isValid;

			// Feeds the page in again so the summary pass starts from the top after the title
			// extraction.
			htmlParser.setInputHTML(htmlContents);

			String summary = getSummaryContent(htmlParser);

			createDocument(title, summary, htmlContents);
			// Pages without a keywords meta tag are still indexed; they are only reported on
			// standard output.
			if (getDocument().get("keywords").length() == 0) {
				System.out.println("No Keywords: " + fileName);
			}
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating INMH indexed document");
		}
	}

	String getIndexType() {
		return "inmh";
	}

	public boolean isValid() {
		return _isValid;
	}
}
