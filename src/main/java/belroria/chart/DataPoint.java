package belroria.chart;

import java.util.Date;
import java.util.List;

/** One bar of a usage chart: the solution views of a subscriber between start and end. */
public class DataPoint {
	public String label;
	public Date start;
	public Date end;
	public int weekNumber;
	public int count;
	/**
	 * Raw list of UsageData, one per textbook, set by UsageDataSet.
	 */
	public List data;
}
