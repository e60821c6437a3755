/*
 * Abstract base holding the values of one subscriber service row. isExpired and getStatusMessage
 * derive the state from the expiry date and status code together; installService is a hook that
 * does nothing here and is overridden by services needing extra setup once the row is saved.
 */
package belroria.subscriber.service;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.PurchasePlan;

import java.text.SimpleDateFormat;
import java.util.Date;

/** One service of a subscriber (a row of SUBSCRIBERS_SERVICES), or of its linked school account. */
public abstract class BelroRiaSubscriberService {

	HmService _service;
	BelroRiaSubscriber _subscriber;
	Date _dateExpire;
	Date _dateCreated;
	String _status;
	String _referrer;
	int _usage;
	/**
	 * Starts false rather than null, so a service built without a linked account reports false.
	 */
	Boolean _fromLinkedAcct = false;

	public HmService getService() {
		return _service;
	}

	public void setService(HmService service) {
		_service = service;
	}

	public void setSubscriber(BelroRiaSubscriber subscriber) {
		_subscriber = subscriber;
	}

	public Date getDateExpire() {
		return _dateExpire;
	}

	public void setDateExpire(Date dateExpire) {
		_dateExpire = dateExpire;
	}

	public Date getDateCreated() {
		return _dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		_dateCreated = dateCreated;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public String getReferrer() {
		return _referrer;
	}

	public void setReferrer(String referrer) {
		_referrer = referrer;
	}

	public void setUsage(int usage) {
		_usage = usage;
	}

	public Boolean getFromLinkedAcct() {
		return _fromLinkedAcct;
	}

	public void setFromLinkedAcct(Boolean fromLinkedAcct) {
		_fromLinkedAcct = fromLinkedAcct;
	}

	/** expired unless active and dated after now */
	public boolean isExpired() {
		// Status "A" with expiry tomorrow is active; any other status, no date, or an expiry at or
		// before now counts as expired.
		return _dateExpire == null || !"A".equals(_status) || !_dateExpire.after(new Date());
	}

	public String getStatusMessage() {
		if (_dateExpire == null)
			return "not purchased";
		// A dated but non-active row still reads "expired" followed by its expiry in yyyy-MM-dd
		// form.
		return (isExpired() ? "expired " : "active until ") + new SimpleDateFormat("yyyy-MM-dd").format(_dateExpire);
	}

	/** the work a service needs once its row is saved */
	public void installService(BelroRiaSubscriber sub, PurchasePlan plan) throws Exception {
	}
}
