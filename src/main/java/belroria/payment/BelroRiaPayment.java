/*
 * Bundles the card, billing address, subscriber and amount of one direct payment exactly as passed
 * to the constructor, with no checks; only the subscriber id has a getter here.
 */
package belroria.payment;

/** One credit-card payment (the fields of a direct payment request). */
public class BelroRiaPayment {

	String ccNum, ccType, ccv2, countryCode, zip, state, address1, address2, city, firstName, lastName, subscriberId, ipAddress;
	int expMonth, expYear;
	double amount;

	/**
	 * The parameters differ in order from the fields, with the expiry month and year placed after
	 * ccv2, so callers must follow this signature.
	 */
	public BelroRiaPayment(String ccNum, String ccType, String ccv2, int expMonth, int expYear, String countryCode,
			String zip, String state, String address1, String address2, String city, String firstName,
			String lastName, String subscriberId, String ipAddress, double amount) {
		this.ccNum = ccNum;
		this.ccType = ccType;
		this.ccv2 = ccv2;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.countryCode = countryCode;
		this.zip = zip;
		this.state = state;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.firstName = firstName;
		this.lastName = lastName;
		this.subscriberId = subscriberId;
		this.ipAddress = ipAddress;
		this.amount = amount;
	}

	public String getSubscriberId() {
		return subscriberId;
	}
}
