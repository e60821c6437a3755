/*
 * JUnit checks that HtmlCleanser keeps quotes and entities, closes open tags and normalizes the
 * case of tags and attributes.
 */
package belroria.util;

import junit.framework.TestCase;

public class HtmlCleanser_Test extends TestCase {
	
	HtmlCleanser _cleanser;

	public HtmlCleanser_Test(String name) {
		super(name);
	}

	public void setUp() throws Exception
	{
		// The protected constructor is reachable from this package, so each test gets a fresh
		// cleanser instead of the shared one.
		_cleanser = new HtmlCleanser();
	}
	
	
	public void testCleanseQuote() {
		String html = _cleanser.cleanseHtml("this is a ' single quote");
		// Covers the &apos; step: the single quote must come back literal.
		assertTrue(html.equals("this is a ' single quote"));
	}
	
	public void testCleanseDelta() {
		String html = _cleanser.cleanseHtml("this is a delta &Delta;");
		assertTrue(html.equals("this is a delta &Delta;"));
	}

	public void testCleansNoCloseTag() throws Exception {
		String html = _cleanser.cleanseHtml("<p>noclosep");
		assertTrue(html.equals("<P>noclosep</P>"));
	}
	
	public void testCleansNoBadHtml() throws Exception {
		String html = _cleanser.cleanseHtml("<boDy ONLOAD=DOIT>test");
		assertTrue(html.equals("<BODY onload=\"DOIT\">test</BODY>"));
	}


}
