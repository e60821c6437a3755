/*
 * Integration tests that call the LWLIntegrationManager singleton for one fixed account. They
 * cover session URLs for several content contexts, account and key lookup, user registration and
 * removal, plan purchases with remaining-minute checks, student session status, and keeping card
 * data out of the text built for a request. Several tests change shared account state, so their
 * results depend on what earlier calls left behind.
 */
package belroria.lwl;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.BelroRiaSubscriberSignupInfo;
import belroria.subscriber.PurchasePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import sb.util.SbUtilities;

public class LwlIntegrationManager_Test extends TestCase {

	/**
	 * Subscriber id used by every test method.
	 */
	String TEST_ID = "vtest";
	String TEST_SCHOOL_ID = "test_school";
	
	public LwlIntegrationManager_Test(String name) {
		super(name);
	}

	/**
	 * Book-index context whose target is passed inside a content parameter of a login path. Like
	 * the other session tests, it only checks that the returned URL contains SchoolNumber and
	 * ContentDirection.
	 */
	public void testCreateSession6ContextBookindex() throws Exception {
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID,
				"/login?hmid=lwl100&content=/help/bookindexes/bailey109/index.html?myhm=true",
				"bookindex");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	/**
	 * School id and student id come from the same account-info lookup; this test requires a
	 * positive school id.
	 */
	public void testGetSchoolId() throws Exception {
		LWLIntegrationManager.LwlAccountInfo accountInfo = LWLIntegrationManager.getInstance()
				.getLwlIntegrationKey(TEST_ID);
		assertNotNull(accountInfo);
		assertTrue(accountInfo.getSchoolId() > 0);
	}

	/**
	 * Solution context with the pid in the query string; the text after "pid=" is the problem id.
	 */
	public void testCreateSession1ContextSolution() throws Exception {
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/tutor?pid=mini6and7gt_2_1_1_1_10", "solution");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	/**
	 * Same problem id, but with "pid=" placed after a '#' fragment instead of a '?' query.
	 */
	public void testCreateSession2ContextSolution() throws Exception {
		String url = LWLIntegrationManager
				.getInstance()
				.createNewSession(TEST_ID,
						"/help/bookindexes/mini6and7gt#pid=mini6and7gt_2_1_1_1_10",
						"solution");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	/**
	 * Solution pid that contains a word section name among its numeric parts, placed after both a
	 * query and a fragment.
	 */
	public void testCreateSession3ContextSolution() throws Exception {
		String url = LWLIntegrationManager
				.getInstance()
				.createNewSession(
						TEST_ID,
						"/help/bookindexes/brown97/index.html?myhm=true#pid=brown97_8_8_WrittenExercises_25_387",
						"solution");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	/**
	 * Book-index context given as a bare directory path with no query or fragment.
	 */
	public void testCreateSession4ContextBookindex() throws Exception {
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/help/bookindexes/mini6and7gt", "bookindex");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	/**
	 * Book-index path whose fragment carries pid=index rather than a problem id.
	 */
	public void testCreateSession5ContextBookindex() throws Exception {
		String url = LWLIntegrationManager
				.getInstance()
				.createNewSession(TEST_ID,
						"/help/bookindexes/brown97/index.html?myhm=true#pid=index",
						"bookindex");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	/**
	 * Video context that passes a digits-only string rather than a path.
	 */
	public void testCreateSession5ContextVideo() throws Exception {
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "10010", "video");
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}



	/**
	 * Auto-recharge plan; afterward only a positive balance is required, not an exact count.
	 */
	public void testPurchasePricePlan1() throws Exception {

		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
		SbUtilities.getDate("2010-12-1");
		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_50_AUTORECHARGE");
		BelroRiaSubscriberSignupInfo signupInfo = new BelroRiaSubscriberSignupInfo();
		signupInfo.setBillingAddress("BillingAddTest");
		signupInfo.setBillingCity("Potomac");
		signupInfo.setBillingState("MD");
		signupInfo.setBillingZip("12345");

		signupInfo.setFirstName("FirstNameTest");
		signupInfo.setLastName("LastNameTest");

		
		signupInfo.setCardType("Visa");
		signupInfo.setCardNumber("4012888888881881");
		signupInfo.setCardCcv("999");
		signupInfo.setCardExpMonth("12");
		signupInfo.setCardExpYear("10");

		signupInfo.setCardEmail(TEST_ID + "@mail.example");
		sub.setSignupInfo(signupInfo);

		Boolean b = LWLIntegrationManager.getInstance().purchasePricePlan(sub, plan);
		assertNotNull(b);

		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(TEST_ID);
		assertTrue(mins > 0);
	}

	public void testRegisterRemoveUser() throws Exception {
		BelroRiaSubscriberManager.findSubscriber(TEST_ID);
		// Removal here and the registration test below act on the same account, and both must
		// return true.
		Boolean b = LWLIntegrationManager.getInstance().unregisterUnser(TEST_ID);
		assertTrue(b);
		
	}
	public void testRegisterWithLwl() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
		Boolean b = LWLIntegrationManager.getInstance().registerUserWithLwl(sub);
		assertTrue(b);
		
	}
	public void testGetIntegrationKey() throws Exception {
		// The student id from the integration lookup must be positive.
		Integer key = LWLIntegrationManager.getInstance().getLwlIntegrationKey(TEST_ID).getStudentId();
		assertNotNull(key);
		assertTrue(key > 0);
	}

	/**
	 * One-charge plan; it expects exactly 50 minutes afterward, which is the starting balance the
	 * next test's comment assumes.
	 */
	public void testPurchasePricePlan2() throws Exception {

		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
		SbUtilities.getDate("2010-12-1");
		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_50_ONECHARGE");
		BelroRiaSubscriberSignupInfo signupInfo = new BelroRiaSubscriberSignupInfo();
		signupInfo.setBillingAddress("BillingAddTest");
		signupInfo.setBillingCity("Potomac");
		signupInfo.setBillingState("MD");
		signupInfo.setBillingZip("12345");

		signupInfo.setFirstName("FirstNameTest");
		signupInfo.setLastName("LastNameTest");

		
		signupInfo.setCardType("Visa");
		signupInfo.setCardNumber("4012888888881881");
		signupInfo.setCardCcv("999");
		signupInfo.setCardExpMonth("12");
		signupInfo.setCardExpYear("10");

		signupInfo.setCardEmail("noone@nowhere.com");
		sub.setSignupInfo(signupInfo);

		Boolean b = LWLIntegrationManager.getInstance().purchasePricePlan(sub, plan);
		assertNotNull(b);

		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(TEST_ID);
		assertTrue(mins == 50);
	}
	
	/**
	 * The expected total builds on the balance left by testPurchasePricePlan2, so the result
	 * depends on the account's minutes before this test runs.
	 */
	public void testPurchasePricePlan3() throws Exception {

		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
		SbUtilities.getDate("2010-12-1");
		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_180");
		BelroRiaSubscriberSignupInfo signupInfo = new BelroRiaSubscriberSignupInfo();
		signupInfo.setBillingAddress("BillingAddTest");
		signupInfo.setBillingCity("Potomac");
		signupInfo.setBillingState("MD");
		signupInfo.setBillingZip("12345");

		signupInfo.setFirstName("FirstNameTest");
		signupInfo.setLastName("LastNameTest");

		signupInfo.setCardEmail("noone@nowhere.com");
		signupInfo.setCardType("Visa");
		signupInfo.setCardNumber("4012888888881881");
		signupInfo.setCardCcv("999");
		signupInfo.setCardExpMonth("12");
		signupInfo.setCardExpYear("10");
		sub.setSignupInfo(signupInfo);

		Boolean b = LWLIntegrationManager.getInstance().purchasePricePlan(sub, plan);
		assertNotNull(b);

		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(TEST_ID);
		assertTrue(mins == 230);// we started with 50 minutes above, then we
								// bought a plan with 180
	}

	public void testGetRemainingMinutes() throws Exception {
		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(TEST_ID);
		System.out.println("Remaining minute: " + mins);
		assertNotNull(mins);

	}
	
	public void testIsStudentActive() throws Exception {
		// Only a non-null answer is required, whether or not a session is active.
		Boolean b = LWLIntegrationManager.getInstance().isStudentInActiveSession(TEST_ID);
		assertNotNull(b);
	}
	
	public void testObfuscateLwlXmlRpcCC() throws Exception {
		// Parameter map in the shape of a card-payment request, wrapped in a one-element list
		// before it is passed in.
		Map<String,Object> htParams = new HashMap<String,Object>();

        htParams.put("PL", "2");               // constant
        htParams.put("SecurityKey", "SECURITY_KEY_PLACEHOLDER");   // constant
        htParams.put("PLStudentNumber", "1234");
        htParams.put("CardHolderFirstName", "FirstNameTest");
        htParams.put("CardHolderLastName", "LastNameTest");

        htParams.put("CardType", "VISA");
        htParams.put("CCNumber", "4012888888881881");
        htParams.put("CVV", "999");  // 3 digits on back
        htParams.put("DateExpire", "1210");

        htParams.put("BillingAddress", "123 A Street");        
        htParams.put("City", "Hayward");
        htParams.put("State", "CA");
        htParams.put("ZipCode", "94541");

        htParams.put("PricePlan", "85");
        htParams.put("Email", "support@mail.example");  // a valid email of the cardholder

        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        list.add(htParams);
        
        String result = LWLIntegrationManager.getInstance().obfuscateLwlXmlRpcCC(list);
                
        // The returned text must contain neither the card number nor the CVV string taken from the
        // map.
        assertTrue(result.indexOf((String) htParams.get("CCNumber")) < 0);
        assertTrue(result.indexOf((String) htParams.get("CVV")) < 0);
	}
}
