/* Stand-in for the maker's sb utility library (sb.datasource.DataSource): one named JDBC configuration with a shared connection and a pool. */
package sb.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

import sb.server.SbDBConnection;
import sb.util.SbException;

public class DataSource {
	private String _name;
	private DataSourceInfo _info;
	private SbDBConnection _sbConnection;
	private BasicDataSource _pool;

	DataSource(String name, DataSourceInfo info) {
		_name = name;
		_info = info;
	}

	public DataSourceInfo getInfo() {
		return _info;
	}

	/** The one shared, long-lived connection of this data source (callers never close it); re-opened when closed or invalid. */
	public synchronized SbDBConnection getSbDBConnection() throws SbException {
		try {
			if (_sbConnection == null || !isUsable(_sbConnection.getConnection())) {
				if (_sbConnection != null) {
					try {
						_sbConnection.getConnection().close();
					} catch (SQLException e) {
						// it is being replaced anyway
					}
				}
				if (_info.getDriver() != null) {
					Class.forName(_info.getDriver());
				}
				Connection conn = DriverManager.getConnection(_info.getURL(), _info.getUser(), _info.getPassword());
				_sbConnection = new SbDBConnection(conn);
			}
			return _sbConnection;
		} catch (Exception e) {
			throw new SbException(e, "Could not connect to data source '" + _name + "': " + e.getMessage());
		}
	}

	/** A separate connection from this data source's pool; the pool reclaims connections callers never close. */
	public Connection getConnection() throws SbException {
		try {
			return getPool().getConnection();
		} catch (SQLException e) {
			throw new SbException(e, "Could not connect to data source '" + _name + "': " + e.getMessage());
		}
	}

	private synchronized BasicDataSource getPool() {
		if (_pool == null) {
			_pool = new BasicDataSource();
			_pool.setDriverClassName(_info.getDriver());
			_pool.setUrl(_info.getURL());
			_pool.setUsername(_info.getUser());
			_pool.setPassword(_info.getPassword());
			_pool.setMaxActive(50);
			_pool.setMaxWait(10 * 1000);
			_pool.setRemoveAbandoned(true);
			_pool.setRemoveAbandonedTimeout(60);
			_pool.setValidationQuery("select 1");
		}
		return _pool;
	}

	private static boolean isUsable(Connection conn) {
		try {
			return !conn.isClosed() && conn.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}
}
