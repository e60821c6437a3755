/* Stand-in for the maker's sb utility library (sb.util.SbUtilities): static helpers for tokens, numbers, options and resources. */
package sb.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SbUtilities {
	private static final List<String> __options = new ArrayList<String>();
	private static final Random __random = new Random();
	private static boolean __standAlone;
	private static Class<?> __imageClass;

	/** Number → intValue, String → its trimmed int value, anything else (or garbage) → 0. */
	public static int getInt(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o == null) {
			return 0;
		}
		String s = o.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** Boolean → itself, Number → not 0, String → true/yes/y/1/on (any case), null → false. */
	public static boolean getBoolean(Object o) {
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue() != 0;
		}
		if (o == null) {
			return false;
		}
		String s = o.toString().trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
				|| s.equals("1") || s.equalsIgnoreCase("on");
	}

	/** The n-th (1-based) field of s split on the literal delimiter delim; "" when there is no such field. */
	public static String getToken(String s, int n, String delim) {
		if (s == null || n < 1) {
			return "";
		}
		int start = 0;
		for (int i = 1; i < n; i++) {
			int pos = s.indexOf(delim, start);
			if (pos == -1) {
				return "";
			}
			start = pos + delim.length();
		}
		int end = s.indexOf(delim, start);
		return end == -1 ? s.substring(start) : s.substring(start, end);
	}

	/** Replaces every literal occurrence of find in s by repl. */
	public static String replaceSubString(String s, String find, String repl) {
		if (s == null || find == null || find.length() == 0) {
			return s;
		}
		return s.replace(find, repl);
	}

	/** Remembers command-line arguments of the form -name=value or -flag. */
	public static void addOptions(String[] args) {
		synchronized (__options) {
			for (String arg : args) {
				__options.add(arg);
			}
		}
	}

	/** The value of -name=value (the last one given), "true" for a bare -name, else dflt. */
	public static String getOption(String dflt, String name) {
		String value = dflt;
		synchronized (__options) {
			for (String arg : __options) {
				if (arg.equals(name)) {
					value = "true";
				} else if (arg.startsWith(name + "=")) {
					value = arg.substring(name.length() + 1);
				}
			}
		}
		return value;
	}

	/** The value of the leading digits of s: "209a" → 209, "sup1.2" → 0, null → 0. */
	public static int getNumberFromString(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(s.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A random number from 0 to n-1. */
	public static int getRandomNumber(int n) {
		return __random.nextInt(n);
	}

	public static String ifNullOrEmpty(String dflt, String value) {
		return (value == null || value.length() == 0) ? dflt : value;
	}

	/** Parses yyyy-M-d; null when it can't. */
	public static Date getDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getStringValue(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The text (UTF-8) of the classpath resource name, relative to c. */
	public static String getResource(String name, Class<?> c) throws SbException {
		InputStream in = c.getResourceAsStream(name);
		if (in == null) {
			throw new SbException("Resource not found: '" + name + "' (relative to " + c.getName() + ")");
		}
		try {
			return readText(in);
		} catch (IOException e) {
			throw new SbException(e, "Could not read resource '" + name + "'");
		}
	}

	/** The body (UTF-8) of an HTTP GET of url. */
	public static String getResourceFromWebServer(String url) throws SbException {
		try {
			return readText(new URL(url).openStream());
		} catch (IOException e) {
			throw new SbException(e, "Could not read '" + url + "'");
		}
	}

	public static void isStandAlone(boolean standAlone) {
		__standAlone = standAlone;
	}

	public static void setImageClassLoader(Class<?> c) {
		__imageClass = c;
	}

	public static Class<?> getImageClassLoader() {
		return __imageClass;
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SbStreamCopier.copy(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
