/*
 * Sums one subscriber's solution views per textbook over a DataPoint's date range and stores the
 * result in that DataPoint, using a connection the caller owns and releases. The data points array
 * is only held for callers.
 */
package belroria.chart;

import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** The solution views of one subscriber, read from SOLUTION_TEXTCODE_STATS by date range. */
public class UsageDataSet {
	private String _subId;
	private Connection _conn;
	private DataPoint[] _dataPoints;

	public UsageDataSet(String subId, Connection conn) {
		_subId = subId;
		_conn = conn;
	}

	/** Sets dp.count and dp.data (one UsageData per textbook) from the views between dp.start and dp.end. */
	public void getDataByRange(DataPoint dp) throws Exception {
		// The left join keeps textcodes missing from BOOKINFO; their null name falls back to the
		// textcode.
		String sql = "select s.textcode, b.textname, sum(s.count) from SOLUTION_TEXTCODE_STATS s"
				+ " left join BOOKINFO b on b.textcode = s.textcode"
				+ " where s.subscriber_id = ? and s.entry_date between ? and ? group by s.textcode, b.textname";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = _conn.prepareStatement(sql);
			ps.setString(1, _subId);
			// Both ends go in as SQL dates, and BETWEEN includes both.
			ps.setDate(2, new java.sql.Date(dp.start.getTime()));
			ps.setDate(3, new java.sql.Date(dp.end.getTime()));
			rs = ps.executeQuery();
			List data = new ArrayList();
			// For example books with 3 and 5 views give a count of 8; no rows give an empty list
			// and 0.
			int count = 0;
			while (rs.next()) {
				String title = rs.getString(2) != null ? rs.getString(2) : rs.getString(1);
				data.add(new UsageData(rs.getString(1), title, rs.getInt(3)));
				count += rs.getInt(3);
			}
			dp.data = data;
			dp.count = count;
		} finally {
			SqlUtilities.releaseResources(rs, ps, null);
		}
	}

	public DataPoint[] getDataPoints() {
		return _dataPoints;
	}

	public void setDataPoints(DataPoint[] dataPoints) {
		_dataPoints = dataPoints;
	}
}
