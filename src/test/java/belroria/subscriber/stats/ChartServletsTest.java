/*
 * Tests the bar and pie chart servlets against view counts seeded for one subscriber. views writes
 * the rows, and get drives a servlet's doGet through dynamic proxies. The proxies read parameters
 * from a parsed query and keep session attributes in a map the caller owns, and whatever the
 * servlet writes to its output stream comes back as bytes. The bar test asks for the image map
 * first and then the image. The img request carries no subId and reuses the session map of the map
 * request, so that order is needed. Pie charts are compared with the stored no-data image and with
 * each other.
 */
package belroria.subscriber.stats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import junit.framework.TestCase;
import belroria.util.HMConnectionPool;

public class ChartServletsTest extends TestCase {

	/** replaces the views of subId by rows "textcode,yyyy-MM-dd,count"; names the t10 test books */
	static void views(String subId, String... rows) throws Exception {
		Connection conn = HMConnectionPool.getConnection();
		try {
			// Deleting first makes each run start from only the given rows, so totals such as 11
			// for Jul 2008 do not grow across runs; replace keeps a single t10_alg BOOKINFO row
			// whether or not one already exists.
			conn.createStatement().executeUpdate("delete from SOLUTION_TEXTCODE_STATS where subscriber_id = '" + subId + "'");
			conn.createStatement().executeUpdate("replace into BOOKINFO (textcode, textname) values ('t10_alg', 'Test Algebra')");
			for (String row : rows) {
				// Each row is "textcode,date,count" and the count goes in unquoted, so
				// "t10_alg,2008-07-03,4" inserts ('t10sub', 't10_alg', '2008-07-03', 4); with no
				// column list the table's columns must be in that order.
				String[] f = row.split(",");
				conn.createStatement().executeUpdate("insert into SOLUTION_TEXTCODE_STATS values ('" + subId + "', '" + f[0]
						+ "', '" + f[1] + "', " + f[2] + ")");
			}
		} finally {
			// Closing in finally releases the connection even when a statement fails.
			conn.close();
		}
	}

	/** runs doGet with the parameters "name=value&..." in session; returns the body */
	private byte[] get(HttpServlet servlet, String query, final Map<String, Object> session) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			// The -1 limit keeps a trailing empty value, so "value=" maps to "" rather than
			// failing at index 1; a pair with no "=" still throws.
			params.put(pair.split("=", -1)[0], pair.split("=", -1)[1]);
		}
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// One handler serves the request, response and session proxies and dispatches on the
		// method name only, so getAttribute answers the same on any of them; every unmatched
		// method returns null.
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				String name = m.getName();
				if (name.equals("getParameter")) return params.get(args[0]);
				// Each getSession builds a new proxy, but all of them share the caller's session
				// map, so attributes carry from one get call to the next.
				if (name.equals("getSession")) return proxy(HttpSession.class, this);
				if (name.equals("getAttribute")) return session.get(args[0]);
				if (name.equals("setAttribute")) session.put((String) args[0], args[1]);
				if (name.equals("removeAttribute")) session.remove(args[0]);
				// Every getOutputStream call returns a fresh stream, but all of them write into
				// the same body buffer.
				if (name.equals("getOutputStream")) return new ServletOutputStream() {
					public void write(int b) {
						body.write(b);
					}
				};
				return null;
			}
		};
		HttpServletRequest req = proxy(HttpServletRequest.class, handler);
		HttpServletResponse resp = proxy(HttpServletResponse.class, handler);
		// Only two servlet types are handled; anything that is not a BarChartServlet is cast to
		// PieChartServlet.
		if (servlet instanceof BarChartServlet) ((BarChartServlet) servlet).doGet(req, resp);
		else ((PieChartServlet) servlet).doGet(req, resp);
		return body.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}

	/**
	 * Only the decoded size is checked; ImageIO.read returns null for bytes it cannot decode, and
	 * then getWidth throws.
	 */
	private static void assertPng500x300(byte[] png) throws Exception {
		java.awt.image.BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(png));
		assertEquals(500, image.getWidth());
		assertEquals(300, image.getHeight());
	}

	public void testBarMapThenImageAndPieOfAMonth() throws Exception {
		// Jul 2008 sums the two t10_alg rows (4 + 2) and the t10_geo row (5) to 11 hits; Feb 2009
		// and Jul 2010 hold one row each, 1 and 3.
		views("t10sub", "t10_alg,2008-07-03,4", "t10_alg,2008-07-20,2", "t10_geo,2008-07-09,5", "t10_alg,2009-02-01,1", "t10_alg,2010-07-05,3");
		Map<String, Object> session = new HashMap<String, Object>();
		String map = new String(get(new BarChartServlet(), "type=map&subId=t10sub", session), "UTF-8");
		assertTrue(map, map.startsWith("<map id=\"image-map\" name=\"image-map\">"));
		assertTrue(map, map.contains("title=\"(hits, Jul 2008) = 11\""));
		// Each bar links to the pie page for its month, with the space in "Jul 2008" written as
		// "+" and the ampersand escaped for HTML.
		assertTrue(map, map.contains("href=\"/usage/monthly-usage-pie-chart.html?series=hits&amp;value=Jul+2008\""));
		assertTrue(map, map.contains("title=\"(hits, Feb 2009) = 1\"") && map.contains("title=\"(hits, Jul 2010) = 3\""));
		byte[] bar = get(new BarChartServlet(), "type=img", session);
		assertPng500x300(bar);
		// After the image is written the shared session map must hold nothing.
		assertTrue(session.isEmpty());

		// "jul" is lower case with no year, yet it must give a chart different from the no-data
		// pie, and "Jul 2010" must give yet another one.
		byte[] pie = get(new PieChartServlet(), "value=jul&subId=t10sub", session);
		assertPng500x300(pie);
		assertFalse(Arrays.equals(Files.readAllBytes(new File("web/usage/no_usage_data_pie.png").toPath()), pie));
		byte[] pie2010 = get(new PieChartServlet(), "value=Jul 2010&subId=t10sub", session);
		assertPng500x300(pie2010);
		assertFalse(Arrays.equals(pie, pie2010));
	}

	public void testNoViewsGiveTheNoDataImages() throws Exception {
		views("t10none");
		Map<String, Object> session = new HashMap<String, Object>();
		// With no rows the map body is one space, and both images equal the stored no-data files
		// under web/usage byte for byte.
		assertEquals(" ", new String(get(new BarChartServlet(), "type=map&subId=t10none", session), "UTF-8"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("web/usage/no_usage_data_bar.png").toPath()),
				get(new BarChartServlet(), "type=img", session)));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("web/usage/no_usage_data_pie.png").toPath()),
				get(new PieChartServlet(), "value=Jul&subId=t10none", session)));
	}
}
