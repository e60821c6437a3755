/*
 * Loads application settings from a properties file in the user's home directory, optionally
 * followed by a caller-supplied properties text, and serves them through getters that each fall
 * back to a built-in default. One shared instance lives in a static field: getInstance creates it
 * lazily on first use, while each getNewInstance call replaces it, so references obtained earlier
 * keep their old values. Several defaults are built from other getters, e.g. the web base falls
 * back to the home directory, and the book index directory to the web base plus the static
 * book-indexes path.
 */
package belroria;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbOptions;
import sb.util.SbProperties;
import sb.util.SbUtilities;

/** NAME: belroria.BelroRiaProperties Description: The class <code>BelroRiaProperties</code>
 * is used to get the belroria properties.
 */
public class BelroRiaProperties {
	/**
	 * Stays null until a construction succeeds; only written inside the class-locked factory
	 * methods.
	 */
	private static BelroRiaProperties __instance;
	SbProperties _properties;
	String _sPropertyFile;

	/**
	 * sPropFile is handed to readProperties as properties text, not opened as a path: the
	 * home-directory file is read first, then these entries are loaded into the same table.
	 * SbException failures are rewrapped with all of their messages.
	 */
	public synchronized static BelroRiaProperties getNewInstance(String sPropFile) throws BelroRiaException {
		try {
			__instance = new BelroRiaProperties(sPropFile);
			return __instance;
		} catch (SbException se) {
			throw new BelroRiaException(se, se.getAllMessages().toString());
		}
	}

	/**
	 * getNewInstance - Reload properties from default properties file
	 * 
	 * @return BelroRiaProperties object
	 * @throws BelroRiaException
	 */
	public synchronized static BelroRiaProperties getNewInstance() throws BelroRiaException {
		try {
			__instance = new BelroRiaProperties();
			return __instance;
		} catch (SbException se) {
			// show more details
			throw new BelroRiaException(se, se.getAllMessages().toString());
		}
	}

	/**
	 * If construction fails, the error is printed and null is returned, and because the field is
	 * still null, the next call tries again.
	 */
	public synchronized static BelroRiaProperties getInstance() {
		if (__instance == null) {
			try {
				return getNewInstance();
			} catch (Exception e) {
				SbMessage.println(e, "Error getting belroria properties");
			}
		}
		return __instance;
	}

	/**
	 * initialize properties
	 * 
	 * 
	 */

	private BelroRiaProperties() throws BelroRiaException, SbException {
		SbUtilities.isStandAlone(true);
		SbUtilities.setImageClassLoader(this.getClass());

		_properties = new SbProperties();

		// A missing or unreadable home file is only logged, leaving the table empty so every
		// getter returns its default.
		try {
			String userProps = System.getProperty("user.home") + "/BelroRia2.properties";
			// Set before the read is attempted, so getPropertyFileName reports this path even when
			// reading it failed.
			_sPropertyFile = userProps;
			SbFile f = new SbFile(userProps);
			String sProperties = f.getFileContents().toString("\n");
			readProperties(sProperties);
			SbLogger.postMessage("Read user properties from '" + userProps + "'");
		} catch (Exception ee) {
			SbLogger.postMessage("Could not read user properties", "error", ee);
		}
	}

	private BelroRiaProperties(String sProps) throws BelroRiaException, SbException {
		this();
		readProperties(sProps);
	}

	/**
	 * Any load failure, including from the text passed to getNewInstance(String), surfaces as
	 * BelroRiaException.
	 */
	private void readProperties(String sProperties) throws BelroRiaException {
		try {
			_properties.load(sProperties);

		} catch (Exception e) {
			throw new BelroRiaException(e, "Error initializing properties");
		}
	}

	public String getPropertyFileName() {
		return _sPropertyFile;
	}

	public String getVelocityTemplateDir() {
		return _properties.getProperty("velocity.template.dir",null);
	}

	public static String DEFAULT_TEMPLATE = "template_tutor4";

	public String getDefaultBelroriaTutorTemplate() {
		return _properties.getProperty("belroria.tutor.template", DEFAULT_TEMPLATE);
	}

	public String getDefaultTutorVelocityTemplate() {
		return _properties.getProperty("velocity.tutor.template", "src/java/belroria/resources/velocity/tutor4.vm");
	}

	public String getTextIndexDirectory() {
		// With nothing configured this yields "./indexes", because BelroRiaHome defaults to ".".
		return _properties.getProperty("textindex.directory", getBelroRiaHome() + "/indexes");
	}

	public String getSoulutionImageURI() {
		return _properties.getProperty("SolutionImageURI", "./");
	}

	public String getBookIndexDir() {
		// With nothing configured this is "." + "/help/bookindexes", giving "./help/bookindexes".
		return _properties.getProperty("BookIndexDir", getBelroRiaWebBase() + getStaticBookIndexesDir());
	}

	public String getStaticDir() {
		return _properties.getProperty("StaticDir", "/help");
	}

	public String getStaticSolutionsDir() {
		return _properties.getProperty("StaticSolutionsDir", "/help/solutions");
	}

	public String getSoulutionImageDir() {
		// Has no key of its own, so it is changed only through BelroRiaWebBase, BelroRiaHome or
		// StaticSolutionsDir; unconfigured it gives "./help/solutions".
		return getBelroRiaWebBase() + getStaticSolutionsDir();
	}

	public String getStaticBookIndexesDir() {
		return _properties.getProperty("StaticBookIndexesDir", "/help/bookindexes");
	}

	public String getStaticMembersDir() {
		return _properties.getProperty("StaticMembersDir", "/help/member");
	}

	public String getStaticVideosDir() {
		return _properties.getProperty("StaticVideosDir", "/help/videos");
	}

	public String getStaticBookIndexesNonJsDir() {
		return _properties.getProperty("StaticBookIndexesNonJsDir", "/help/bookindexes2");
	}

	public String getSpecialCharsDir() {
		return _properties.getProperty("images_special_chars", "/images/specialchars");
	}

	/** get the static text book library dir */
	public String getStaticLibraryDir() {
		return _properties.getProperty("StaticLibraryDir", "/help/homework");
	}

	/** get the static practice tests dir */
	public String getStaticTestsDir() {
		return _properties.getProperty("StaticBookTestsDir", "/help/practice-tests");
	}

	/** get the static collab resource library dir */
	public String getCollabResourceDir() {
		return _properties.getProperty("CollabResourceDir", "/help/collab/resource");
	}

	public String getDataSource() {
		return _properties.getProperty("DataSource", "MySQLBelroRia_Local");
	}

	public DataSource getDataSourceObject() throws SbException {
		// Resolves the configured name, or its default, through the shared DataSourceManager.
		DataSource dataSource = DataSourceManager.getInstance().getDataSource(getDataSource());
		return dataSource;
	}

	public String getINMHWebHome() {
		return _properties.getProperty("INMH.web.home", "/belroria_help");
	}

	public String getBelroRiaHome() {
		return _properties.getProperty("BelroRiaHome", ".");
	}

	public String getBelroRiaHomeURI() {
		return _properties.getProperty("BelroRiaHomeURI", "http://localhost:8080");
	}

	/**
	 * getProperties
	 * 
	 * @return Array of property names
	 */
	public String[] getProperties() {
		Enumeration en = _properties.propertyNames();

		List<String> list = new ArrayList<String>();

		while (en.hasMoreElements()) {
			// The cast expects every property name to be a String.
			list.add((String) en.nextElement());
		}

		return list.toArray(new String[list.size()]);
	}

	public Properties getPropertiesObject() {
		return _properties;
	}

	@Override
	public String toString() {
		String asNames[] = getProperties();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < asNames.length; i++) {
			// Emits one "name = value" line per property, using an empty string if a value is
			// absent.
			sb.append(asNames[i] + " = " + getProperty(asNames[i], "") + "\n");
		}

		return sb.toString();
	}

	/**
	 * getProperty - get specified value
	 * 
	 * @return String value
	 */
	public String getProperty(String sProperty, String sDefault) {
		return _properties.getProperty(sProperty, sDefault);
	}

	public int getPropertyInt(String sProp, String sDef) {
		// The default is given as text and goes through the same SbUtilities.getInt conversion as
		// a stored value.
		return SbUtilities.getInt(getProperty(sProp, sDef));
	}

	public String getBelroRiaWebBase() {
		return _properties.getProperty("BelroRiaWebBase", getBelroRiaHome());
	}

	public String getTempDirectory() {
		// The default follows BelroRiaHome, so moving the home also moves the temp directory
		// unless BelroRiaTemp is set.
		String sTemp = getBelroRiaHome() + "/temp";
		return _properties.getProperty("BelroRiaTemp", sTemp);
	}

	public String getSbHome() {
		// Read from SbOptions rather than from this property table.
		return SbOptions.getInstance().getSbHome();
	}

	public String getDefaultBelroriaTutorProblemStatement() {
		return _properties.getProperty("tutor.problem_statment", "Look in your textbook for this problem statement.");
	}
}
