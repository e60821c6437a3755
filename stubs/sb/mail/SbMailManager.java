/* Stand-in for the maker's sb utility library (sb.mail.SbMailManager): sends mail by SMTP (javax.mail) through the SbOptions e-mail server. */
package sb.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import sb.util.SbException;
import sb.util.SbOptions;

public class SbMailManager {
	private static SbMailManager __instance;

	private String _from = "belroria@localhost";

	private SbMailManager() {
	}

	public static synchronized SbMailManager getInstance() {
		if (__instance == null) {
			__instance = new SbMailManager();
		}
		return __instance;
	}

	/** The default sender. */
	public String getFrom() {
		return _from;
	}

	/** Sends an HTML message to every address in to. */
	public void sendMessage(String subject, String body, String[] to, String from) throws SbException {
		StringBuilder list = new StringBuilder();
		for (String address : to) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(address);
		}
		sendMessage(subject, body, list.toString(), from, "text/html", null);
	}

	public void sendMessage(String subject, String body, String to, String from, String contentType) throws SbException {
		sendMessage(subject, body, to, from, contentType, null);
	}

	/** to and cc may hold several comma-separated addresses; cc may be null. */
	public void sendMessage(String subject, String body, String to, String from, String contentType, String cc)
			throws SbException {
		String host = SbOptions.getInstance().getEmailServer();
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null && cc.length() > 0) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			}
			msg.setSubject(subject, "UTF-8");
			if (contentType.toLowerCase().indexOf("charset") == -1) {
				contentType += "; charset=UTF-8";
			}
			msg.setContent(body, contentType);
			Transport.send(msg);
		} catch (MessagingException e) {
			throw new SbException(e, "Could not send mail '" + subject + "' to " + to + " via " + host + ": " + e.getMessage());
		}
	}
}
