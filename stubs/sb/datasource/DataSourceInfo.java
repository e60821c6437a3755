/* Stand-in for the maker's sb utility library (the info object returned by sb.datasource.DataSource.getInfo()): JDBC settings of a data source. */
package sb.datasource;

public class DataSourceInfo {
	private String _driver;
	private String _url;
	private String _user;
	private String _password;

	DataSourceInfo(String driver, String url, String user, String password) {
		_driver = driver;
		_url = url;
		_user = user;
		_password = password;
	}

	/** The JDBC driver class name. */
	public String getDriver() {
		return _driver;
	}

	public String getURL() {
		return _url;
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}
}
