/*
 * Mutable bean carrying a sign-up's subscriber id, name, billing address and card details, all as
 * strings. Fields are package-visible and each has a plain getter and setter, except subscriberId,
 * which can only be set here; nothing is validated or normalized on set.
 */
package belroria.subscriber;

/** Name, billing address and card a subscriber gave when signing up. */
public class BelroRiaSubscriberSignupInfo {

	/**
	 * Filled from the subscriber by the second constructor, or later through setSubscriberId when
	 * the empty constructor was used.
	 */
	String subscriberId;
	String firstName, lastName, billingAddress, billingCity, billingState, billingZip;
	/**
	 * Card values, expiry month and year included, are kept as text exactly as given, so any
	 * format check belongs to the caller.
	 */
	String cardType, cardNumber, cardCcv, cardExpMonth, cardExpYear, cardEmail;

	/**
	 * Leaves every field null.
	 */
	public BelroRiaSubscriberSignupInfo() {
	}

	/**
	 * Copies only the subscriber's id; all name, billing and card fields stay null until set.
	 */
	public BelroRiaSubscriberSignupInfo(BelroRiaSubscriber sub) {
		subscriberId = sub.getId();
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}

	public String getBillingCity() {
		return billingCity;
	}

	public void setBillingCity(String billingCity) {
		this.billingCity = billingCity;
	}

	public String getBillingState() {
		return billingState;
	}

	public void setBillingState(String billingState) {
		this.billingState = billingState;
	}

	public String getBillingZip() {
		return billingZip;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardCcv() {
		return cardCcv;
	}

	public void setCardCcv(String cardCcv) {
		this.cardCcv = cardCcv;
	}

	public String getCardExpMonth() {
		return cardExpMonth;
	}

	public void setCardExpMonth(String cardExpMonth) {
		this.cardExpMonth = cardExpMonth;
	}

	public String getCardExpYear() {
		return cardExpYear;
	}

	public void setCardExpYear(String cardExpYear) {
		this.cardExpYear = cardExpYear;
	}

	public String getCardEmail() {
		return cardEmail;
	}

	public void setCardEmail(String cardEmail) {
		this.cardEmail = cardEmail;
	}
}
