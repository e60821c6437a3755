/* Stand-in for the maker's sb utility library (sb.util.SbTimer): time constants. */
package sb.util;

public class SbTimer {
	public static final long HT_MINUTE = 60 * 1000L;
}
