/* Stand-in for the maker's sb utility library (sb.datasource.DataSourceManager): named JDBC data sources read from datasources.properties on the classpath. */
package sb.datasource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import sb.util.SbException;

public class DataSourceManager {
	private static final String RESOURCE = "/datasources.properties";
	private static DataSourceManager __instance;

	private Map<String, DataSource> _sources = new HashMap<String, DataSource>();

	private DataSourceManager() {
	}

	public static synchronized DataSourceManager getInstance() {
		if (__instance == null) {
			__instance = new DataSourceManager();
		}
		return __instance;
	}

	/** The data source configured by the keys name.driver, name.url, name.user and name.password. */
	public synchronized DataSource getDataSource(String name) throws SbException {
		DataSource source = _sources.get(name);
		if (source == null) {
			Properties props = new Properties();
			InputStream in = DataSourceManager.class.getResourceAsStream(RESOURCE);
			if (in == null) {
				throw new SbException("No " + RESOURCE + " on the classpath");
			}
			try {
				props.load(in);
				in.close();
			} catch (Exception e) {
				throw new SbException(e, "Could not read " + RESOURCE);
			}
			String url = props.getProperty(name + ".url");
			if (url == null) {
				throw new SbException("Unknown data source '" + name + "' (no " + name + ".url in " + RESOURCE + ")");
			}
			source = new DataSource(name, new DataSourceInfo(props.getProperty(name + ".driver"), url,
					props.getProperty(name + ".user"), props.getProperty(name + ".password")));
			_sources.put(name, source);
		}
		return source;
	}
}
