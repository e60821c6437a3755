package belroria.help;

/** The help shown on the tutor page. No help groups are defined, so every solution gets the
 *  empty default group. */
public class HelpManager {

	static HelpManager __tutorIndexHelp;

	public static synchronized HelpManager getTutorIndexHelp() {
		if (__tutorIndexHelp == null)
			__tutorIndexHelp = new HelpManager();
		return __tutorIndexHelp;
	}

	HelpGroup _defaultGroup = new HelpGroup("");

	/**
	 * The guid is ignored, and every caller gets the same shared group.
	 */
	public HelpGroup getGroupOrDefault(String guid) {
		return _defaultGroup;
	}
}
