package belroria.chart;

/** Thrown when a chart has nothing to show. */
public class NoDataException extends Exception {

	public NoDataException() {
	}

	/**
	 * Protected: only subclasses can supply a message.
	 */
	protected NoDataException(String message) {
		super(message);
	}
}
