/*
 * Tests a personal BelroRiaSubscriber's purchases, account updates, reset and invalidation, and
 * batch creation from templates. setUp clears the st- and vk rows and inserts st_school, whose
 * password other accounts link to. It then creates a fresh personal account and removes any
 * services and transactions stored for it. The declined test relies on PayPalManager's default.
 * The test that approves payments restores that default in finally.
 */
package belroria.subscriber;

import static belroria.SolutionTestData.sql;
import static belroria.subscriber.SubscriberRows.value;

import belroria.BelroRiaException;
import belroria.SolutionTestData;
import belroria.paypal.PayPalManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

public class BelroRiaSubscriberTest extends TestCase {

	BelroRiaSubscriber _sub;

	protected void setUp() throws Exception {
		sql("delete from SUBSCRIBERS where student_email like 'st-%' or id like 'st\\_%' or id like 'vk%' or id like 'st-tpl%'",
				"delete from SUBSCRIBERS_SERVICES where subscriber_id like 'st\\_%'",
				"insert into SUBSCRIBERS(id, password, type, status, student_email) values ('st_school', 'st-school-pass', 'ST', 'A', 'st-school@mail.example')");
		_sub = BelroRiaSubscriberManager.newSubscriber("PS", "Pat Lee", "st-parent@mail.example", "Sam Lee", "st-sam@mail.example",
				"20854", "web", "", "signup", "public", "X");
		sql("delete from SUBSCRIBERS_SERVICES where subscriber_id = '" + _sub.getId() + "'",
				"delete from TRANSACTIONS where subscriber_id = '" + _sub.getId() + "'");
	}

	/**
	 * Sends the plans with one fixed card and billing address, so tests differ only in the plans
	 * and in PayPalManager's approval setting.
	 */
	private void purchase(String... plans) throws Exception {
		List<PurchasePlan> list = new java.util.ArrayList<PurchasePlan>();
		for (String plan : plans)
			list.add(new PurchasePlan(plan));
		_sub.purchaseBelroria("127.0.0.1", list, "4111111111111111", "Visa", "123", "12", "2030", "20854", "MD", "1 Main St", "",
				"Potomac", "Pat", "Lee");
	}

	/**
	 * Returns today's date moved by whole months, in the yyyy-MM-dd form used for stored expiry
	 * dates.
	 */
	private String inMonths(int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public void testDeclinedPurchaseGrantsNothing() throws Exception {
		try {
			purchase("TYPE_SERVICE_SOLUTION");
			fail();
		} catch (BelroRiaExceptionPurcaseException e) {
			assertFalse(e.getResult().isSuccess());
		}
		// A declined charge leaves no service and no transaction, only a note in the subscriber's
		// comments.
		assertTrue(_sub.getServices().isEmpty());
		assertEquals("0", value("select count(*) from TRANSACTIONS where subscriber_id = '" + _sub.getId() + "'"));
		assertTrue(value("select comments from SUBSCRIBERS where id = '" + _sub.getId() + "'").indexOf("Purchase failed (order_id=null, approved=false)") > -1);
	}

	public void testApprovedPurchaseOfSeveralPlans() throws Exception {
		GreenMail mail = SubscriberRows.startMailServer();
		PayPalManager.setApproved(true);
		try {
			purchase("TYPE_SERVICE_SOLUTION", "TYPE_SERVICE_VIDEO_ALL_DEMO");
			// Each plan sets its own term, counted from today: twelve months for the solution plan
			// and three for the video demo plan.
			assertEquals(inMonths(12), _sub.getService("solution").getDateExpire().toString());
			assertEquals(inMonths(3), _sub.getService("video_all").getDateExpire().toString());
			assertEquals(2, _sub.getServices().size());
			String trans = value("select concat(order_id, ' ', comments) from TRANSACTIONS where subscriber_id = '" + _sub.getId() + "'");
			// One transaction row records both plans, and its order id begins with PP- followed by
			// the subscriber id.
			assertTrue(trans, trans.startsWith("PP-" + _sub.getId()) && trans.indexOf("plans: TYPE_SERVICE_SOLUTION,TYPE_SERVICE_VIDEO_ALL_DEMO") > -1);

			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage msg = mail.getReceivedMessages()[0];
			assertEquals("Your Belroria registration", msg.getSubject());
			assertEquals("st-sam@mail.example", msg.getAllRecipients()[0].toString());
			String body = GreenMailUtil.getBody(msg);
			// The registration mail gives the id as the password and reports each service's
			// status.
			assertTrue(body, body.indexOf("Password: " + _sub.getId()) > -1 && body.indexOf("Solutions: active until " + inMonths(12)) > -1);
		} finally {
			PayPalManager.setApproved(false);
			mail.stop();
		}
	}

	public void testResetAndInvalidate() throws Exception {
		// Linking uses the school's password, not its id.
		BelroRiaSubscriber.updateAccount("linkedAccount", "st-school-pass", _sub.getId());
		sql("insert into SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_expire, status) values ('" + _sub.getId() + "', 'solution', '2099-01-01', 'A')");
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(_sub.getId());
		sub.invalidate();
		assertFalse(BelroRiaSubscriberManager.findSubscriber(_sub.getId()).isValid());

		// Resetting makes the account valid again and removes both the link and its services.
		sub.resetAccount();
		sub = BelroRiaSubscriberManager.findSubscriber(_sub.getId());
		assertTrue(sub.isValid());
		assertNull(sub.getLinkedAccount());
		assertTrue(sub.getServices().isEmpty());
	}

	public void testUpdateAccountAndLinking() throws Exception {
		String id = _sub.getId();
		BelroRiaSubscriber.updateAccount("email", "st-new@mail.example", id);
		BelroRiaSubscriber.updateAccount("password", "st-pw", id);
		assertEquals(id, BelroRiaSubscriberManager.findSubscriberByEmailPassword("st-new@mail.example", "st-pw").getId());
		BelroRiaSubscriber.updateAccount("linkedAccount", "st-school-pass", id);
		assertEquals("st-school-pass", BelroRiaSubscriberManager.findSubscriber(id).getLinkedAccount());
		BelroRiaSubscriber.updateAccount("linkedAccount", "none", id);
		assertNull(BelroRiaSubscriberManager.findSubscriber(id).getLinkedAccount());

		BelroRiaSubscriberManager.newSubscriber("PS", "Other", "st-o@mail.example", "Other", "st-taken@mail.example", "1", "", "", "", "", "X");
		// These changes are refused: an e-mail another account already uses, a link to a password
		// no school has, and a link to the account's own id.
		String[][] refused = { { "email", "st-taken@mail.example" }, { "linkedAccount", "st-no-school" }, { "linkedAccount", id } };
		for (String[] change : refused) {
			try {
				BelroRiaSubscriber.updateAccount(change[0], change[1], id);
				fail(change[1]);
			} catch (BelroRiaException e) {
			}
		}
		try {
			BelroRiaSubscriber.updateAccount("zip", "1", id);
			fail();
		} catch (BelroRiaException e) {
			// An unknown field name fails with a BelroRiaException that wraps an
			// IllegalArgumentException.
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	public void testCreateAccountsFromTemplates() throws Exception {
		// The count of busy pooled connections is taken before the calls and compared afterwards,
		// which checks that the template methods and addTransactionRecord return every connection
		// they take.
		int busy = SolutionTestData.busyConnections();
		String[] ids = BelroRiaSubscriber.createAccountsFromTemplate(2, "PS", "A", "TYPE_VIDEO", "st-x@mail.example", "batch");
		for (String id : ids) {
			assertTrue(id, id.startsWith("vk") && BelroRiaSubscriberManager.isValidRegistration(id));
			assertEquals("PS A X batch", value("select concat_ws(' ', type, status, payment_method, comments) from SUBSCRIBERS where id = '" + id + "'"));
		}
		// The $ in the pattern is replaced by numbers counting up from the start value, giving 5
		// and 6 for two accounts.
		ids = BelroRiaSubscriber.createAccountsFromTemplate2(new PurchasePlan("TYPE_SERVICE_SOLUTION_3MONTH"), 2, 5, "st-tpl$", "ST", "A",
				"TYPE_ONE", "st-t@mail.example", "batch2");
		assertEquals(Arrays.asList("st-tpl5", "st-tpl6"), Arrays.asList(ids));
		assertEquals(inMonths(3) + " st-t@mail.example", value("select concat_ws(' ', date_expire, student_email) from SUBSCRIBERS where id = 'st-tpl6'"));
		_sub.addTransactionRecord("st-order", "st-x@mail.example", "batch");
		assertEquals(busy, SolutionTestData.busyConnections());
	}
}
