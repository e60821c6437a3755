/*
 * Builds per-member usage charts with JFreeChart and writes them as PNG files into the member's
 * images directory. Time buckets (DataPoint) come from the getDataPoints methods: a fixed monthly
 * window, or daily and weekly buckets covering the last 30 days. Each bucket is filled from a
 * UsageDataSet tied to the member id and the shared JDBC connection. The monthly bar chart also
 * writes an image map whose bars link to the monthly pie page with the bar's month label, and
 * generatePieChart_Monthly matches that label back to one monthly bucket and splits its hits by
 * textbook. Any file path built from caller input is checked with isInside so it stays under the
 * members directory.
 */
package belroria.chart;

import belroria.BelroRiaProperties;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.slf4j.LoggerFactory;

import sb.logger.SbLogger;
import sb.util.SbFile;

public class UsageReport {

    /**
     * Renders the per-textbook pie for one month label, such as the UK three-letter month name
     * sent by the bar chart's links. On a NoDataException it puts a placeholder image at the
     * target path instead, so the page still has an image to show.
     */
    public static String generatePieChart_Monthly(String id, String month, Connection conn)
            throws NoUsageDataException {
        LoggerFactory.getLogger(UsageReport.class).debug(
                "Generating pie chart for '" + id + "' month '" + month + "'");
        // Resolving the directory first also validates the id, because getMemberImageDir throws
        // IllegalArgumentException for ids that resolve outside the members directory.
        File memberImageDir = getMemberImageDir(id);
        File imageFile = new File(memberImageDir, "usage_pie_month_"
                + month.toLowerCase() + ".png");
        // The month becomes part of the file name, so a value containing path steps could land
        // outside the image directory; those values are rejected here.
        if (!isInside(memberImageDir, imageFile))
            throw new NoUsageDataException("Invalid month: " + month);
        try {
            if (id == null || id.length() == 0)
                throw new NoUsageDataException("Empty IDs are not valid");
            // Null is passed for the category dataset because only the filled monthly points are
            // needed here. A member with zero hits over the whole window throws
            // NoUsageDataException from this call.
            UsageDataSet uData = getSubscriberUsageDataSet(id, null, conn);
            DataPoint points[] = uData.getDataPoints();
            if (points == null || month == null)
                throw new NoDataException();
            DataPoint dataPoint = null;
            // The first point whose label equals the month, ignoring case, is used; for example,
            // "jul" and "JUL" both select the point labelled "Jul".
            for (int i = 0; i < points.length; i++) {
                if (points[i].label.equalsIgnoreCase(month)) {
                    dataPoint = points[i];
                    break;
                }
            }
            if (dataPoint == null)
                throw new NoDataException();
            DateFormat df = new SimpleDateFormat("d-MMM-yyyy");
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            int currMonth = cal.get(Calendar.MONTH);
            cal.setTime(dataPoint.end);
            int endMonth = cal.get(Calendar.MONTH);

            Date endDate = null;
            // Only the month field is compared. When the point is the running month, the title's
            // end date becomes yesterday rather than the month's last millisecond, because later
            // days have no usage yet.
            if (endMonth == currMonth) {
                cal.setTime(new Date());
                cal.add(Calendar.DAY_OF_YEAR, -1);
                endDate = cal.getTime();
            } else {
                endDate = dataPoint.end;
            }

            String title = "Usage for: " + df.format(dataPoint.start) + " to "
                    + df.format(endDate);
            List list = dataPoint.data;
            if (list.size() == 0)
                throw new NoDataException();
            // Hits are grouped by textbook title, so two rows with the same title and hit counts 3
            // and 4 become one slice worth 7. The slice keeps the textcode of the first row seen
            // for that title.
            Map distBooks = new HashMap();
            for (int i = 0, size = list.size(); i < size; i++) {
                UsageData usageData = (UsageData) list.get(i);
                DP dp = (DP) distBooks.get(usageData.title);
                if (dp == null) {
                    dp = new DP();
                    dp.title = usageData.title;
                    dp.key = usageData.getTextcode();
                    distBooks.put(usageData.title, dp);
                }
                dp.value += usageData.getHitCount();
            }
            DefaultPieDataset data = new DefaultPieDataset();
            Iterator iter = distBooks.keySet().iterator();
            while (iter.hasNext()) {
                DP dp = (DP) distBooks.get(iter.next());
                // The DP object itself is the pie key, so the slice label comes from its toString,
                // the title.
                data.setValue(dp, new Long(dp.value));
            }
            PiePlot plot = new PiePlot3D(data);
            plot.setInsets(new RectangleInsets(0, 5, 5, 5));
            plot.setToolTipGenerator(new StandardPieToolTipGenerator());
            JFreeChart chart = new JFreeChart(title,
                    JFreeChart.DEFAULT_TITLE_FONT, plot, true);
            // The subtitle uses the point's total count, not the sum of the slices, and drops the
            // plural "s" only when that count is exactly 1.
            chart.addSubtitle(new TextTitle("Total of " + dataPoint.count
                    + " solution" + (dataPoint.count != 1 ? "s" : "")
                    + " viewed"));
            chart.setBackgroundPaint(Color.white);
            ChartRenderingInfo info = new ChartRenderingInfo(
                    new StandardEntityCollection());
            // Overwrites any earlier image for the same member and month; 500 by 300 is the pixel
            // size.
            ChartUtilities.saveChartAsPNG(imageFile, chart, 500, 300, info);
        } catch (NoDataException nude) {
            try {
                String from = BelroRiaProperties.getInstance()
                        .getBelroRiaWebBase() + "/usage/no_usage_data_pie.png";
                // The canonical path of the target is used so the copy goes to the same file the
                // chart would have been written to.
                String to = imageFile.getCanonicalPath();
                SbFile.copyFile(from, to);
            } catch (Exception ex) {
                SbLogger.postMessage(ex);
            }
        } catch (Exception e) {
            System.out.println("Exception - " + e.toString());
            e.printStackTrace(System.out);
        }
        return null;
    }

    /**
     * Hit total of one textbook, shown as a slice of the pie chart
     */
    static class DP implements Comparable {
        /**
         * Textbook title; it is also the grouping key in the pie's map.
         */
        public String title;
        /**
         * Textcode taken from the first usage row of this title.
         */
        public String key;
        /**
         * Running sum of hit counts over every row with this title.
         */
        public long value;

        public int compareTo(Object o) {
            return 0;
        }

        /**
         * JFreeChart labels pie sections with the key's string form, so this is what appears
         * beside each slice.
         */
        public String toString() {
            return title;
        }
    }

    /**
     * Resolves the members directory from the web base and the configured static members
     * directory, then appends the id and an images subdirectory. Any missing directories on the
     * path are created so the charts can be saved.
     */
    private static File getMemberImageDir(String id) {
        BelroRiaProperties props = BelroRiaProperties.getInstance();
        File membersDir = new File(props.getBelroRiaWebBase(), props
                .getStaticMembersDir());
        File memberDir = new File(membersDir, id);
        // An id such as "../x" resolves to a sibling of the members directory and is rejected
        // before anything is created on disk.
        if (!isInside(membersDir, memberDir))
            throw new IllegalArgumentException("Invalid member id: " + id);
        File memberImageDir = new File(memberDir, "/images");
        memberImageDir.mkdirs();
        return memberImageDir;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * separator is appended to the base so that, for example, base /m does not accept /mx/file.
     * The base itself counts as inside. If either path cannot be resolved, the answer is false.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath)
                    || filePath.startsWith(basePath.endsWith(File.separator)
                            ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Bounds of the monthly window, parsed as yyyy-MM-dd in getDataPoints_Monthly.
     */
    static String __startDateString = "2007-7-1";
    static String __endDateString = "2008-6-30";

    /**
     * Builds one point per calendar month from the start string onward, while the month start is
     * still before the end date. The month that contains the end date is therefore the last point.
     * Labels are UK short month names, and weekNumber is set to 1 on every point.
     */
    private static DataPoint[] getDataPoints_Monthly() throws Exception {
        DataPoint dataPoints[] = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM", Locale.UK);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.UK);
            Date start = sdf2.parse(__startDateString);
            Date end = sdf2.parse(__endDateString);
            List list = new ArrayList();
            Calendar cal;
            for (; start.compareTo(end) < 0; start = cal.getTime()) {
                DataPoint dp = new DataPoint();
                dp.label = sdf1.format(start);
                dp.start = start;
                dp.weekNumber = 1;
                list.add(dp);
                cal = new GregorianCalendar();
                cal.setTime(start);
                cal.add(Calendar.MONTH, 1);
                // Each point ends one millisecond before the next month begins, so neighbouring
                // points never overlap; a point starting on the first of a month ends at
                // 23:59:59.999 on its last day.
                dp.end = new Date(cal.getTimeInMillis() - 1);
            }
            dataPoints = new DataPoint[list.size()];
            dataPoints = (DataPoint[]) list.toArray(dataPoints);
        } catch (Exception e) {
            throw e;
        }
        return dataPoints;
    }

    /**
     * Covers the 30 days before now. Starting 30 days back and stepping one day while the start is
     * before now gives 30 points, labelled by two-digit day of month. The last point ends one
     * millisecond before the current time.
     */
    private static DataPoint[] getDataPoints_Daily() throws Exception {
        DataPoint dataPoints[] = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd", Locale.UK);
            Date end = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(end);
            // The same Calendar instance is reused below. The loop update reads it after it has
            // been advanced, which is how each new start is produced.
            cal.add(Calendar.DAY_OF_YEAR, -30);
            Date start = cal.getTime();
            List list = new ArrayList();
            for (; start.compareTo(end) < 0; start = cal.getTime()) {
                DataPoint dp = new DataPoint();
                dp.label = sdf1.format(start);
                dp.start = start;
                list.add(dp);
                cal.setTime(start);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                dp.end = new Date(cal.getTimeInMillis() - 1);
            }
            dataPoints = new DataPoint[list.size()];
            dataPoints = (DataPoint[]) list.toArray(dataPoints);
        } catch (Exception e) {
            throw e;
        }
        return dataPoints;
    }

    /**
     * Starts 30 days back and steps a week while the start is before now, giving points at day
     * offsets 0, 7, 14, 21 and 28, so five points. The last one ends after the current time.
     * Labels combine the month, day and weekday name in the UK locale.
     */
    private static DataPoint[] getDataPoints_Weekly() throws Exception {
        DataPoint dataPoints[] = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM-dd, EEE",
                    Locale.UK);
            Date end = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(end);
            cal.add(Calendar.DAY_OF_YEAR, -30);
            Date start = cal.getTime();
            List list = new ArrayList();
            for (; start.compareTo(end) < 0; start = cal.getTime()) {
                DataPoint dp = new DataPoint();
                dp.label = sdf1.format(start);
                dp.start = start;
                list.add(dp);
                cal.setTime(start);
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                dp.end = new Date(cal.getTimeInMillis() - 1);
            }
            dataPoints = new DataPoint[list.size()];
            dataPoints = (DataPoint[]) list.toArray(dataPoints);
        } catch (Exception e) {
            throw e;
        }
        return dataPoints;
    }

    /**
     * Draws a 3D bar per month from the monthly window, saves it as usage_bar_monthly.png, and
     * writes the matching HTML image map to usage_bar_monthly_map.txt in the same directory.
     * NoUsageDataException from the data lookup is passed on to the caller; other errors are only
     * logged.
     */
    public static String generateBarChart_Monthly(String id, Connection conn)
            throws NoUsageDataException {
        LoggerFactory.getLogger(UsageReport.class).debug(
                "Generating bar chart for '" + id + "'");
        String filename = null;
        File memberImageDir = getMemberImageDir(id);
        File imageFile = new File(memberImageDir, "usage_bar_monthly.png");
        try {
            if (id == null || id.length() == 0)
                throw new NoDataException();
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            // Passing the dataset makes the lookup add one "Hits" value per month label while it
            // fills the points.
            UsageDataSet whDataSet = getSubscriberUsageDataSet(id, dataset,
                    conn);
            DataPoint points[] = whDataSet.getDataPoints();
            DateFormat df = new SimpleDateFormat("d-MMM-yyyy");
            Calendar rightNow = new GregorianCalendar();
            // The calendar is lenient, so hour -24 rolls back to midnight at the start of the
            // previous day; "today" in the title is therefore yesterday's date.
            rightNow.set(Calendar.HOUR_OF_DAY, -24);
            String today = df.format(rightNow.getTime());
            // The axis title spans from the first point's start to the last point's end, so points
            // must not be empty here.
            String rangeTitle = df.format(points[0].start) + " to "
                    + df.format(points[points.length - 1].end);
            String title = "Usage Bar Chart Through " + today;
            String subtitle = "(Click a bar to see per-textbook usage for that month)";
            CategoryAxis categoryAxis = new CategoryAxis(rangeTitle);
            ValueAxis valueAxis = new NumberAxis("solution viewed");
            BarRenderer renderer = new BarRenderer3D();
            // Each bar links to the pie page with the series key as "series" and the bar's month
            // label as "value"; that label is what generatePieChart_Monthly later matches.
            renderer
                    .setItemURLGenerator(new StandardCategoryURLGenerator(
                            "/usage/monthly_pie_chart.html", "series", "value"));
            renderer.setToolTipGenerator(new StandardCategoryToolTipGenerator());
            Plot plot = new CategoryPlot(dataset, categoryAxis, valueAxis,
                    renderer);
            JFreeChart chart = new JFreeChart(title,
                    JFreeChart.DEFAULT_TITLE_FONT, plot, false);
            chart.addSubtitle(new TextTitle(subtitle));
            chart.setBackgroundPaint(Color.white);
            ChartRenderingInfo info = new ChartRenderingInfo(
                    new StandardEntityCollection());
            ChartUtilities.saveChartAsPNG(imageFile, chart, 500, 300, info);
            // The map is built from the entities recorded in info during the save above, so this
            // must come after saveChartAsPNG. It references the image by file name only.
            String mapInfo = ChartUtilities.getImageMap(imageFile.getName(),
                    info);
            SbFile sbfile = new SbFile(new File(memberImageDir,
                    "usage_bar_monthly_map.txt"));
            sbfile.setFileContents(mapInfo);
            sbfile.writeFileOut();
        } catch (NoUsageDataException nude) {
            throw nude;
        } catch (Exception e) {
            LoggerFactory.getLogger(UsageReport.class).info(
                    "Error creating bar chart", e);
        }
        return filename;
    }

    /**
     * Get subscriber usage data set
     * 
     * @param subId
     * @param dataset
     * @param conn
     * @return
     * @throws Exception
     */
    public static UsageDataSet getSubscriberUsageDataSet(String subId,
            DefaultCategoryDataset dataset, Connection conn) throws Exception {

        // Two data sets are made for the same subscriber. The queries run through whDataSet, and
        // the points they fill are then attached to userDataSet, which is what the caller gets.
        UsageDataSet userDataSet = new UsageDataSet(subId, conn);
        UsageDataSet whDataSet = new UsageDataSet(subId, conn);
        DataPoint[] points = getDataPoints_Monthly();

        int totalViewedByThisSubscriber = 0;
        for (int i = 0; i < points.length; i++) {
            DataPoint dp = points[i];
            // The point's count is read only after this call; the pie chart also reads the point's
            // data list.
            whDataSet.getDataByRange(dp);
            if (dataset != null)
                dataset.addValue(new Long(dp.count), "Hits", dp.label);
            totalViewedByThisSubscriber += dp.count;
        }

        // The check covers the whole monthly window, so a member with hits in any month passes
        // even if the requested month is empty.
        if (totalViewedByThisSubscriber == 0)
            throw new NoUsageDataException(subId);

        userDataSet.setDataPoints(points);
        return userDataSet;
    }

    /**
     * Collects daily counts for the last 30 days and builds a plain bar chart whose bars link to
     * viewChart.html. A member with no hits in that range gets NoUsageDataException.
     */
    public static String generateBarChart_Daily(String id, Connection conn)
            throws NoUsageDataException {
        String filename = null;
        try {
            UsageDataSet whDataSet = new UsageDataSet(id, conn);
            DataPoint points[] = getDataPoints_Daily();
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            int totalViewedByThisSubscriber = 0;
            for (int i = 0; i < points.length; i++) {
                DataPoint dp = points[i];
                whDataSet.getDataByRange(dp);
                dataset.addValue(new Long(dp.count), "Hits", dp.label);
                totalViewedByThisSubscriber += dp.count;
            }
            if (totalViewedByThisSubscriber == 0)
                throw new NoUsageDataException(id);
            DateFormat df = new SimpleDateFormat("d-MMM-yyyy");
            String rangeTitle = df.format(points[0].start) + " to "
                    + df.format(points[points.length - 1].end);
            String title = "Belroria Daily Usage Report";
            CategoryAxis categoryAxis = new CategoryAxis(rangeTitle);
            ValueAxis valueAxis = new NumberAxis("solution viewed");
            BarRenderer renderer = new BarRenderer();
            renderer.setItemURLGenerator(new StandardCategoryURLGenerator(
                    "viewChart.html?method=view", "series", "value"));
            renderer.setToolTipGenerator(new StandardCategoryToolTipGenerator());
            Plot plot = new CategoryPlot(dataset, categoryAxis, valueAxis,
                    renderer);
            JFreeChart chart = new JFreeChart(title,
                    JFreeChart.DEFAULT_TITLE_FONT, plot, false);
            chart.setBackgroundPaint(Color.white);
            ChartRenderingInfo info = new ChartRenderingInfo(
                    new StandardEntityCollection());
        } catch (NoUsageDataException nude) {
            throw nude;
        } catch (Exception e) {
            System.out.println("Exception - " + e.toString());
            e.printStackTrace(System.out);
            // On other failures the return value names a generic error image instead of a chart.
            filename = "public_error_500x300.png";
        }
        return filename;
    }

    /**
     * Same flow as the daily chart, but over the five weekly points and with a weekly title.
     */
    public static String generateBarChart_Weekly(String id, Connection conn)
            throws NoUsageDataException {
        String filename = null;
        try {
            UsageDataSet whDataSet = new UsageDataSet(id, conn);
            DataPoint points[] = getDataPoints_Weekly();
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            int totalViewedByThisSubscriber = 0;
            for (int i = 0; i < points.length; i++) {
                DataPoint dp = points[i];
                whDataSet.getDataByRange(dp);
                dataset.addValue(new Long(dp.count), "Hits", dp.label);
                totalViewedByThisSubscriber += dp.count;
            }
            if (totalViewedByThisSubscriber == 0)
                throw new NoUsageDataException(id);
            DateFormat df = new SimpleDateFormat("d-MMM-yyyy");
            String rangeTitle = df.format(points[0].start) + " to "
                    + df.format(points[points.length - 1].end);
            String title = "Belroria Weekly Usage Report";
            CategoryAxis categoryAxis = new CategoryAxis(rangeTitle);
            ValueAxis valueAxis = new NumberAxis("solution viewed");
            BarRenderer renderer = new BarRenderer();
            renderer.setItemURLGenerator(new StandardCategoryURLGenerator(
                    "viewChart.html?method=view", "series", "value"));
            renderer.setToolTipGenerator(new StandardCategoryToolTipGenerator());
            Plot plot = new CategoryPlot(dataset, categoryAxis, valueAxis,
                    renderer);
            JFreeChart chart = new JFreeChart(title,
                    JFreeChart.DEFAULT_TITLE_FONT, plot, false);
            chart.setBackgroundPaint(Color.white);
            ChartRenderingInfo info = new ChartRenderingInfo(
                    new StandardEntityCollection());
        } catch (NoUsageDataException nude) {
            throw nude;
        } catch (Exception e) {
            System.out.println("Exception - " + e.toString());
            e.printStackTrace(System.out);
            // Failures other than the no-usage case return the generic error image name.
            filename = "public_error_500x300.png";
        }
        return filename;
    }

    public static void main(String[] as) {
    }
}
