/*
 * Exercises LWLIntegrationManager against the LwlTutoringServer started in setUp. It uses three
 * subscribers that are reset before every test: a personal student account, a school's shared
 * account (school 42), and one of school account type with school 0. The manager maps subscribers
 * to LWL student ids, registers and unregisters them, buys minute plans and builds session URLs.
 * The tests check the URLs, remaining minutes and exceptions it returns.
 */
package belroria.lwl;

import static belroria.SolutionTestData.sql;
import static belroria.subscriber.SubscriberRows.value;

import belroria.BelroRiaException;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.SubscriberRows;
import belroria.subscriber.PurchasePlan;

import junit.framework.TestCase;

import lwl.LwlTutoringServer;

public class LWLIntegrationManagerTest extends TestCase {

	LWLIntegrationManager _lwl;
	Integer _student;

	protected void setUp() throws Exception {
		LwlTutoringServer.start();
		// The Java string gives the SQL pattern lw\_%, so the underscore matches only a literal
		// underscore and not any character.
		sql("delete from SUBSCRIBERS where id like 'lw\\_%'", "delete from LWL_TUTORING where subscriber_id like 'lw\\_%'",
				"insert into SUBSCRIBERS(id, password, type, status, student_email) values ('lw_ps', 'lw_ps', 'PS', 'A', 'lw-ps@mail.example'),"
						+ " ('lw_multi', 'lw_multi', 'ST', 'A', 'lw-multi@mail.example'), ('lw_bad', 'lw_bad', 'ST', 'A', 'lw-bad@mail.example')",
				"insert into LWL_TUTORING(subscriber_id, school_id, account_type) values ('lw_ps', 0, 0), ('lw_multi', 42, 2), ('lw_bad', 0, 1)");
		_lwl = LWLIntegrationManager.getInstance();
		// The student id is read once per test and used both for the reverse lookup and in the
		// expected URL prefix.
		_student = _lwl.getLwlIntegrationKey("lw_ps").getStudentId();
	}

	public void testStudentAccountAtLwl() throws Exception {
		assertEquals("lw_ps", _lwl.getBelroriaIdFromIntegrationKey(_student));
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("lw_ps");
		// Remaining minutes go from -1 before registration, to 0 after it, and back to -1 after
		// unregistering.
		assertEquals(-1, (int) _lwl.getRemainingMinute("lw_ps"));
		assertTrue(_lwl.registerUserWithLwl(sub));
		// A second registration still returns true. The failure text is kept in the subscriber's
		// comments column.
		assertTrue(_lwl.registerUserWithLwl(sub)); // "already exists" lets it go on
		assertTrue(value("select comments from SUBSCRIBERS where id = 'lw_ps'").indexOf("LWL registration failed: Student " + _student + " already exists") > -1);
		assertEquals(0, (int) _lwl.getRemainingMinute("lw_ps"));
		assertFalse(_lwl.isStudentInActiveSession("lw_ps"));
		assertTrue(_lwl.unregisterUnser("lw_ps"));
		// Unregistering again returns false because the account is already gone.
		assertFalse(_lwl.unregisterUnser("lw_ps"));
		assertEquals(-1, (int) _lwl.getRemainingMinute("lw_ps"));

		String[] unconfigured = { "lw_none", "lw_bad" }; // no LWL_TUTORING row; school type without school
		for (String id : unconfigured) {
			try {
				_lwl.getLwlIntegrationKey(id);
				fail(id);
			} catch (BelroRiaException e) {
			}
		}
	}

	public void testPurchasePricePlan() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("lw_ps");
		sub.setSignupInfo(SubscriberRows.signupInfo("lw-ps@mail.example"));
		_lwl.registerUserWithLwl(sub);
		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_180");
		// While the server does not approve payment, the purchase returns false and the minutes
		// stay at 0.
		assertFalse(_lwl.purchasePricePlan(sub, plan)); // unpaid
		assertEquals(0, (int) _lwl.getRemainingMinute("lw_ps"));
		LwlTutoringServer.setApproved(true);
		try {
			assertTrue(_lwl.purchasePricePlan(sub, plan));
			assertTrue(_lwl.purchasePricePlan(sub, new PurchasePlan("TYPE_SERVICE_BUNDLE_3")));
			// 180 minutes from the first plan plus 25 from bundle 3 gives 205.
			assertEquals(205, (int) _lwl.getRemainingMinute("lw_ps"));
			_lwl.purchasePricePlan(sub, new PurchasePlan("TYPE_SERVICE_SOLUTION"));
			fail();
		} catch (BelroRiaException e) {
			// Finally resets approval so that later tests start unpaid. The failed solution
			// purchase leaves the minutes at 205.
			assertTrue(e.getCause().getMessage().indexOf("Unknown LWL price plan") > -1);
		} finally {
			LwlTutoringServer.setApproved(false);
		}
		assertEquals(205, (int) _lwl.getRemainingMinute("lw_ps"));
	}

	public void testCreateNewSession() throws Exception {
		// PL=2 with the student's number and an empty school number is the prefix for a personal
		// account.
		String prefix = "http://www.instantmathhelp.com/IMHMap/?PL=2&PLStudentNumber=" + _student + "&PLSchoolNumber=&Action=AskQuestion";
		// ContentURL is form-encoded (/ becomes %2F, ? %3F, = %3D), and spaces in the direction
		// become '+'. A video keeps its key as the URL and gets an empty direction.
		assertEquals(prefix + "&ContentURL=%2Ftutor%3Fpid%3Dsamples_1_1_SampleExercises_3_2"
				+ "&ContentDirection=Please+view+the+algebra+solution+before+solving+the+problem.",
				_lwl.createNewSession("lw_ps", "/tutor?pid=samples_1_1_SampleExercises_3_2", "solution"));
		assertEquals(prefix + "&ContentURL=10010&ContentDirection=", _lwl.createNewSession("lw_ps", "10010", "video"));
		// a solution of an unknown book has no direction
		assertTrue(_lwl.createNewSession("lw_ps", "/tutor?pid=nobook_1_1_a_1_1", "solution").endsWith("&ContentDirection="));
		// a school's shared account: the school, no student
		assertTrue(_lwl.createNewSession("lw_multi", "/help/bookindexes/samples", "bookindex").indexOf(
				"PLStudentNumber=&PLSchoolNumber=42&Action=AskQuestion&ContentURL=%2Fhelp%2Fbookindexes%2Fsamples&") > -1);
		try {
			// An unknown content type makes BelroRiaException wrap a cause that names the type.
			_lwl.createNewSession("lw_ps", "/x", "chat");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getCause().getMessage().indexOf("Unknown LWL content type: chat") > -1);
		}
	}
}
