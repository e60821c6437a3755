/* Stand-in for the maker's sb utility library (sb.logger.SbLoggerListenerImplFile): appends the accepted messages to a file, flushed after each one. */
package sb.logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SbLoggerListenerImplFile extends SbLoggerListenerImpl {
	private String _path;

	public SbLoggerListenerImplFile(String path, String typeFilter) {
		super(typeFilter);
		_path = path;
	}

	/** One line per message (plus the stack trace); the file is opened in append mode and closed each time, so it is always flushed. */
	public synchronized void handleMessageEvent(SbLoggerEvent e) {
		if (!accepts(e)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		PrintWriter out = null;
		try {
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(_path, true), "UTF-8"));
			out.println(time + " [" + e.getType() + "] " + e.getMessage());
			if (e.getThrowable() != null) {
				e.getThrowable().printStackTrace(out);
			}
		} catch (IOException ioe) {
			System.err.println("Could not write log file '" + _path + "': " + ioe);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
