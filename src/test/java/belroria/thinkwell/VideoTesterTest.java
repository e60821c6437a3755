/*
 * Runs VideoTester's main in a child JVM with the test class path and home folder, then checks the
 * part files it prints. The online parts must appear in order, and 10103 and 10105 must not appear
 * at all.
 */
package belroria.thinkwell;

import java.io.InputStream;

import junit.framework.TestCase;

public class VideoTesterTest extends TestCase {

	public void testMainListsOnlineParts() throws Exception {
		VideoRows.load();
		// main ends with System.exit: it runs in its own JVM
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
				VideoTester.class.getName()).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a full pipe cannot block the child; stderr
		// is merged in by redirectErrorStream.
		InputStream in = p.getInputStream();
		String out = new String(readAll(in), "UTF-8");
		assertEquals(0, p.waitFor());
		assertTrue(out, out.indexOf("\n10101.flv\n10102.flv\n10104.flv\n") > -1);
		assertTrue(out, out.indexOf("\n10111_1.flv\n10112_2.flv\n") > -1);
		assertTrue(out, out.indexOf("10103.flv") < 0 && out.indexOf("10105.flv") < 0);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;)
			b.write(c);
		return b.toByteArray();
	}
}
