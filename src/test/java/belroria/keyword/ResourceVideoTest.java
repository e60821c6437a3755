/*
 * Checks ResourceVideo's resource data against rows that VideoRows.load inserts: a known key
 * yields comma-separated underscore pairs, an unknown key an empty string.
 */
package belroria.keyword;

import belroria.thinkwell.VideoRows;

import junit.framework.TestCase;

public class ResourceVideoTest extends TestCase {

	public void testResourceData() throws Exception {
		VideoRows.load();
		ResourceVideo r = new ResourceVideo();
		r.setKey("10111");
		assertEquals("10111_1,10112_2", r.getResourceData());
		r = new ResourceVideo();
		r.setKey("99999");
		assertEquals("", r.getResourceData());
	}
}
