package belroria;

/** Part of SolutionManager's cache flush; this manager holds nothing in memory, so there is nothing to clear. */
public class BelroRiaUserManager {

	static BelroRiaUserManager __instance;

	/**
	 * Lazily created singleton; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized BelroRiaUserManager getInstance() {
		if (__instance == null)
			__instance = new BelroRiaUserManager();
		return __instance;
	}

	public void flushCache() {
	}
}
