package belroria;

import org.apache.log4j.Logger;

import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListener;

/** Sends the SbLogger messages of the web application to log4j. */
public class BelroRiaLogListener implements SbLoggerListener {

	public void handleMessageEvent(SbLoggerEvent event) {
		// One log4j logger per event type, e.g. 'belroria.error'; a throwable forces error level.
		Logger logger = Logger.getLogger("belroria." + event.getType());
		if (event.getThrowable() != null) {
			logger.error(event.getMessage(), event.getThrowable());
		} else {
			logger.info(event.getMessage());
		}
	}
}
