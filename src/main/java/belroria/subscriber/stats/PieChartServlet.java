/*
 * Renders a PNG pie chart of one subscriber's most used textbooks for a single month and writes it
 * straight to the response; it is the target of the bar chart's links. doGet turns the value
 * parameter into a month and year and asks the DAO for up to TOP_USAGE_LIMIT stats. It then maps
 * textcodes to textbook names and draws the chart. When nothing is found, it copies a placeholder
 * PNG instead.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;
import belroria.subscriber.stats.SolutionTextcodeStatsDao.SolutionTextcodeStat;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PieChartServlet extends HttpServlet {

	private static final long serialVersionUID = 8581120889947199924L;
	private static Logger logger = LoggerFactory.getLogger(PieChartServlet.class);
	private static final int TOP_USAGE_LIMIT = 10;
	/**
	 * Maps an uppercase three-letter month prefix to Calendar's zero-based month index.
	 */
	private static final Map<String, Integer> monthMap = new HashMap<String, Integer>(12);
	
	/**
	 * Supplies the year only when value is a bare three-letter month with no year.
	 */
	private static final Map<String, Integer> yearMap;


	static {
		
		monthMap.put("JAN", 0);
		monthMap.put("FEB", 1);
		monthMap.put("MAR", 2);
		monthMap.put("APR", 3);
		monthMap.put("MAY", 4);
		monthMap.put("JUN", 5);
		monthMap.put("JUL", 6);
		monthMap.put("AUG", 7);
		monthMap.put("SEP", 8);
		monthMap.put("OCT", 9);
		monthMap.put("NOV", 10);
		monthMap.put("DEC", 11);
		
		yearMap = new HashMap<String, Integer>(12);
		yearMap.put("JAN", 2009);
		yearMap.put("FEB", 2009);
		yearMap.put("MAR", 2009);
		yearMap.put("APR", 2009);
		yearMap.put("MAY", 2009);
		yearMap.put("JUN", 2009);
		yearMap.put("JUL", 2008);
		yearMap.put("AUG", 2008);
		yearMap.put("SEP", 2008);
		yearMap.put("OCT", 2008);
		yearMap.put("NOV", 2008);
		yearMap.put("DEC", 2008);
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		try {
			// value is a month name, optionally followed by one separator and a year. For example,
			// "Mar 2009" becomes "MAR 2009", giving month 2, and substring(4) gives 2009. A
			// missing value or unknown month throws, and the error is only logged.
			String monthStr = req.getParameter("value").toUpperCase();
			int month = monthMap.get(monthStr.substring(0, 3));
			int year  = monthStr.length() > 3 ? Integer.parseInt(monthStr.substring(4)) : yearMap.get(monthStr);
			String subscriberId = req.getParameter("subId");
			
			ServletOutputStream out = null;

			SolutionTextcodeStatsDao dao = new SolutionTextcodeStatsDao();

			Calendar beginCal = new GregorianCalendar();
			beginCal.set(Calendar.MONTH,month);
			beginCal.set(Calendar.DATE,1);
			beginCal.set(Calendar.YEAR,year);
			// Setting month+1 and day 1, then stepping back one day, yields the last day of the
			// month. For December, month 12 is normalized to January of the following year before
			// the step back.
			Calendar endCal = new GregorianCalendar();
			endCal.set(Calendar.MONTH,month+1);
			endCal.set(Calendar.DATE,1);
			endCal.add(Calendar.DATE, -1);
			endCal.set(Calendar.YEAR,year);
			List<SolutionTextcodeStat> stats = dao.getTopStatsByTextcodeForSubscriber(subscriberId, TOP_USAGE_LIMIT, beginCal, endCal);
			
			out =resp.getOutputStream();
			// The placeholder file is streamed directly into the response, not through the
			// session.
			if (stats.size() <= 0) {
				// display message: no data
				String webBase = BelroRiaProperties.getInstance().getBelroRiaWebBase();
				InputStream is = new FileInputStream(webBase + "/usage/no_usage_data_pie.png");
				try {
					int len = 0;
					byte[] b = new byte[1000];
					while ((len = is.read(b)) > 0) {
						out.write(b,0,len);
					}
				} finally {
					is.close();
				}
			} else {
				Map<String, String> textnameMap = dao.getTextnamesForTextcodes(stats);
				DefaultPieDataset pds = convertStatsToPieDataset(stats, textnameMap);
				
				// Sums only the stats the DAO returned, so the subtitle total matches the slices
				// shown.
				Integer total = totalSolutionsViewed(stats);
				
				JFreeChart chart = createPieChart(pds, beginCal, total);
				// No rendering info is passed because this chart has no image map.
				ChartUtilities.writeChartAsPNG(out, chart, 500, 300, null);
			}
			out.flush();			
			out.close();
		} catch (Throwable e) {
			logger.error("Could not generate pie chart", e);
		}
	}

	
	
	/**
	 * The title is cal's month formatted as "MMM yyyy" in the default locale. The legend is on so
	 * that each slice is named.
	 */
	private JFreeChart createPieChart(DefaultPieDataset pds, Calendar cal, Integer total) {
		
		    PiePlot plot = new PiePlot3D(pds);
		    plot.setInsets(new RectangleInsets(0.0, 5.0, 5.0, 5.0));
		    plot.setToolTipGenerator(new StandardPieToolTipGenerator());
		    
		    SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
		    JFreeChart chart = new JFreeChart(df.format(cal.getTime()),
		            JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		    chart.addSubtitle(new TextTitle("Total of " + total + " solution(s) viewed"));
		    chart.setBackgroundPaint(Color.white);
		    
		    return chart;
	}



	/**
	 * Slice keys use the textbook name when one is known, otherwise the textcode. getValue throws
	 * UnknownKeyException for a new key, which is the usual case and keeps the key unchanged. Only
	 * a key already present goes to adjustKey, so two textcodes sharing the name "Algebra" become
	 * "Algebra" and "Algebra.".
	 */
	private DefaultPieDataset convertStatsToPieDataset(List<SolutionTextcodeStat> list, Map<String, String> textnameMap) throws Exception {
		DefaultPieDataset ds = new DefaultPieDataset();
		
		for (SolutionTextcodeStat stat : list) {
			String textcode = stat.getTextcode();
			Long value = new Long(stat.getCount());

			String key = (textnameMap.get(textcode) != null)?textnameMap.get(textcode): textcode;
			
			try {
				if (ds.getValue(key) != null) {
					key = adjustKey(key, ds);
				}
			} catch (UnknownKeyException e) {
				/* IGNORE */
			}
			
			ds.setValue(key, value);
		}		
		return ds;
	}
	
	private Integer totalSolutionsViewed(List<SolutionTextcodeStat> list) {
		Integer total = new Integer(0);
		for (SolutionTextcodeStat stat : list) {
			total = total + stat.getCount();
		}
		return total;
	}
	/**
	 * Appends dots until the candidate key is absent. Every stored value is a non-null Long, so
	 * the loop ends through UnknownKeyException, which is why that exception is swallowed here.
	 */
	private String adjustKey(String key, DefaultPieDataset ds) {
		StringBuilder sb = new StringBuilder(key);
		
		try {
			while (ds.getValue(sb.toString()) != null) {
				sb.append(".");
			}		
		} catch (UnknownKeyException e) {
			/* IGNORE */
		}
		
		return sb.toString();
	}
}
