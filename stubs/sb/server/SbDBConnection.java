/* Stand-in for the maker's sb utility library (sb.server.SbDBConnection): a JDBC connection that runs queries into SbRecordSets. */
package sb.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.util.SbException;

public class SbDBConnection {
	private Connection _connection;

	public SbDBConnection(Connection connection) {
		_connection = connection;
	}

	public Connection getConnection() {
		return _connection;
	}

	/** Runs sql and returns all its rows. */
	public SbRecordSet createRecordSet(String name, String sql) throws SbException {
		Statement stmt = null;
		try {
			stmt = _connection.createStatement();
			return new SbRecordSetFromResultSet(stmt.executeQuery(sql), name);
		} catch (SQLException e) {
			throw new SbException(e, "Error running query '" + sql + "': " + e.getMessage());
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

	public SbQuery createQuery(String name) {
		return new SbQuery(this, name);
	}
}
