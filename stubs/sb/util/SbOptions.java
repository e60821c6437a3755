/* Stand-in for the maker's sb utility library (sb.util.SbOptions): global settings of the sb library (home dir, SMTP host). */
package sb.util;

public class SbOptions {
	private static SbOptions __instance;

	private String _sbHome;
	private String _emailServer = "localhost";

	private SbOptions() {
		_sbHome = System.getProperty("sb.home", System.getProperty("user.home"));
	}

	public static synchronized SbOptions getInstance() {
		if (__instance == null) {
			__instance = new SbOptions();
		}
		return __instance;
	}

	/** Re-reads the settings. */
	public static synchronized SbOptions getNewInstance() {
		__instance = new SbOptions();
		return __instance;
	}

	public String getSbHome() {
		return _sbHome;
	}

	public String getEmailServer() {
		return _emailServer;
	}

	public void setEmailServer(String emailServer) {
		_emailServer = emailServer;
	}
}
