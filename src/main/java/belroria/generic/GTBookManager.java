/*
 * Hands out Book objects through a lazily created single manager that caches only the most
 * recently requested book; flush discards the manager together with its cache.
 */
package belroria.generic;

import belroria.BelroRiaException;

public class GTBookManager {

	private static GTBookManager __instance;
	Book _lastBook;
	
	private static GTBookManager getInstance() {
		if(__instance == null) {
			__instance = new GTBookManager();
		}
		return __instance;
	}
	
	public static void flush() {
		__instance = null;
	}
	
	public static Book getBook(String textcode) throws BelroRiaException {
		return getInstance().getBookObject(textcode);
	}
	
	private synchronized Book getBookObject(String textcode) throws BelroRiaException {
		Book book = null;
		
		if(_lastBook != null && _lastBook.getTextCode().equalsIgnoreCase(textcode)) {
			book = _lastBook;
		}
		
		if(book == null) {
			// Alternating between two text codes rebuilds a Book on every call.
			book = new Book(textcode);
			_lastBook = book;
		}
		return book;
	}
	
	private GTBookManager() {
	}
}
