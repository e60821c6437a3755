package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.payment.PaymentResult;

/** A purchase that was not approved; carries the payment result. */
public class BelroRiaExceptionPurcaseException extends BelroRiaException {

	private PaymentResult _result;

	public BelroRiaExceptionPurcaseException(PaymentResult result) {
		// The message holds result's toString; a null result gives "Purchase was not approved:
		// null".
		super("Purchase was not approved: " + result);
		_result = result;
	}

	public PaymentResult getResult() {
		return _result;
	}
}
