/*
 * Tests buying a tutoring-minutes plan, which needs both payment approval and the tutoring server.
 * setUp starts LwlTutoringServer, recreates the tu- personal account with billing details, and
 * approves payments. tearDown resets both approval flags, so a test that does not approve the
 * tutoring server gets the refusal path.
 */
package belroria.subscriber.service;

import static belroria.SolutionTestData.sql;
import static belroria.subscriber.SubscriberRows.value;

import belroria.BelroRiaException;
import belroria.lwl.LWLIntegrationManager;
import belroria.paypal.PayPalManager;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.SubscriberRows;
import belroria.subscriber.PurchasePlan;

import java.util.Arrays;

import junit.framework.TestCase;

import lwl.LwlTutoringServer;

public class BelroRiaSubscriberServiceTutoringTest extends TestCase {

	BelroRiaSubscriber _sub;

	protected void setUp() throws Exception {
		LwlTutoringServer.start();
		sql("delete from SUBSCRIBERS where student_email = 'tu-sam@mail.example'");
		_sub = BelroRiaSubscriberManager.newSubscriber("PS", "Pat Lee", "tu-pat@mail.example", "Sam Lee", "tu-sam@mail.example",
				"20854", "web", "", "signup", "public", "X");
		_sub.setSignupInfo(SubscriberRows.signupInfo("tu-pat@mail.example"));
		PayPalManager.setApproved(true);
	}

	protected void tearDown() {
		PayPalManager.setApproved(false);
		LwlTutoringServer.setApproved(false);
	}

	private void purchase() throws Exception {
		_sub.purchaseBelroria("127.0.0.1", Arrays.asList(new PurchasePlan("TYPE_SERVICE_TUTORING_100")), "4111111111111111", "Visa",
				"123", "12", "2030", "20854", "MD", "1 Main St", "", "Potomac", "Pat", "Lee");
	}

	public void testPurchaseInstallsTutoring() throws Exception {
		// With the tutoring server approving, the service becomes active and the account gets the
		// plan's 100 minutes. The registered student id and the completed purchase are both noted
		// in the comments.
		LwlTutoringServer.setApproved(true);
		purchase();
		assertEquals("A", _sub.getService("tutoring").getStatus());
		assertEquals(100, (int) LWLIntegrationManager.getInstance().getRemainingMinute(_sub.getId()));
		int student = LWLIntegrationManager.getInstance().getLwlIntegrationKey(_sub.getId()).getStudentId();
		String comments = value("select comments from SUBSCRIBERS where id = '" + _sub.getId() + "'");
		assertTrue(comments, comments.indexOf("LWL registration: " + student) > -1 && comments.indexOf("Purchase complete") > -1);
	}

	public void testMinutesRefusedByLwl() throws Exception {
		try {
			purchase();
			fail();
		} catch (BelroRiaException e) {
			// The refusal arrives as the cause of the BelroRiaException, and neither a transaction
			// nor any minutes are recorded.
			assertTrue(e.getCause().getMessage().indexOf("LWL tutoring minutes not purchased: TYPE_SERVICE_TUTORING_100") > -1);
		}
		assertEquals("0", value("select count(*) from TRANSACTIONS where subscriber_id = '" + _sub.getId() + "'"));
		assertEquals(0, (int) LWLIntegrationManager.getInstance().getRemainingMinute(_sub.getId()));
	}
}
