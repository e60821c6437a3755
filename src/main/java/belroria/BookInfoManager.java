/*
 * Lazily creates one shared cache from text code to BookInfo, filled from the solution reader on
 * first request and emptied by flushCache.
 */
package belroria;

import java.util.HashMap;
import java.util.Map;

/** Caches the BOOKINFO rows read by the solution reader. */
public class BookInfoManager {

	static BookInfoManager __instance;

	public static synchronized BookInfoManager getInstance() {
		if (__instance == null)
			__instance = new BookInfoManager();
		return __instance;
	}

	Map<String, BookInfo> _books = new HashMap<String, BookInfo>();

	public synchronized BookInfo getBookInfo(String textcode) throws BelroRiaException {
		BookInfo info = _books.get(textcode);
		// A null from the reader is stored but still reads as null, so the reader is asked again
		// next time.
		if (info == null) {
			info = SolutionManager.getInstance().getSolutionReader().getBookInfo(textcode);
			_books.put(textcode, info);
		}
		return info;
	}

	public synchronized void flushCache() {
		_books.clear();
	}
}
