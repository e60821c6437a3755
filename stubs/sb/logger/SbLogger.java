/* Stand-in for the maker's sb utility library (sb.logger.SbLogger): static logger façade that hands each message to every registered listener. */
package sb.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SbLogger {
	private static final SbLogger __instance = new SbLogger();

	/** Listeners are added and removed from several threads while messages are posted. */
	private final List<SbLoggerListener> _listeners = new CopyOnWriteArrayList<SbLoggerListener>();

	private SbLogger() {
	}

	public static SbLogger getInstance() {
		return __instance;
	}

	public static void addLogListener(SbLoggerListener l) {
		__instance._listeners.add(l);
	}

	public void removeLogListener(SbLoggerListener l) {
		_listeners.remove(l);
	}

	public void removeAllListeners() {
		_listeners.clear();
	}

	/** Type "info". */
	public static void postMessage(String msg) {
		postMessage(msg, "info", null);
	}

	/** Type "error", message t.toString(). */
	public static void postMessage(Throwable t) {
		postMessage(String.valueOf(t), "error", t);
	}

	public static void postMessage(String msg, String type) {
		postMessage(msg, type, null);
	}

	public static void postMessage(String msg, String type, Throwable t) {
		SbLoggerEvent event = new SbLoggerEvent(type != null ? type : "info", msg, t);
		for (SbLoggerListener l : __instance._listeners) {
			l.handleMessageEvent(event);
		}
	}
}
