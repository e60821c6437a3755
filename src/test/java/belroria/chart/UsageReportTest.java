/*
 * Tests the member usage charts built from SOLUTION_TEXTCODE_STATS. setUp replaces the rows of two
 * subscribers with three fixed rows for t10rep and none for t10none. Each test reads the PNG and
 * image-map files written under web/help/member/<id>/images. The bar chart sums hits per month and
 * the pie chart reads one month. A subscriber without rows, or a month that would lead out of the
 * directory, is refused.
 */
package belroria.chart;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;

import javax.imageio.ImageIO;

import junit.framework.TestCase;
import belroria.util.HMConnectionPool;

public class UsageReportTest extends TestCase {

	private Connection _conn;

	protected void setUp() throws Exception {
		_conn = HMConnectionPool.getConnection();
		// Deleting first keeps reruns from adding duplicate rows, so the monthly sums stay fixed.
		_conn.createStatement().executeUpdate("delete from SOLUTION_TEXTCODE_STATS where subscriber_id in ('t10rep', 't10none')");
		_conn.createStatement().executeUpdate("insert into SOLUTION_TEXTCODE_STATS values ('t10rep', 't10_alg', '2007-10-02', 3),"
				+ " ('t10rep', 't10_geo', '2007-10-30', 2), ('t10rep', 't10_alg', '2008-03-01', 1)");
	}

	protected void tearDown() throws Exception {
		_conn.close();
	}

	private static File image(String id, String name) {
		return new File("web/help/member/" + id + "/images/" + name);
	}

	public void testMonthlyBarAndPieWrittenUnderTheMemberDirectory() throws Exception {
		// The old image is removed so the width check reads the file this run wrote.
		image("t10rep", "usage_bar_monthly.png").delete();
		assertNull(UsageReport.generateBarChart_Monthly("t10rep", _conn));
		assertEquals(500, ImageIO.read(image("t10rep", "usage_bar_monthly.png")).getWidth());
		String map = new String(Files.readAllBytes(image("t10rep", "usage_bar_monthly_map.txt").toPath()), "UTF-8");
		// October sums 3 from 2007-10-02 and 2 from 2007-10-30 across two textcodes, giving 5. The
		// March 2008 row falls in another bar.
		assertTrue(map, map.contains("title=\"(Hits, Oct) = 5\""));
		assertTrue(map, map.contains("href=\"/usage/monthly_pie_chart.html?series=Hits&amp;value=Oct\""));

		image("t10rep", "usage_pie_month_oct.png").delete();
		assertNull(UsageReport.generatePieChart_Monthly("t10rep", "Oct", _conn));
		assertEquals(300, ImageIO.read(image("t10rep", "usage_pie_month_oct.png")).getHeight());
	}

	public void testNoUsageGivesTheNoDataImageAndBadMonthsAreRefused() throws Exception {
		try {
			UsageReport.generateBarChart_Monthly("t10none", _conn);
			fail("no usage must throw");
		} catch (NoUsageDataException e) {
			assertEquals("t10none", e.getMessage());
		}
		// Unlike the bar chart, the pie chart does not throw for no usage: it leaves the stock
		// no-data image in place, which is compared byte for byte.
		UsageReport.generatePieChart_Monthly("t10none", "Oct", _conn);
		assertTrue(Arrays.equals(Files.readAllBytes(new File("web/usage/no_usage_data_pie.png").toPath()),
				Files.readAllBytes(image("t10none", "usage_pie_month_oct.png").toPath())));
		try {
			UsageReport.generatePieChart_Monthly("t10rep", "/../../../x", _conn);
			fail("a month leading out of the member directory must be refused");
		} catch (NoUsageDataException e) {
			assertTrue(e.getMessage().startsWith("Invalid month"));
		}
	}
}
