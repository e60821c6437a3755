package belroria.servlet;

import belroria.BelroRiaException;

/** Login cannot go on here: send the user back to the referring page. */
public class BelroRiaExceptionReturnToReferrer extends BelroRiaException {

	/**
	 * The message is passed unchanged to BelroRiaException.
	 */
	public BelroRiaExceptionReturnToReferrer(String sMsg) {
		super(sMsg);
	}
}
