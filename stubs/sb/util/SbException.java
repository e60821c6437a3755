/* Stand-in for the maker's sb utility library (sb.util.SbException): the checked exception of the sb layer. */
package sb.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SbException extends Exception {

	public SbException(String msg) {
		super(msg);
	}

	public SbException(Throwable cause, String msg) {
		super(msg, cause);
	}

	/** The message of this exception followed by the messages of its causes, one element each. */
	public SbStringList getAllMessages() {
		SbStringList list = new SbStringList();
		for (Throwable t = this; t != null; t = t.getCause()) {
			list.addElement(t.getMessage() != null ? t.getMessage() : t.toString());
			if (t.getCause() == t) {
				break;
			}
		}
		return list;
	}

	/** All messages joined with new lines, followed by the stack trace when withStackTraces is true. */
	public String getAllMessages(boolean withStackTraces) {
		String s = getAllMessages().toString("\n");
		if (withStackTraces) {
			StringWriter sw = new StringWriter();
			printStackTrace(new PrintWriter(sw));
			s += "\n" + sw.toString();
		}
		return s;
	}
}
