package belroria.subscriber;

import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import sb.util.SbOptions;

/** Rows the subscriber tests insert and read, and their mail server. */
public class SubscriberRows {

	/** the first column of the first row, null when there is none */
	public static String value(String sql) throws Exception {
		Connection conn = HMConnectionPool.getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			// Any further rows and columns are ignored.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			// The connection goes back in finally, even when the query throws.
			conn.close();
		}
	}

	/** the billing details of a purchase by Pat Lee, paid with a test card, receipt to the e-mail given */
	public static BelroRiaSubscriberSignupInfo signupInfo(String cardEmail) {
		BelroRiaSubscriberSignupInfo info = new BelroRiaSubscriberSignupInfo();
		info.setFirstName("Pat");
		info.setLastName("Lee");
		info.setBillingAddress("1 Main St");
		info.setBillingCity("Potomac");
		info.setBillingState("MD");
		info.setBillingZip("20854");
		info.setCardType("Visa");
		info.setCardNumber("4111111111111111");
		info.setCardCcv("123");
		info.setCardExpMonth("12");
		info.setCardExpYear("2030");
		info.setCardEmail(cardEmail);
		return info;
	}

	/** an SMTP server on port 3909, where the mail is sent from now on */
	public static GreenMail startMailServer() {
		// The port property and the host are set before starting, so mail sent afterwards reaches
		// this server; the caller must stop it.
		System.setProperty("mail.smtp.port", "3909");
		SbOptions.getInstance().setEmailServer("localhost");
		// The port must match the mail.smtp.port set above.
		GreenMail mail = new GreenMail(new ServerSetup(3909, "localhost", "smtp"));
		mail.start();
		return mail;
	}
}
