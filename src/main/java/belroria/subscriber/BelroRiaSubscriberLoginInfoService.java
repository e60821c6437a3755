/*
 * Bean for one service's name, expiry, status and linked-account flag. Equality compares all four
 * values after turning each nullable field into text, so two nulls match; hashCode uses only name,
 * status and expiry, which equal objects always share.
 */
package belroria.subscriber;

/** One service in the login info the hm_account cookie carries. */
public class BelroRiaSubscriberLoginInfoService {

	String name;
	long expiresDate;
	Boolean fromLinkedAcct;
	String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(long expiresDate) {
		this.expiresDate = expiresDate;
	}

	public Boolean getFromLinkedAcct() {
		return fromLinkedAcct;
	}

	public void setFromLinkedAcct(Boolean fromLinkedAcct) {
		this.fromLinkedAcct = fromLinkedAcct;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BelroRiaSubscriberLoginInfoService))
			return false;
		BelroRiaSubscriberLoginInfoService o = (BelroRiaSubscriberLoginInfoService) obj;
		return expiresDate == o.expiresDate && String.valueOf(name).equals(String.valueOf(o.name))
				&& String.valueOf(fromLinkedAcct).equals(String.valueOf(o.fromLinkedAcct))
				&& String.valueOf(status).equals(String.valueOf(o.status));
	}

	@Override
	public int hashCode() {
		// A null name or status adds the text "null"; the cast keeps only the low 32 bits of
		// expiresDate.
		return (name + status).hashCode() + (int) expiresDate;
	}
}
