/*
 * Checks that FileVisitorManager passes web files (.html and .css here) through the visitor
 * together with their depth below the start folder. That depth is 0 for a.html and 1 for
 * sub/b.css, while notes.txt stays untouched. The test also checks that a missing directory is
 * refused with its message. The folder is deleted before the refusal check, so "none" cannot
 * exist.
 */
package belroria.util.visitor;

import java.io.File;

import junit.framework.TestCase;
import sb.util.SbFile;

public class FileVisitorManagerTest extends TestCase {

	public void testRewritesWebFilesWithTheirDepth() throws Exception {
		File dir = new File("web/temp/visitor_test");
		new File(dir, "sub").mkdirs();
		write(new File(dir, "a.html"), "top");
		write(new File(dir, "notes.txt"), "top");
		write(new File(dir, "sub/b.css"), "deep");

		new FileVisitorManager(new HmFileVisitor() {
			public String processString(String raw, int depth) {
				return raw + ":" + depth;
			}
		}).processDirectory(dir);

		assertEquals("top:0", read(new File(dir, "a.html")));
		assertEquals("top", read(new File(dir, "notes.txt")));
		assertEquals("deep:1", read(new File(dir, "sub/b.css")));
		SbFile.deleteChildren(dir);
		dir.delete();

		try {
			new FileVisitorManager(null).processDirectory(new File(dir, "none"));
			fail("a missing directory is refused");
		} catch (Exception e) {
			assertEquals("Must be an existing directory", e.getMessage());
		}
	}

	private static void write(File f, String text) throws Exception {
		SbFile sbFile = new SbFile(f);
		sbFile.setFileContents(text);
		sbFile.writeFileOut();
	}

	private static String read(File f) throws Exception {
		return new SbFile(f).getFileContents().toString("\n");
	}
}
