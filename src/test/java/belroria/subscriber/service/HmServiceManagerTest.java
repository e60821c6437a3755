/*
 * Checks how HmServiceManager and BelroRiaSubscriber combine an account's own services with those
 * of the school it links to. It also covers how adding a plan's service extends an existing
 * expiry, PurchasePlan expirations and the service status report. setUp replaces the sm_ rows with
 * a school holding two services and a personal account linked by the school's password. The
 * personal account holds an expired solution and a video service ending ten days from now.
 */
package belroria.subscriber.service;

import static belroria.SolutionTestData.sql;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import junit.framework.TestCase;

public class HmServiceManagerTest extends TestCase {

	HmServiceManager _manager = HmServiceManager.getInstance();

	protected void setUp() throws Exception {
		sql("delete from SUBSCRIBERS where id like 'sm\\_%'",
				"delete from SUBSCRIBERS_SERVICES where subscriber_id like 'sm\\_%'",
				"insert into SUBSCRIBERS(id, password, type, status, linked_account) values"
						+ " ('sm_school', 'sm-school-pass', 'ST', 'A', null), ('sm_ps', 'sm_ps', 'PS', 'A', 'sm-school-pass')",
				"insert into SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_expire, status) values"
						+ " ('sm_school', 'solution', '2099-06-30', 'A'), ('sm_school', 'video_school', '2099-06-30', 'A'),"
						+ " ('sm_ps', 'solution', '2001-01-31', 'A'), ('sm_ps', 'video_all', " + inDays(10) + ", 'A')");
	}

	/**
	 * Returns the date quoted as an SQL literal, ready to splice into the insert.
	 */
	private static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return "'" + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "'";
	}

	/**
	 * Joins service names with spaces and marks each one taken from the linked account, so a whole
	 * list can be compared as one string.
	 */
	private String names(List<BelroRiaSubscriberService> services) {
		String s = "";
		for (BelroRiaSubscriberService service : services)
			s += service.getService().getName() + (service.getFromLinkedAcct() ? "(linked) " : " ");
		return s.trim();
	}

	public void testServicesOfAccountAndLinkedSchool() throws Exception {
		assertEquals(4, _manager.getAllServices().size());
		// getServices keeps the account's own solution and adds only the linked service it lacks.
		// getLatestServices also lists the linked duplicates, and getAllServices adds the tutoring
		// entry that was never bought.
		assertEquals("solution video_all video_school(linked)", names(_manager.getServices("sm_ps")));
		assertEquals("solution video_all solution(linked) video_school(linked)", names(_manager.getLatestServices("sm_ps")));
		assertEquals("solution video_all video_school(linked) tutoring", names(_manager.getAllServices("sm_ps")));

		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("sm_ps");
		assertTrue(sub.getService("solution").isExpired());
		assertFalse(sub.getService("video_all").isExpired());
		// getLatestService returns the linked school's later expiry instead of the account's
		// expired one.
		assertEquals("2099-06-30", sub.getLatestService("solution").getDateExpire().toString());
		try {
			_manager.getServiceDefinition("catchup");
			fail();
		} catch (BelroRiaExceptionSubscriberServiceNotFound e) {
		}
	}

	public void testAddNewServiceCarriesRemainingDaysOver() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("sm_ps");
		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_VIDEO_ALL_DEMO");
		sub.addService(BelroRiaSubscriberServiceFactory.create("video_all"), plan);
		sub.addService(BelroRiaSubscriberServiceFactory.create("solution"), plan);
		sub.addService(BelroRiaSubscriberServiceFactory.create("video_school"), plan);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 3);
		String threeMonths = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		long carried = sub.getService("video_all").getDateExpire().getTime() - java.sql.Date.valueOf(threeMonths).getTime();
		// video_all had ten days left, so adding the three-month plan puts its expiry ten days
		// past three months, or nine when the partial day is dropped. The expired solution and the
		// video_school service the account did not hold get exactly three months.
		assertTrue("the 10 days left, counted to the start of their last day", carried == 9 * 86400000L || carried == 10 * 86400000L);
		assertEquals(threeMonths, sub.getService("solution").getDateExpire().toString());
		assertEquals(threeMonths, sub.getService("video_school").getDateExpire().toString());
	}

	public void testPurchasePlanExpirations() throws Exception {
		// A fixed plan returns one set date, while a numbered plan returns today plus two months.
		// The plan name is matched regardless of case.
		assertEquals("31 Aug, 2009", new PurchasePlan("TYPE_NETTREKKER").getExpirationString());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 2);
		assertEquals(new SimpleDateFormat("dd MMM, yyyy").format(c.getTime()), new PurchasePlan("type_nettrekker_60").getExpirationString());
		List<BelroRiaSubscriberService> bundle = new PurchasePlan("TYPE_SERVICE_BUNDLE_1").getServices();
		assertEquals("solution video_school tutoring", names(bundle));
		assertFalse(bundle.get(2).isExpired());
		try {
			new PurchasePlan("TYPE_NONE");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	public void testServicesStatusAsTextAndHtml() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("sm_ps");
		String text = sub.getServicesStatusAsText();
		// The text lists each service with its state, and the HTML has one table row per service.
		// The video line shows the linked school's expiry rather than the account's own.
		assertTrue(text, text.startsWith("Your services:\n  Solutions: expired 2001-01-31\n"));
		assertTrue(text, text.indexOf("Live Tutoring: not purchased") > -1 && text.trim().endsWith("Videos: active until 2099-06-30"));
		String html = sub.getServicesStatusAsHtml();
		assertTrue(html, html.indexOf("Services of account sm_ps") > -1 && html.indexOf("<tr><td>Videos</td><td>active until 2099-06-30</td></tr>") > -1);
	}
}
