package belroria.payment;

/** The answer to a payment: its order number and whether it was approved. */
public class PaymentResult {

	private String _orderNumber;
	private boolean _success;

	public PaymentResult(String orderNumber, boolean success) {
		_orderNumber = orderNumber;
		_success = success;
	}

	public boolean isSuccess() {
		return _success;
	}

	public String getOrderNumber() {
		return _orderNumber;
	}

	/**
	 * e.g. "order_id=123, approved=true". A null order number prints as "null".
	 */
	public String toString() {
		return "order_id=" + _orderNumber + ", approved=" + _success;
	}
}
