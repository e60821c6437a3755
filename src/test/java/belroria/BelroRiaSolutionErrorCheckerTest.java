/*
 * Stores two solutions of book t5chk that share one XML and gives only the first an image
 * directory. It then runs BelroRiaSolutionErrorChecker asynchronously and polls its report file
 * for the expected error lines.
 */
package belroria;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;
import sb.util.SbFile;

public class BelroRiaSolutionErrorCheckerTest extends TestCase {

	/** a solution with a missing, an oversized (named in capitals, stored lowercased) and 102 images, and one whose image directory is missing */
	public void testCheckerReportsImageErrors() throws Exception {
		String many = "";
		// 99 copies, plus ok.gif as the hint figure, Big.GIF and gone.gif, make the 102 images
		// that the too-many line reports.
		for (int i = 0; i < 99; i++)
			many += "<img src=\"ok.gif\">";
		String xml = "<hmsl><problem><identification book=\"t5chk\" chapter=\"1\" section=\"1\" set=\"\" problemnumber=\"1\" page=\"1\"/>"
				+ "<stepunit><hint figure=\"ok.gif\">h</hint></stepunit><stepunit><step><![CDATA[<img src=\"Big.GIF\">"
				+ "<img src=\"gone.gif\">" + many + "]]></step></stepunit></problem></hmsl>";
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		Statement st = conn.createStatement();
		st.execute("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 't5chk'");
		st.execute("REPLACE INTO BOOKINFO (TEXTCODE, TUTOR_TITLE) VALUES ('t5chk', 'PROBLEM_SET_PAGE')");
		for (String guid : new String[] { "t5chk_1_1__1_1", "t5chk_1_1__2_1" })
			st.execute("INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, SOLUTIONXML) VALUES ('" + guid + "', 't5chk', '" + xml + "')");
		conn.close();
		File dir = new File(BelroRiaProperties.getInstance().getSoulutionImageDir() + "/t5chk/t5chk_1_1__1_1");
		dir.mkdirs();
		Files.write(new File(dir, "ok.gif").toPath(), new byte[10]);
		// 41 * 1024 = 41984 bytes, the size the oversize line shows. Big.GIF is found on disk as
		// big.gif.
		Files.write(new File(dir, "big.gif").toPath(), new byte[41 * 1024]);

		String path = BelroRiaSolutionErrorChecker.checkForErrorsAsync("t5chk");
		// substring(5) drops the first five characters of the returned path and resolves the rest
		// under the temp directory.
		File log = new File(BelroRiaProperties.getInstance().getTempDirectory() + path.substring(5), "solution_checker.txt");
		String text = "";
		// Polls every 100 ms for up to 300 tries, about 30 seconds, until the Min Image Size line
		// appears.
		for (int i = 0; i < 300 && !text.contains("Min Image Size"); i++, Thread.sleep(100))
			text = new SbFile(log.getPath()).getFileContents().toString("\n");
		assertTrue(text, text.contains("t5chk_1_1__1_1(Big.GIF 41984) oversize"));
		assertTrue(text, text.contains("t5chk_1_1__1_1([gone.gif] 0) missing"));
		assertTrue(text, text.contains("t5chk_1_1__1_1( 102) too many"));
		// The second GUID has no directory at all, so its whole image set is reported as a missing
		// solution directory.
		assertTrue(text, text.contains("t5chk_1_1__2_1(all 0) solution directory missing"));
		assertTrue(text, text.contains("Total Solutions: 2"));
	}
}
