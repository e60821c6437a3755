/*
 * Drives the Login servlet directly, without a container, by handing it dynamic-proxy request and
 * response objects, and checks where each login lands. setUp replaces the lt_ and nt_lt subscriber
 * rows with five accounts that differ in type, status and geo-check flag, and gives only lt_school
 * a service. Each login call resets the captured redirect, forward, cookies and body, so the
 * assertions after a call see only that call's answer.
 */
package belroria.servlet;

import static belroria.SolutionTestData.sql;
import static belroria.subscriber.SubscriberRows.value;

import belroria.BelroRiaProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

public class LoginTest extends TestCase {

	/**
	 * These hold what the last login call produced: cookies keyed by name, the sendRedirect
	 * target, the path passed to getRequestDispatcher, and all text written to the response
	 * writer.
	 */
	Map<String, Cookie> _cookies;
	String _redirect, _forward;
	StringWriter _body;

	protected void setUp() throws Exception {
		// The LIKE patterns escape the underscore, which is otherwise a one-character wildcard, so
		// only ids that start with the literal prefix are deleted before the rows are inserted
		// again.
		sql("delete from SUBSCRIBERS where id like 'lt\\_%' or id like 'nt\\_lt%'",
				"delete from SUBSCRIBERS_SERVICES where subscriber_id like 'lt\\_%' or subscriber_id like 'nt\\_lt%'",
				"insert into SUBSCRIBERS(id, password, type, status, student_email, check_geo_location) values"
						+ " ('lt_school', 'lt-pass', 'ST', 'A', 'lt-school@mail.example', 0),"
						+ " ('lt_ps', 'lt-secret', 'PS', 'A', 'lt-ps@mail.example', 0),"
						+ " ('lt_new', 'lt_new', 'PS', 'A', 'lt-new@mail.example', 0),"
						+ " ('lt_off', 'lt-off', 'ST', 'N', 'lt-off@mail.example', 0),"
						+ " ('lt_geo', 'lt-geo', 'ST', 'A', 'lt-geo@mail.example', 1)",
				"insert into SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_created, date_expire, status)"
						+ " values ('lt_school', 'solution', '2026-01-01', '2099-12-31', 'A')");
	}

	/** runs Login with the query's parameters (and Referer), the cookies given, and keeps what it answered */
	private void login(String query, final Cookie... cookies) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		// Splits on the first '=' only, so a value may itself contain '='. A bare name such as
		// byid maps to the empty string.
		for (String pair : query.split("&"))
			params.put(pair.split("=", 2)[0], pair.indexOf('=') < 0 ? "" : pair.split("=", 2)[1]);
		_cookies = new HashMap<String, Cookie>();
		_redirect = _forward = null;
		_body = new StringWriter();
		new Login().service(proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, final Object[] args) {
				// getParameter and getHeader read the same map, which is how a Referer pair in the
				// query reaches the servlet as a header.
				if (m.getName().equals("getParameter") || m.getName().equals("getHeader"))
					return params.get(args[0]);
				// An empty cookie list is returned as null, as a servlet container does for a
				// request that has no cookies.
				if (m.getName().equals("getCookies"))
					return cookies.length == 0 ? null : cookies;
				if (m.getName().equals("getRemoteAddr"))
					return "127.0.0.1";
				// The dispatcher proxy records the requested path in _forward on any call, so a
				// forward is counted even though nothing is rendered.
				if (m.getName().equals("getRequestDispatcher"))
					return proxy(RequestDispatcher.class, new InvocationHandler() {
						public Object invoke(Object p, Method m, Object[] a) {
							return _forward = (String) args[0];
						}
					});
				return null;
			}
		}), proxy(HttpServletResponse.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("addCookie"))
					_cookies.put(((Cookie) args[0]).getName(), (Cookie) args[0]);
				if (m.getName().equals("sendRedirect"))
					_redirect = (String) args[0];
				// Each getWriter call wraps the same StringWriter, so text from several calls
				// accumulates in _body. Every other response method returns null.
				return m.getName().equals("getWriter") ? new PrintWriter(_body) : null;
			}
		}));
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}

	public void testSchoolLoginSetsCookiesAndCheckAnswersOkThenRefresh() throws Exception {
		// An external content URL gets the default /index.html, while a subject page is redirected
		// to its copy in the static library directory.
		login("hmid=lt-pass&content=https://other.example/page.html");
		assertEquals("/index.html", _redirect);
		login("hmid=lt-pass&content=/home2/subjects/algebra.html");
		assertEquals(BelroRiaProperties.getInstance().getStaticLibraryDir() + "/algebra1-library.html", _redirect);
		assertEquals("lt_school", _cookies.get("belroria_registration").getValue());
		Cookie account = _cookies.get("hm_account");
		String json = URLDecoder.decode(account.getValue(), "UTF-8");
		assertTrue(json, json.indexOf("\"accessCode\":\"lt_school\"") > -1 && json.indexOf("\"name\":\"solution\"") > -1);

		// The check request sends back the hm_account cookie from the login. It answers OK at
		// first, answers REFRESH with a new hm_account cookie after the service's expiry is
		// changed in the database, and also answers REFRESH for a cookie whose services list is
		// null.
		login("action=check&hmid=lt-pass", account);
		assertEquals("OK", _body.toString());

		sql("update SUBSCRIBERS_SERVICES set date_expire = '2098-12-31' where subscriber_id = 'lt_school'");
		login("action=check&hmid=lt-pass", account);
		assertEquals("REFRESH", _body.toString());
		assertNotNull(_cookies.get("hm_account"));

		// The regex replaces the bracketed services array in the decoded JSON with null before the
		// JSON is re-encoded into the cookie.
		login("action=check&hmid=lt-pass", new Cookie("hm_account", URLEncoder.encode(json.replaceFirst("\"services\":\\[[^\\]]*\\]", "\"services\":null"), "UTF-8")));
		assertEquals("REFRESH", _body.toString());
	}

	/** by id: only an account whose password is still its id */
	public void testPersonalLoginByEmailAndPasswordOrById() throws Exception {
		login("hmid=lt-ps@mail.example&pwd=lt-secret");
		assertEquals("/index.html", _redirect);
		assertEquals("lt_ps", _cookies.get("belroria_registration").getValue());
		// byid logs in by account id with no password. lt_new qualifies because its password
		// equals its id, and content sets the redirect target.
		login("hmid=lt_new&byid=1&content=/help/x.html");
		assertEquals("/help/x.html", _redirect);
		assertEquals("lt_new", _cookies.get("belroria_registration").getValue());
	}

	public void testRefusedLogins() throws Exception {
		// Each query is refused for a different reason: an unknown code or id, a by-id login whose
		// password differs from its id, a wrong password, an inactive status, the geo-check flag,
		// an unknown hmreg, or no hmid at all.
		String[] refused = { "hmid=lt-nobody", "hmid=lt_nobody&byid=1", "hmid=lt_ps&byid=1", "hmid=lt-ps@mail.example&pwd=wrong",
				"hmid=lt_off&byid=1", "hmid=lt-geo", "hmreg=xx&key=k", "content=/index.html" };
		for (String query : refused) {
			login(query);
			assertEquals(query, "/login_fail.html", _forward);
			assertTrue(query, _cookies.isEmpty() && _redirect == null);
		}
		// An empty key does not go to the failure page; it is sent back to the Referer, and no
		// subscriber is created for it.
		login("hmreg=nt&key=&Referer=/from.html");
		assertEquals("/from.html", _redirect);
		assertNull(value("select id from SUBSCRIBERS where id = 'nt_'"));
	}

	public void testNetTrekkerKeyCreatesThenReusesTrialSchool() throws Exception {
		login("hmreg=nt&key=lt-key");
		assertEquals("/index.html", _redirect);
		assertEquals("nt_lt-key", _cookies.get("belroria_registration").getValue());
		assertEquals("ST YY", value("select concat(type, ' ', time_zone_code) from SUBSCRIBERS where id = 'nt_lt-key'"));
		String services = "select group_concat(service_name, date_expire order by service_name) from SUBSCRIBERS_SERVICES where subscriber_id = 'nt_lt-key'";
		assertEquals("solution2009-08-31,video_school2009-08-31", value(services));

		// A second login with the same key reuses the account: there is still one row, and its
		// services are unchanged.
		login("hmreg=nt&key=lt-key&location=EST");
		assertEquals("nt_lt-key", _cookies.get("belroria_registration").getValue());
		assertEquals("1", value("select count(*) from SUBSCRIBERS where id like 'nt\\_lt-key'"));
		assertEquals("solution2009-08-31,video_school2009-08-31", value(services));
	}

	public void testEncartaInfoListsLegacyLinks() throws Exception {
		login("encartainfo=");
		// Splitting on the link prefix and subtracting one from the piece count gives the number
		// of links of that form.
		assertEquals(27, _body.toString().split("<a href='/login\\?hmid=encarta").length - 1);
		assertTrue(_body.toString().indexOf("/login?hmid=encartaCd&content=/home2/subjects/calculus.html") > -1);
	}
}
