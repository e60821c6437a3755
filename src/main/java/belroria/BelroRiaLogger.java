/*
 * Appends one tab-separated audit line per call to a text file under the BelroRia home, opening
 * and closing the file each time; the Throwable overload records an error entry through the main
 * method.
 */
package belroria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import sb.logger.SbLogger;

/** The application's audit log: appends 'TYPE \t MESSAGE \t USER \t yyyy-M-d HH:mm:ss' lines
 *  to &lt;BelroRiaHome&gt;/etc/belroria_log.txt, as action.BelroriaStats reads them.
 */
public class BelroRiaLogger {

	/**
	 * Synchronized on the class, so concurrent calls append one whole line at a time.
	 */
	public static synchronized void logMessage(String type, String message, String user) {
		String line = clean(type) + "\t" + clean(message) + "\t" + clean(user) + "\t"
				+ new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date()) + "\n";
		try {
			File file = new File(BelroRiaProperties.getInstance().getBelroRiaHome() + "/etc/belroria_log.txt");
			file.getParentFile().mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				writer.write(line);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// A failed write is reported through SbLogger with the full line, so the entry is not
			// silently lost.
			SbLogger.postMessage("Could not write to the belroria log: " + line, "error", e);
		}
	}

	public static void logMessage(Throwable t, String message) {
		logMessage("error", message + ": " + t, "");
	}

	/**
	 * For example "a\tb\nc" becomes "a b c", and null becomes empty, so each entry stays one line
	 * of four fields.
	 */
	private static String clean(String s) {
		return s == null ? "" : s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
