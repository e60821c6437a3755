package belroria;

/** Maps solution GUIDs to their problem ids. */
public class ProblemIndex {

	static ProblemIndex __instance;

	public static synchronized ProblemIndex getInstance() {
		if (__instance == null)
			__instance = new ProblemIndex();
		return __instance;
	}

	public ProblemID mapSolutionGUID(String guid) {
		// Parses a new ProblemID on each call; nothing is looked up or cached.
		return new ProblemID(guid);
	}
}
