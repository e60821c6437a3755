/*
 * Exercises BelroRiaSubscriberManager's static account operations against the database. It covers
 * creating personal and school accounts, finding them by id, e-mail and password, validating
 * registration ids, creating a member directory and mailing account details. setUp deletes every
 * row whose e-mail or id carries the mt prefix, so each test starts only from accounts it creates
 * itself.
 */
package belroria.subscriber;

import static belroria.SolutionTestData.sql;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;

import java.io.File;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

public class BelroRiaSubscriberManagerTest extends TestCase {

	protected void setUp() throws Exception {
		sql("delete from SUBSCRIBERS where student_email like 'mt-%' or id like 'mt\\_%'");
	}

	public void testCreateAndFindSubscriber() throws Exception {
		// The generated id also serves as the new account's password: lookup by e-mail with the id
		// as password finds the account, and so does lookup by id alone.
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.newSubscriber("PS", "Pat Lee", "mt-parent@mail.example", "Sam Lee",
				"mt-sam@mail.example", "20854", "web", "", "signup", "public", "X");
		String id = sub.getId();
		assertTrue(id, BelroRiaSubscriberManager.isValidRegistration(id));
		assertEquals("mt-sam@mail.example", BelroRiaSubscriberManager.findSubscriber(id).getEmail());
		assertEquals(id, BelroRiaSubscriberManager.findSubscriberByEmail("mt-sam@mail.example").getId());
		assertEquals(id, BelroRiaSubscriberManager.findSubscriberByEmailPassword("mt-sam@mail.example", id).getId());
		assertEquals(id, BelroRiaSubscriberManager.findSubscriberByIdPassword(id).getId());
		// A personal account is not returned by the school-only lookup.
		assertNull(BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(id));
		assertTrue(BelroRiaSubscriberManager.doesEmailExistInAPersonaAccount("mt-sam@mail.example"));
		assertFalse(BelroRiaSubscriberManager.doesEmailExistInAPersonaAccount("mt-none@mail.example"));
	}

	public void testUnknownAccountsAndMissingEmail() throws Exception {
		try {
			BelroRiaSubscriberManager.findSubscriber("mt_none");
			fail();
		} catch (BelroRiaExceptionUserUnknown e) {
		}
		try {
			BelroRiaSubscriberManager.findSubscriberByEmailPassword("mt-none@mail.example", "x");
			fail();
		} catch (BelroRiaExceptionUserUnknown e) {
		}
		try {
			// An empty student e-mail makes creation fail, with a message that names the
			// student_email column.
			BelroRiaSubscriberManager.newSubscriber("PS", "Pat", "mt-p@mail.example", "Sam", "", "1", "", "", "", "", "X");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("student_email") > -1);
		}
	}

	public void testIsValidRegistration() {
		// Codes that differ by one character, or have the wrong length or letters, are rejected. A
		// valid code may carry extra text after a colon.
		assertTrue(BelroRiaSubscriberManager.isValidRegistration("ac861cd"));
		assertTrue(BelroRiaSubscriberManager.isValidRegistration("ca14ba:extra"));
		assertFalse(BelroRiaSubscriberManager.isValidRegistration("ac862cd"));
		assertFalse(BelroRiaSubscriberManager.isValidRegistration("ac7c"));
		assertFalse(BelroRiaSubscriberManager.isValidRegistration("acxyzcd"));
	}

	public void testCreateBasicAccountAndMemberDirectory() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.createBasicAccount("mt_school", "High school", "ST", "mt-admin@mail.example", "made by test",
				java.sql.Date.valueOf("2099-06-30"));
		assertEquals("2099-06-30", SubscriberRows.value("select date_expire from SUBSCRIBERS where id = 'mt_school'"));
		assertTrue(sub.isValid());
		assertEquals("mt_school", BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword("mt_school").getId());

		File dir = BelroRiaSubscriberManager.createMemberDirectory("mt_school");
		assertTrue(dir.isDirectory());
		// The member directory is created under web/help/member, relative to the working
		// directory.
		assertEquals(new File("web/help/member/mt_school").getAbsoluteFile(), dir.getAbsoluteFile());
	}

	public void testEmailAllUserInfo() throws Exception {
		sql("insert into SUBSCRIBERS(id, password, type, status, student_email, date_expire) values"
				+ " ('mt_active', 'mt_active', 'PS', 'A', 'mt-forgot@mail.example', '2099-01-31'),"
				+ " ('mt_old', 'mt_old', 'PS', 'A', 'mt-forgot@mail.example', '2001-01-31'),"
				+ " ('mt_closed', 'mt_closed', 'PS', 'C', 'mt-forgot@mail.example', '2099-01-31')");
		// Starting the mail server points outgoing mail at it, so the manager's message is caught
		// here. Stopping it in finally frees the port.
		GreenMail mail = SubscriberRows.startMailServer();
		try {
			BelroRiaSubscriberManager.emailAllUserInfo("mt-forgot@mail.example");
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage msg = mail.getReceivedMessages()[0];
			assertEquals("Your Belroria account information", msg.getSubject());
			assertEquals("mt-forgot@mail.example", msg.getAllRecipients()[0].toString());
			String body = GreenMailUtil.getBody(msg);
			// Three accounts share this e-mail, but only the active, unexpired one is listed; the
			// expired and the closed accounts are left out.
			assertTrue(body, body.indexOf("Account id: mt_active (expires 2099-01-31)") > -1);
			assertTrue(body, body.indexOf("mt_old") == -1 && body.indexOf("mt_closed") == -1);
			try {
				BelroRiaSubscriberManager.emailAllUserInfo("mt-none@mail.example");
				fail();
			} catch (BelroRiaException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("No valid subscriber information"));
			}
		} finally {
			mail.stop();
		}
	}
}
