/*
 * Tests the daily stats job. The first test writes three log rows, runs main against a GreenMail
 * SMTP server on port 3910, and checks three things: every pool connection is given back, one mail
 * goes to the stats address, and its table holds today's SOLUTION count. The second test builds
 * the job with nothing listening on that port, so sending fails. setUp points mail.smtp.port at
 * 3910 for both tests, and tearDown clears it so later tests do not inherit it.
 */
package belroria.action;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;
import sb.util.SbException;
import sb.util.SbOptions;
import belroria.BelroRiaLogger;
import belroria.SolutionTestData;
import belroria.util.HMConnectionPool;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class BelroriaStatsTest extends TestCase {

	protected void setUp() {
		SbOptions.getNewInstance();
		System.setProperty("mail.smtp.port", "3910");
	}

	protected void tearDown() {
		System.clearProperty("mail.smtp.port");
	}

	public void testMainLoadsTheLogAndMailsTheDailyCounts() throws Exception {
		// The timestamp makes the message unique, so the query's sum counts only this run's two
		// SOLUTION rows and not rows left by earlier runs.
		String pid = "t10_alg_" + System.currentTimeMillis();
		BelroRiaLogger.logMessage("SOLUTION", pid, "t10stats");
		BelroRiaLogger.logMessage("SOLUTION", pid, "t10stats");
		BelroRiaLogger.logMessage("LOGIN", pid, "t10stats");
		GreenMail mail = new GreenMail(new ServerSetup(3910, null, ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			// Equal counts before and after main show that the run returned each connection it
			// took from the pool.
			int busy = SolutionTestData.busyConnections();
			BelroriaStats.main(new String[0]);
			assertEquals(busy, SolutionTestData.busyConnections());
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("HM Info", message.getSubject());
			assertEquals("stats@reports.example", message.getAllRecipients()[0].toString());
			Connection conn = HMConnectionPool.getConnection();
			try {
				// Column 1 counts all of today's SOLUTION rows, and column 2 counts this run's.
				// The LOGIN row is left out by the TYPE filter. Column 3 is today's date in the
				// form the mail's first cell uses.
				ResultSet rs = conn.createStatement().executeQuery("select count(*), sum(MESSAGE = '" + pid + "' and USERNAME = 't10stats'),"
						+ " date_format(curdate(), '%Y-%m-%d 00:00:00') from HOTMATHLOG where TYPE = 'SOLUTION' and MESSAGEDATE = curdate()");
				rs.next();
				assertEquals(2, rs.getInt(2));
				String body = (String) message.getContent();
				assertTrue(body, body.contains("<tr><td>" + rs.getString(3) + "</td><td>" + rs.getInt(1) + "</td></tr>"));
			} finally {
				conn.close();
			}
		} finally {
			mail.stop();
		}
	}

	public void testUnsentMailFailsTheRun() {
		try {
			// The constructor alone runs the check and the mailing, so with no SMTP server it must
			// throw.
			new BelroriaStats();
			fail("no SMTP server: the run must fail");
		} catch (SbException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while checking subscribers"));
		}
	}
}
