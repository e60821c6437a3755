/*
 * Balances and tidies HTML fragments with NekoHTML and returns the rewritten markup as text. The
 * constructor wires a purifier and a writer filter into one reused fragment parser whose writer
 * fills a shared buffer; cleanseHtml empties that buffer, parses into a throwaway fragment and
 * reads the buffer back.
 */
package belroria.util;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.filters.Purifier;
import org.cyberneko.html.filters.Writer;
import org.cyberneko.html.parsers.DOMFragmentParser;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.InputSource;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class HtmlCleanser {
	

	DOMFragmentParser _parserBalancer;
    StringWriter _writerBalancer;
    
	// single shared instance; parser and writer are reused between calls
	private static HtmlCleanser __instance;
	/**
	 * Calls on one instance must not overlap, since each call clears and refills the same buffer.
	 */
	public static HtmlCleanser getInstance()
	{
		if (__instance == null)
		{
			__instance = new HtmlCleanser();
		}
		return __instance;
	}

	protected HtmlCleanser() {
		
        try
        {
            // fragment parser that purifies the input and writes the balanced html into _writerBalancer
            _parserBalancer = new DOMFragmentParser();
            _writerBalancer = new StringWriter();
            Writer writer = new Writer(_writerBalancer, "UTF8");
            Purifier purifier = new Purifier();
            XMLDocumentFilter[] filters = { purifier, writer };
            // Filters run in array order, so input is purified before the writer serializes it as
            // UTF-8 into _writerBalancer.
            _parserBalancer.setProperty("http://cyberneko.org/html/properties/filters", filters);
        }
        catch (Exception sx)
        {
            SbLogger.postMessage(sx);
        }
		
	}
	
	
	public String cleanseHtml(String dirtyHtml) {
		
        String cleanHtml;
        try
        {
            HTMLDocument document = new HTMLDocumentImpl();
            DocumentFragment fragment = document.createDocumentFragment();
            // Clearing first keeps the previous call's output out of this result.
            this._writerBalancer.getBuffer().delete(0, this._writerBalancer.toString().length());
    
            StringReader sr = new StringReader(dirtyHtml);
            InputSource is = new InputSource(sr);
            this._parserBalancer.parse(is, fragment);
    
            // The result is the writer filter's output, not the fragment. Tag names come back
            // upper-cased, so '<p>x' becomes '<P>x</P>'.
            cleanHtml = this._writerBalancer.toString();
            
            // turn encoded single quotes back into plain ones
            if (cleanHtml.indexOf("&apos;") > -1)
            {
            	cleanHtml = SbUtilities.replaceSubString(cleanHtml, "&apos;", "'");
            }
        }
        catch (Exception ie)
        {
        	SbLogger.postMessage(ie);
        	// On any failure the input is returned unchanged.
        	cleanHtml = dirtyHtml;
        }

        return cleanHtml;
	}
}
