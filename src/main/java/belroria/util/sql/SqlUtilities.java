package belroria.util.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SqlUtilities {

	/** Close each non-null resource quietly (a pooled connection goes back to its pool). */
	public static void releaseResources(ResultSet rs, Statement stmt, Connection conn) {
		// Closes in order: result set, statement, connection. Each has its own try, so one failure
		// does not skip the rest.
		try {
			if (rs != null) rs.close();
		} catch (Exception e) {
			// nothing to do
		}
		try {
			if (stmt != null) stmt.close();
		} catch (Exception e) {
			// nothing to do
		}
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
			// nothing to do
		}
	}
}
