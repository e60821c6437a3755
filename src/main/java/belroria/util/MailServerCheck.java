package belroria.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import sb.util.SbOptions;

/** Checks that the mail server that carries mail between this host and the outside answers. */
public class MailServerCheck {

	private static MailServerCheck __instance;

	/**
	 * Created lazily; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized MailServerCheck getInstance() {
		if (__instance == null) {
			__instance = new MailServerCheck();
		}
		return __instance;
	}

	public boolean checkGMailToLocalhost(StringBuilder sb) {
		// Probes the SMTP server on localhost.
		return checkSmtp("localhost", sb);
	}

	public boolean checkLocalhostToGMail(StringBuilder sb) {
		// Probes the mail server configured in SbOptions.
		return checkSmtp(SbOptions.getInstance().getEmailServer(), sb);
	}

	/** true when the SMTP server on host greets with 220 */
	private boolean checkSmtp(String host, StringBuilder sb) {
		boolean ok = false;
		try {
			// Port 25 with a 10-second read timeout. The connect itself has no timeout set, so it
			// waits as long as the OS does.
			Socket socket = new Socket(host, 25);
			try {
				socket.setSoTimeout(10 * 1000);
				String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				// Only the first line counts. Any other code, or a connection closed before a
				// line, is a failure.
				ok = greeting != null && greeting.startsWith("220");
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			// not reachable
		}
		// The result line is appended whether the check passed or not.
		sb.append("Mail server: ").append(host).append(ok ? " OK" : " *** NOT OK ***").append(System.getProperty("line.separator"));
		return ok;
	}
}
