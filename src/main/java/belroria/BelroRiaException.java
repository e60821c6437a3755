package belroria;

import sb.util.SbException;

/** The checked exception of every Belroria layer. */
public class BelroRiaException extends SbException {

	public BelroRiaException(String sMsg) {
		super(sMsg);
	}

	/**
	 * Cause first, then message, the order SbException takes.
	 */
	public BelroRiaException(Throwable cause, String sMsg) {
		super(cause, sMsg);
	}
}
