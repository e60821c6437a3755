package belroria.subscriber;

import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import sb.util.SbOptions;

/** Rows the subscriber tests insert and read, and their mail server. */
public class SubscriberRows {

	public static void exec(String... statements) throws Exception {
		Connection conn = HMConnectionPool.getConnection();
		try {
			for (String sql : statements)
				conn.createStatement().executeUpdate(sql);
		} finally {
			conn.close();
		}
	}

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

	/** an SMTP server on port 3909, where the mail is sent from now on */
	public static GreenMail startMailServer() {
		System.setProperty("mail.smtp.port", "3909");
		SbOptions.getInstance().setEmailServer("localhost");
		GreenMail mail = new GreenMail(new ServerSetup(3909, "localhost", "smtp"));
		mail.start();
		return mail;
	}
}
