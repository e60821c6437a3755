/* Stand-in for the maker's sb utility library (sb.server.SbQuery): runs update/DDL statements on an SbDBConnection. */
package sb.server;

import java.sql.SQLException;
import java.sql.Statement;

import sb.util.SbException;

public class SbQuery {
	private SbDBConnection _connection;
	private String _name;

	SbQuery(SbDBConnection connection, String name) {
		_connection = connection;
		_name = name;
	}

	/** Runs an INSERT/UPDATE/DELETE or DDL statement; returns the update count. */
	public int executeUpdate(String sql) throws SbException {
		Statement stmt = null;
		try {
			stmt = _connection.getConnection().createStatement();
			return stmt.executeUpdate(sql);
		} catch (SQLException e) {
			throw new SbException(e, "Error running '" + sql + "' (" + _name + "): " + e.getMessage());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
	}
}
