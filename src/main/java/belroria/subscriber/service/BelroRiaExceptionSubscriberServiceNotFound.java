package belroria.subscriber.service;

import belroria.BelroRiaException;

/** No subscriber service is defined under the given name. */
public class BelroRiaExceptionSubscriberServiceNotFound extends BelroRiaException {

	/**
	 * The message is passed unchanged to BelroRiaException.
	 */
	public BelroRiaExceptionSubscriberServiceNotFound(String sMsg) {
		super(sMsg);
	}
}
