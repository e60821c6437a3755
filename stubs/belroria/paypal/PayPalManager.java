/*
 * Stand-in for the PayPal billing service (DoDirectPayment), which this project can't reach.
 * No network: every payment answers unpaid (not approved), unless a test's own call to
 * setApproved(true) lets it approve.
 */
package belroria.paypal;

import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;

public class PayPalManager {

	static private PayPalManager __instance;
	static private boolean __approved;

	static public PayPalManager getInstance() {
		if (__instance == null)
			__instance = new PayPalManager();
		return __instance;
	}

	/** For tests only: whether payments are approved from now on. */
	static public void setApproved(boolean approved) {
		__approved = approved;
	}

	static public void flush() {
		__instance = null;
	}

	public PaymentResult doDirectPayment(BelroRiaPayment pay) throws Exception {
		if (!__approved)
			return new PaymentResult(null, false);
		return new PaymentResult("PP-" + pay.getSubscriberId() + "-" + System.currentTimeMillis(), true);
	}
}
