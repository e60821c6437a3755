/*
 * Stores one solution of book t6stat with image files for two of its three referenced names. It
 * then runs BelroRiaSolutionStatistics.main and reads the SOLUTIONSTATS row it writes.
 */
package belroria;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;
import sb.client.data.SbRecordSetRow;

public class BelroRiaSolutionStatisticsTest extends TestCase {

	/** main counts images, figures and step units and adds the sizes of the images found, stored lowercased */
	public void testMainFillsSolutionStats() throws Exception {
		// Sets AWT headless mode before main runs, for hosts without a display.
		System.setProperty("java.awt.headless", "true");
		String xml = "<hmsl><problem><identification book=\"t6stat\" chapter=\"2\" section=\"1\" set=\"A\" problemnumber=\"4\" page=\"9\"/>"
				+ "<stepunit><hint figure=\"f.gif\">h</hint></stepunit>"
				+ "<stepunit><step><![CDATA[<img src=\"A.GIF\"><img src=\"b.gif\">]]></step></stepunit></problem></hmsl>";
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		Statement st = conn.createStatement();
		st.execute("REPLACE INTO BOOKINFO (TEXTCODE, TUTOR_TITLE) VALUES ('t6stat', 'PROBLEM_SET_PAGE')");
		st.execute("REPLACE INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, SOLUTIONXML) VALUES ('t6stat_2_1_A_4_9', 't6stat', '" + xml + "')");
		conn.close();
		File dir = new File(BelroRiaProperties.getInstance().getSoulutionImageDir() + "/t6stat/t6stat_2_1_A_4_9");
		dir.mkdirs();
		Files.write(new File(dir, "f.gif").toPath(), new byte[10]);
		Files.write(new File(dir, "a.gif").toPath(), new byte[20]);

		BelroRiaSolutionStatistics.main(new String[0]);
		SbRecordSetRow row = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
				.createRecordSet("", "SELECT * FROM SOLUTIONSTATS WHERE PROBLEMINDEX = 't6stat_2_1_A_4_9'").getRow(0);
		// Expected values: 2 images (A.GIF, b.gif), 1 figure (f.gif) and 2 step units. The total
		// size is the XML length plus 30 bytes, from f.gif 10 and a.gif 20; b.gif has no file and
		// adds nothing.
		assertEquals("2 1 2 " + (xml.length() + 30), row.getColumnValue("IMAGES") + " " + row.getColumnValue("FIGURES") + " "
				+ row.getColumnValue("STEPUNITS") + " " + row.getColumnValue("TOTALSIZE"));
	}
}
