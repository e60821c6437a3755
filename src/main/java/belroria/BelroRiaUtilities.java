package belroria;

import java.net.URLDecoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import sb.util.SbUtilities;

/** Static helpers shared by every layer: GUIDs, escaping, links and cookies. */
public class BelroRiaUtilities {

	/** A GUID part keeps its case and loses its spaces ("Sample Exercises" -> "SampleExercises"). */
	static public String makeGUID(String s) {
		// Null becomes "", so a missing part still yields an empty GUID segment.
		return s == null ? "" : s.replaceAll("\\s+", "");
	}

	/** Text made safe for a JavaScript string literal inside HTML. */
	static public String getEscapedText(String s) {
		if (s == null)
			return "";
		// Backslash goes first, else the backslashes added before quotes would be doubled.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n");
	}

	static public boolean getBoolean(String s) {
		// "correct", in any case, also counts as true.
		return "correct".equalsIgnoreCase(s) || SbUtilities.getBoolean(s);
	}

	/** Relative src/href values in html are prefixed with dirUrl. */
	static public String makeAbsolutePaths(String dirUrl, String html) {
		if (html == null)
			return null;
		String dir = dirUrl.endsWith("/") ? dirUrl : dirUrl + "/";
		// Skips values starting with a scheme, / or #: src='a.png' becomes src='dir/a.png'; $ is
		// escaped for replaceAll.
		return html.replaceAll("(?i)\\b(src|href)\\s*=\\s*(['\"])(?![a-z]+:|/|#)", "$1=$2" + dir.replace("$", "\\$"));
	}

	/** Site-absolute src/href values in html are made relative with the prefix relative ("../.."). */
	static public String setRelativeDepth(String html, String relative) {
		String prefix = relative.endsWith("/") ? relative.substring(0, relative.length() - 1) : relative;
		// (?!/) leaves //host links alone; '/img/a.png' with '../..' becomes '../../img/a.png'.
		return html.replaceAll("(?i)\\b(src|href)\\s*=\\s*(['\"])/(?!/)", "$1=$2" + prefix.replace("$", "\\$") + "/");
	}

	static public Cookie getCookieObject(Cookie[] cookies, String name) {
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (c.getName().equals(name))
					return c;
			}
		}
		return null;
	}

	/** The request parameter name, else the (URL-decoded) cookie of that name, else null. */
	static public String getPropertyOrCookie(String name, HttpServletRequest request) throws Exception {
		String value = request.getParameter(name);
		if (value != null)
			return value;
		Cookie c = getCookieObject(request.getCookies(), name);
		// Only cookie values are URL-decoded; a parameter is returned as given.
		return c == null ? null : URLDecoder.decode(c.getValue(), "UTF-8");
	}
}
