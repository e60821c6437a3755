/* Stand-in for the maker's sb utility library (sb.logger.SbLoggerListener): receives the messages posted to SbLogger. */
package sb.logger;

public interface SbLoggerListener {
	void handleMessageEvent(SbLoggerEvent e);
}
