/* Stand-in for the maker's sb utility library (sb.logger.SbLoggerEvent): one message posted to SbLogger. */
package sb.logger;

public class SbLoggerEvent {
	private String _type;
	private String _message;
	private Throwable _throwable;

	public SbLoggerEvent(String type, String message, Throwable throwable) {
		_type = type;
		_message = message;
		_throwable = throwable;
	}

	/** Never null. */
	public String getType() {
		return _type;
	}

	public String getMessage() {
		return _message;
	}

	/** May be null. */
	public Throwable getThrowable() {
		return _throwable;
	}
}
