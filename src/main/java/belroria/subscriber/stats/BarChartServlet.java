/*
 * Serves a clickable usage bar chart in two requests that share the HTTP session. A "map" request
 * loads a subscriber's monthly stats from the DAO and renders a PNG into the session attribute
 * "chart-image". When there are no stats it copies a placeholder file there instead. It then
 * answers with an HTML image map. A later "img" request streams those bytes as image/png and
 * removes the attribute, so "map" must come before "img". Each bar links to the monthly pie chart
 * page, passing its "MMM yyyy" label as the value parameter.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;
import belroria.subscriber.stats.SolutionTextcodeStatsDao.SolutionTextcodeStat;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.DefaultCategoryDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarChartServlet extends HttpServlet {

	
	private static final long serialVersionUID = -4591844584917146185L;
	private static Logger logger = LoggerFactory.getLogger(BarChartServlet.class);
	
	
	
	/**
	 * A missing or unknown type gives an empty response. Every failure, such as a missing
	 * placeholder file or a DAO error, is only logged, so the client gets whatever was written
	 * before the error.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		try {	
			String subscriberId = req.getParameter("subId");
			String type = req.getParameter("type");
			
			// getSession creates a session if none exists; the hand-off of image bytes between the
			// two requests depends on it.
			HttpSession sess = req.getSession();
			
			// returns the PNG stored in the session by a previous "map" request
			if ("img".equals(type)) {
				handleImg(resp, sess);
			} 
			
			// renders the chart into the session and returns its image map
			if ("map".equals(type)) {
				handleMap(resp, subscriberId, sess);
			}
		} catch (Throwable e) {
			logger.error("Could not generate bar chart", e);
		}
	}



	/**
	 * Opens the response as text/html before the stats are checked, so both branches write their
	 * answer to the same stream.
	 */
	private void handleMap(HttpServletResponse resp, String subscriberId,
			HttpSession sess) throws Exception, IOException {
		SolutionTextcodeStatsDao dao = new SolutionTextcodeStatsDao();

		// The range starts on the first of a fixed month (Calendar months are zero-based, so 6 is
		// July) and keeps the current time of day; it ends now.
		Calendar beginCal = new GregorianCalendar();
		beginCal.set(Calendar.MONTH,6);
		beginCal.set(Calendar.DATE,1);
		beginCal.set(Calendar.YEAR,2008);
		Calendar endCal = new GregorianCalendar();
		
		List<SolutionTextcodeStat> stats = dao.getMonthlyStatsForSubscriber(subscriberId, beginCal, endCal);
		
		ServletOutputStream out = null;
		resp.setContentType("text/html");
		out =resp.getOutputStream();
		
		// With no stats, a single space is the whole HTML answer, so there are no map areas and
		// the placeholder image is not clickable.
		if (stats.size() <= 0) {
			// display message: no data
			String webBase = BelroRiaProperties.getInstance().getBelroRiaWebBase();
			InputStream is = new FileInputStream(webBase + "/usage/no_usage_data_bar.png");
			
			/*
			 * create in-memory byte stream and write image bits there;
			 * a later "img" request retrieves the image from the session
			 */
			ByteArrayOutputStream imgOut = new ByteArrayOutputStream(10000);
			try {
				int len = 0;
				byte[] b = new byte[1000];
				// read returns -1 at end of stream, and the > 0 test stops on that as well.
				while ((len = is.read(b)) > 0) {
					imgOut.write(b,0,len);
				}
			} finally {
				is.close();
			}
			sess.setAttribute("chart-image", imgOut);
			out.print(" ");
		} else {
			DefaultCategoryDataset cds = convertStatsToDataset(stats, beginCal, endCal);
		
			JFreeChart chart = createChart(cds);
			
			// The entity collection records each bar's area, tool tip and URL while the chart is
			// drawn; getImageMap needs it to build the area tags.
			ChartRenderingInfo info = new ChartRenderingInfo
			(new StandardEntityCollection());
			
			OutputStream imgOut = new ByteArrayOutputStream(100000);
			ChartUtilities.writeChartAsPNG(imgOut, chart, 500, 300, info);
			
			/*
			 * keep the in-memory image bytes in the session;
			 * a later "img" request retrieves the image from there
			 */
			sess.setAttribute("chart-image", imgOut);
			// "image-map" becomes the name of the generated map element, and each area carries the
			// URL and tool tip of its bar.
			String mapInfo = ChartUtilities.getImageMap("image-map", info);
			out.print(mapInfo);
		}
		out.flush();
		out.close();
	}
	

	/**
	 * Without a prior "map" request the attribute is null and the body is an empty image/png.
	 * Removing the attribute lets each rendered image be fetched only once; a repeated "img"
	 * request gets an empty body.
	 */
	private void handleImg(HttpServletResponse resp, HttpSession sess) throws IOException {
		/*
		 * retrieve the in-memory byte array stream of the image from the session
		 */
		resp.setContentType("image/png");
		ServletOutputStream out = resp.getOutputStream();
		
		ByteArrayOutputStream os = (ByteArrayOutputStream) sess.getAttribute("chart-image");
		if (os != null) {
			os.writeTo(out);
		}
		sess.removeAttribute("chart-image");
		
		out.flush();
		out.close();
	}
	private JFreeChart createChart(DefaultCategoryDataset cds) {
		// create a chart...
		DateFormat df = new SimpleDateFormat("d-MMM-yyyy");
		Calendar rightNow = new GregorianCalendar();
		// Setting the hour to -24 relies on lenient Calendar normalization, which moves to
		// midnight of the previous day. A call on the 10th therefore titles the chart with the
		// 9th.
		rightNow.set(Calendar.HOUR_OF_DAY,-24);
		String yesterday = df.format(rightNow.getTime());

		String title = "Usage Bar Chart Through " + yesterday;
		String subtitle = "(Click a bar to see per-textbook usage for that month)";

		CategoryAxis categoryAxis = new CategoryAxis("Click Any Bar for Textbook Usage");
		ValueAxis valueAxis = new NumberAxis("# solutions viewed");
		
		BarRenderer renderer = new BarRenderer3D();

		// Each bar's URL is the prefix plus ?series=hits&value=<encoded category label>, for
		// example value=Mar 2009 encoded. The pie chart servlet reads that value to pick the
		// month.
		StandardCategoryURLGenerator gen = 
				new StandardCategoryURLGenerator("/usage/monthly-usage-pie-chart.html", "series", "value");
		
		renderer.setBaseItemURLGenerator(gen);
		// "hits" is the dataset's only series, so series 0 covers every bar.
		renderer.setSeriesItemURLGenerator(0, gen);
		
		renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		
		Plot plot = new CategoryPlot(cds, categoryAxis, valueAxis, renderer);
		
		// The legend is turned off because the chart has one series.
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.addSubtitle(new TextTitle(subtitle));
		chart.setBackgroundPaint(Color.white);

		return chart;
	}

	
	/**
	 * Entry dates must be yyyy-MM-dd, or parse throws and the chart is abandoned. Each stat is
	 * relabelled by month, so 2009-03-01 becomes "Mar 2009", and addValue replaces the zero placed
	 * there earlier. If two stats fall in the same month, the later one wins.
	 */
	private DefaultCategoryDataset convertStatsToDataset(List<SolutionTextcodeStat> list, Calendar beginCal, Calendar endCal) throws Exception {
		DefaultCategoryDataset ds = new DefaultCategoryDataset();
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM yyyy", Locale.US);

		// Pre-filling first fixes the column order by month and keeps months without usage as
		// zero-height bars.
		initStatsDataset(beginCal, endCal, ds, sdf1);
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (SolutionTextcodeStat stat :list) {
			String label = sdf1.format(sdf2.parse(stat.getEntryDate()));
			ds.addValue(stat.getCount(),"hits",label);
		}
		return ds;
	}

	private void initStatsDataset(Calendar beginCal, Calendar endCal,
			DefaultCategoryDataset ds, SimpleDateFormat sdf1) {
		// Cloning leaves the caller's calendar unchanged.
		Calendar begMonthCal = (Calendar)beginCal.clone();
		Date currentDate = begMonthCal.getTime();
		Date endDate = endCal.getTime();
		// The loop ends once the stepped month start passes endCal, so the month that contains
		// endCal is included. For example, the 1st of the current month is not after now.
		while(!currentDate.after(endDate)) {
			ds.addValue(0, "hits", sdf1.format(currentDate));

			// Months are stepped by hand: after December (11) the month wraps to 0 and the year is
			// incremented. The day of month is kept from beginCal.
			int month = begMonthCal.get(Calendar.MONTH)+1;
			if (month > 11) {
				month = 0;
				begMonthCal.set(Calendar.YEAR, begMonthCal.get(Calendar.YEAR)+1);
			}
			begMonthCal.set(Calendar.MONTH,month);
			
			currentDate = begMonthCal.getTime();
		}
	}
}
