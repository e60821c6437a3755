package belroria.subscriber;

import java.sql.Date;

/** An account listed in the 'User Requested Password' mail. */
public class PasswordData {

	String _id;
	/**
	 * A java.sql.Date: a day, without a time of day.
	 */
	Date _dateExpire;

	public PasswordData(String id, Date dateExpire) {
		_id = id;
		_dateExpire = dateExpire;
	}

	public String getId() {
		return _id;
	}

	public Date getDateExpire() {
		return _dateExpire;
	}
}
