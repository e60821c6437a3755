/*
 * Keeps one process-wide registry of Flushable caches, reached through a lazily created singleton;
 * flushAll empties the caches in the order they registered.
 */
package belroria.flusher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sb.logger.SbLogger;

/** Empties every registered cache, e.g. after an upload. */
public class BelroriaFlusher {

	private static BelroriaFlusher __instance;

	List<Flushable> _flushables = new CopyOnWriteArrayList<Flushable>();

	public static synchronized BelroriaFlusher getInstance() {
		if (__instance == null) {
			__instance = new BelroriaFlusher();
		}
		return __instance;
	}

	public void addFlushable(Flushable flushable) {
		_flushables.add(flushable);
	}

	public void flushAll() {
		for (Flushable f : _flushables) {
			try {
				// A failing flush is logged and skipped, so the remaining caches are still
				// flushed.
				f.flush();
			} catch (Throwable t) {
				SbLogger.postMessage("Error flushing " + f, "error", t);
			}
		}
	}
}
