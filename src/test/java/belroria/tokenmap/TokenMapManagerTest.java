/*
 * Checks that a new TokenMapManager reads two maps, gives mouse-over text by token and by image
 * name, and returns null for an unknown token.
 */
package belroria.tokenmap;

import junit.framework.TestCase;

public class TokenMapManagerTest extends TestCase {

	public void testReadsTheTokenMap() throws Exception {
		TokenMapManager manager = new TokenMapManager();
		assertEquals(2, manager.getMapCount());
		assertEquals("Degrees", manager.getMouseOverTextForToken("TIDEGREE"));
		assertEquals("Written in mathematics notation: a fraction", manager.getMouseOverTextForImage("frac.gif"));
		assertNull(manager.getMouseOverTextForToken("tiNone"));
	}
}
