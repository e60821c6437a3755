/*
 * Lazily created singleton answering two lookups on the SOLUTIONS table, both through queryString,
 * which binds one string parameter and returns the first column of the first row, or null when
 * there is none. The best-page answer is cached per book title in _pages, under the instance lock,
 * until flushCache empties it; solution XML is read fresh on each call.
 */
package belroria.solution;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/** Looks up the SOLUTIONS table: a solution's XML, a book's page with the most solutions. */
public class SolutionIndexManager {

	static SolutionIndexManager __instance;

	public static synchronized SolutionIndexManager getInstance() {
		if (__instance == null)
			__instance = new SolutionIndexManager();
		return __instance;
	}

	Map<String, Integer> _pages = new HashMap<String, Integer>();

	public synchronized void flushCache() {
		_pages.clear();
	}

	public String getSolutionXML(String guid) throws BelroRiaException {
		String xml = queryString("select SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?", guid);
		if (xml == null)
			throw new BelroRiaExceptionSolutionNotFound(guid);
		return xml;
	}

	/** The page of the book with the most solutions, 0 when it has none. */
	public synchronized int pageWithMostSolutions(String booktitle) throws BelroRiaException {
		Integer page = _pages.get(booktitle);
		if (page == null) {
			// Ties on the count go to the lowest page: pages 12 and 30 with five solutions each
			// give 12.
			String p = queryString("select PAGENUMBER from SOLUTIONS where BOOKTITLE = ? group by PAGENUMBER order by count(*) desc, PAGENUMBER", booktitle);
			page = p == null ? 0 : Integer.parseInt(p);
			// A zero for a book with no solutions is cached as well, so that book is not queried
			// again until flushCache.
			_pages.put(booktitle, page);
		}
		return page;
	}

	private String queryString(String sql, String param) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reading SOLUTIONS: " + e.getMessage());
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
}
