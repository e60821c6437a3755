package belroria;

/** The requested solution does not exist. */
public class BelroRiaExceptionSolutionNotFound extends BelroRiaException {

	public BelroRiaExceptionSolutionNotFound(String sMsg) {
		super(sMsg);
	}

	/**
	 * Keeps the failure that showed the solution missing as its cause.
	 */
	public BelroRiaExceptionSolutionNotFound(Throwable cause, String sMsg) {
		super(cause, sMsg);
	}
}
