package belroria.subscriber;

import belroria.BelroRiaProperties;
import belroria.util.HMConnectionPool;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.dbcp.BasicDataSource;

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
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	/** connections taken from the pool of the settings' data source and not given back */
	public static int busyConnections() throws Exception {
		Field pool = sb.datasource.DataSource.class.getDeclaredField("_pool");
		pool.setAccessible(true);
		BasicDataSource dataSource = (BasicDataSource) pool.get(BelroRiaProperties.getInstance().getDataSourceObject());
		return dataSource == null ? 0 : dataSource.getNumActive();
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
		System.setProperty("mail.smtp.port", "3909");
		SbOptions.getInstance().setEmailServer("localhost");
		GreenMail mail = new GreenMail(new ServerSetup(3909, "localhost", "smtp"));
		mail.start();
		return mail;
	}
}
