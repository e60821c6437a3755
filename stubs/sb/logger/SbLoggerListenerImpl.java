/* Stand-in for the maker's sb utility library (sb.logger.SbLoggerListenerImpl): prints the messages of one type (or of every type) to System.out. */
package sb.logger;

public class SbLoggerListenerImpl implements SbLoggerListener {
	private String _typeFilter;

	/** typeFilter null accepts every type. */
	public SbLoggerListenerImpl(String typeFilter) {
		_typeFilter = typeFilter;
	}

	protected boolean accepts(SbLoggerEvent e) {
		return _typeFilter == null || _typeFilter.equalsIgnoreCase(e.getType());
	}

	public void handleMessageEvent(SbLoggerEvent e) {
		if (!accepts(e)) {
			return;
		}
		String msg = e.getMessage();
		if (e.getThrowable() != null && !String.valueOf(e.getThrowable()).equals(msg)) {
			msg += ": " + e.getThrowable();
		}
		System.out.println(msg);
	}
}
