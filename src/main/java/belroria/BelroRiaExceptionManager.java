package belroria;

/** Part of SolutionManager's cache flush; this manager holds nothing in memory, so there is nothing to clear. */
public class BelroRiaExceptionManager {

	/**
	 * Named flush, not flushCache like the access manager's method.
	 */
	public static void flush() {
	}
}
