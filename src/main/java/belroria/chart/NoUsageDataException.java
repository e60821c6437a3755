package belroria.chart;

/** Thrown when a subscriber has viewed no solutions in the charted range. */
public class NoUsageDataException extends NoDataException {

	/**
	 * Public, unlike the protected message constructor of NoDataException.
	 */
	public NoUsageDataException(String message) {
		super(message);
	}
}
