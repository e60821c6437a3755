/* Stand-in for the maker's sb utility library (sb.logger.SbLoggerListenerImplVerbose): console listener printing type, time and stack traces. */
package sb.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SbLoggerListenerImplVerbose extends SbLoggerListenerImpl {

	public SbLoggerListenerImplVerbose() {
		this(null);
	}

	public SbLoggerListenerImplVerbose(String typeFilter) {
		super(typeFilter);
	}

	public void handleMessageEvent(SbLoggerEvent e) {
		if (!accepts(e)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		synchronized (System.out) {
			System.out.println("[" + e.getType() + "] " + time + ": " + e.getMessage());
			if (e.getThrowable() != null) {
				e.getThrowable().printStackTrace(System.out);
			}
		}
	}
}
