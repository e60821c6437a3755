/*
 * Reads per-subscriber view counts from SOLUTION_TEXTCODE_STATS and textnames from BOOKINFO,
 * returning the counts as SolutionTextcodeStat rows. Both stat queries go through query(), which
 * binds the subscriber id and the begin and end days as yyyy-MM-dd strings. It binds a fourth
 * parameter only for a non-negative limit. Each call takes a connection from HMConnectionPool and
 * gives it back through SqlUtilities.releaseResources, even when the query throws.
 * getTextnamesForTextcodes takes the textcodes of such rows.
 */
package belroria.subscriber.stats;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads SOLUTION_TEXTCODE_STATS: solutions viewed per subscriber, textcode and day. */
public class SolutionTextcodeStatsDao {

	/** Views of one textcode (or of all, when textcode is null) from the day entryDate on. */
	public static class SolutionTextcodeStat {
		private String _entryDate;
		private String _textcode;
		private int _count;

		SolutionTextcodeStat(String entryDate, String textcode, int count) {
			_entryDate = entryDate;
			_textcode = textcode;
			_count = count;
		}

		/** yyyy-MM-dd */
		public String getEntryDate() {
			return _entryDate;
		}

		public String getTextcode() {
			return _textcode;
		}

		public int getCount() {
			return _count;
		}
	}

	/** One row per month between begin and end: the month's first day and its total views. */
	public List<SolutionTextcodeStat> getMonthlyStatsForSubscriber(String subId, Calendar begin, Calendar end) throws Exception {
		// The -1 limit makes query() bind only three parameters. BETWEEN includes both the begin
		// and the end day. The first column is each month's first day as text, and the textcode
		// column is always null.
		return query("select date_format(entry_date, '%Y-%m-01') as month, null, sum(count) from SOLUTION_TEXTCODE_STATS"
				+ " where subscriber_id = ? and entry_date between ? and ? group by month order by month", subId, begin, end, -1);
	}

	/** The limit textcodes most viewed between begin and end, most viewed first. */
	public List<SolutionTextcodeStat> getTopStatsByTextcodeForSubscriber(String subId, int limit, Calendar begin, Calendar end)
			throws Exception {
		// min(entry_date) gives each textcode's first day with views inside the range. Ties in
		// total are ordered by textcode ascending.
		return query("select min(entry_date), textcode, sum(count) as total from SOLUTION_TEXTCODE_STATS"
				+ " where subscriber_id = ? and entry_date between ? and ? group by textcode order by total desc, textcode limit ?",
				subId, begin, end, limit);
	}

	/** textcode to BOOKINFO.textname for the textcodes of stats that have a book. */
	public Map<String, String> getTextnamesForTextcodes(List<SolutionTextcodeStat> stats) throws Exception {
		Map<String, String> names = new HashMap<String, String>();
		// The fixed '' item keeps the IN list non-empty, so an empty stats list still gives valid
		// SQL and each textcode only adds ", ?". Two stats give in ('' , ?, ?).
		StringBuilder sql = new StringBuilder("select textcode, textname from BOOKINFO where textcode in ('' ");
		for (int i = 0; i < stats.size(); i++) {
			sql.append(", ?");
		}
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(sql.append(")").toString());
			for (int i = 0; i < stats.size(); i++) {
				// Placeholders are 1-based and follow the order of stats; a duplicate textcode
				// simply repeats in the list.
				ps.setString(i + 1, stats.get(i).getTextcode());
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// A textcode without a BOOKINFO row is absent from the map. Several rows for one
				// textcode keep the last textname read.
				names.put(rs.getString(1), rs.getString(2));
			}
			return names;
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}

	private List<SolutionTextcodeStat> query(String sql, String subId, Calendar begin, Calendar end, int limit) throws Exception {
		List<SolutionTextcodeStat> stats = new ArrayList<SolutionTextcodeStat>();
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
		// shared between threads. Only the day is bound, so any time of day in begin and end is
		// dropped.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, subId);
			ps.setString(2, format.format(begin.getTime()));
			ps.setString(3, format.format(end.getTime()));
			// The monthly SQL has no fourth placeholder, so its -1 must skip this bind. A limit of
			// 0 is still bound and returns no rows.
			if (limit >= 0) {
				ps.setInt(4, limit);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Columns are read by position, so each SQL must select date, textcode and count
				// in that order.
				stats.add(new SolutionTextcodeStat(rs.getString(1), rs.getString(2), rs.getInt(3)));
			}
			return stats;
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
}
