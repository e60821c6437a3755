package belroria;

/** No subscriber is known under the given name or id. */
public class BelroRiaExceptionUserUnknown extends BelroRiaException {

	/**
	 * Message only; this exception takes no cause.
	 */
	public BelroRiaExceptionUserUnknown(String sMsg) {
		super(sMsg);
	}
}
