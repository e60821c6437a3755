package belroria.flusher;

/** A cache that can be emptied by BelroriaFlusher. */
public interface Flushable {
	/**
	 * Anything thrown here is logged by flushAll and does not stop the other caches.
	 */
	void flush();
}
