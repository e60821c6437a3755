/*
 * Logs a subscriber in from request parameters, stores their account data in cookies, and then
 * either redirects the browser to a content page or answers with plain text. The service method
 * first handles a "check" action by comparing the login cookie with freshly loaded subscriber
 * data, and replies OK when they match. Otherwise it takes the id from hmid, or gets a trial
 * account id from hmreg and key through createOrReuseTrialId. It then looks up, validates and
 * optionally geo-checks the subscriber and writes cookies, all under a static lock. Errors
 * redirect to the referrer or forward to a failure page.
 */
package belroria.servlet;

import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberLoginInfo;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceFactory;
import belroria.util.geolocation.GeoLocationChecker;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login - handles login from external sources.
 *
 *         - Valid URL formats (these are pseudo-code): -
 *         "action=check" RETURN: write to browser 'OK' if login info is
 *         unchanged, otherwise 'REFRESH'
 *
 *         "action=refresh" RETURN: write to browser 'REFRESH'
 *
 *         "hmid=encartaCd"
 *
 *         "hmid=givenId"
 *
 *         "hmid=fakeId&pwd=userPassword"
 *
 *         "hmid=id&byid=1"
 *
 *         "hmreg=nt&key=netTrekkerUserId" - sets hmid to
 *         '<nt_prefix>_netTrekkerUserId'
 *
 *         "content=optional-legacy-or-normal-url"
 *
 */
public class Login extends HttpServlet {

    /**
     * Read once when the class loads and used as the prefix of every target in __legacyMap, so a
     * later change to the property does not alter the mapped paths.
     */
    static String ld = BelroRiaProperties.getInstance()
            .getStaticLibraryDir();

    private static final Logger logger = LoggerFactory.getLogger(Login.class);

    /** 7 days in seconds */
    static int SEC_IN_ONE_WEEK = 60 * 60 * 24 * 7;

    /** Struct to map legacy content to new 'library' page content. */
    static String[][] __legacyMap = {
            {"/home2/subjects/courses1to3.html",
                    ld + "/middlemathseries-library.html"},
            {"/home2/subjects/prealgebra.html",
                    ld + "/pre-algebra-library.html"},
            {"/home2/subjects/algebra.html", ld + "/algebra1-library.html"},
            {"/home2/subjects/algebra2.html", ld + "/algebra2-library.html"},
            {"/home2/subjects/geometry.html", ld + "/geometry-library.html"},
            {"/home2/subjects/trigonometry.html",
                    ld + "/trigonometry-library.html"},
            {"/home2/subjects/precalculus.html",
                    ld + "/precalculus-library.html"},
            {"/home2/subjects/calculus.html", ld + "/calculus-library.html"},
            {"/home2/subjects/college_algebra.html",
                    ld + "/collegealgebra-library.html"},
    };

    /**
     * Shared static monitor, so the subscriber lookup, checks and cookie writing in service run
     * for one request at a time across all requests to this class.
     */
    static String loginLock = "";

    /**
     * Overrides service rather than doGet/doPost, so every HTTP method goes through the same login
     * flow; it ends in exactly one of OK text, REFRESH text, a redirect, or a forward to the
     * failure page.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            if (logger.isDebugEnabled())
                logger.debug("in service()");

            // never cache this page
            response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
            // An Expires date of 0 is the epoch, so proxies treat the response as already expired.
            response.setDateHeader("Expires", 0); // Proxies.
            response.setHeader("Pragma", "No-cache"); // HTTP 1.0

            // An empty action ("action=") is treated as absent, so such a request ends in a
            // redirect rather than the REFRESH text.
            String refreshAction = request.getParameter("action");
            if (refreshAction != null && refreshAction.length() == 0) {
                refreshAction = null;
            }

            /**
             * On a 'check' action, if the user's current login info is
             * unchanged just return OK.
             *
             * Otherwise log the user in and either return REFRESH or pull up
             * the requested content page which is set by client in "content"
             * value.
             */
            boolean currentInfoIsStale = true;
            // Only "check" triggers the cookie comparison; "refresh" or any other non-empty action
            // skips it, performs the full login and ends by writing REFRESH.
            if (refreshAction != null && refreshAction.equals("check")) {
                currentInfoIsStale = checkLoginInfoNeedsRefreshing(request);
                if (!currentInfoIsStale) {
                    response.getWriter().write("OK");
                    response.getWriter().flush();
                    return;
                }
            }

            // The presence of this parameter, with any value including an empty one, returns the
            // link listing before any id is required or any login happens.
            if (request.getParameter("encartainfo") != null) {
                response.setContentType("text/html");
                printEncartaInfo(response.getWriter());
                return;
            }

            BelroRiaProperties.getInstance();

            // Without hmid, both hmreg and key are required, and a missing one throws a plain
            // Exception that ends on the failure page; the optional location and type are passed
            // through unchanged.
            String id = request.getParameter("hmid");
            if (id == null) {
                String hmreg = request.getParameter("hmreg");
                if (hmreg == null) {
                    throw new Exception("'hmid' must be specified");
                }

                String key = request.getParameter("key");
                if (key == null) {
                    throw new Exception("hmreg must have an associated key");
                }

                // optional time zone
                String timeZoneCode = request.getParameter("location");

                // optional type
                String type = request.getParameter("type");

                // Returns null for any hmreg other than "nt" (in any case), which the check below
                // turns into a failure.
                id = createOrReuseTrialId(hmreg, key, timeZoneCode, type);
            }

            if (id == null)
                throw new Exception("id must be set");

            synchronized (loginLock) {
                if (logger.isDebugEnabled()) {
                    logger.debug("in synchronized block");
                }

                // Lookup order: by school id first, then, if pwd is given, by email and password
                // with id used as the email; only when pwd is absent does a byid parameter allow a
                // lookup by id; with neither, an unmatched id fails.
                BelroRiaSubscriber sub = BelroRiaSubscriberManager
                        .findSubscriberSchoolByIdPassword(id);
                if (sub == null) {
                    String pwd = request.getParameter("pwd");
                    if (pwd != null) {
                        sub = BelroRiaSubscriberManager
                                .findSubscriberByEmailPassword(id, pwd);
                    } else {
                        if (request.getParameter("byid") != null) {
                            sub = BelroRiaSubscriberManager.findSubscriberByIdPassword(id);
                        }
                    }

                    if (sub == null)
                        throw new Exception("Subscriber account was not found");
                }

                // make sure services are valid
                if (!sub.isValid()) {
                    throw new Exception(
                            "Subscriber is not currently valid");
                }

                
                // The geo check runs only when the subscriber's flag equals exactly "Y"; any other
                // value leaves geoLocOK true.
                boolean geoLocOK = true;
                if(sub.getCheckGeoLocation().equals("Y")) {
                    String ipAddr = request.getRemoteAddr();
                    geoLocOK = GeoLocationChecker.isIPAddressOKForAccount(ipAddr,sub);
                }
               
                
                if (!geoLocOK)
                    throw new Exception("geo location check failed");

                // Cookies are written while still holding the lock, after all checks have passed,
                // so a failed check adds no cookies.
                setSubscriberCookies(request, response, sub);
            }

            String pageTo = request.getParameter("content");
            if (pageTo == null || !pageTo.startsWith("/") || pageTo.startsWith("//") || pageTo.startsWith("/\\")) {
                pageTo = "/index.html";
            } else {
                // Exact, case-sensitive match, and the first hit wins; a path not in the table is
                // used unchanged as the redirect target.
                for (int i = 0; i < __legacyMap.length; i++) {
                    if (pageTo.equals(__legacyMap[i][0])) {
                        pageTo = __legacyMap[i][1];
                        break;
                    }
                }
            }

            // Any non-null action reaches here only when a login has happened, so the client gets
            // REFRESH, and the cookies added above travel with that text response.
            if (refreshAction != null) {
                response.getWriter().write("REFRESH");
                response.getWriter().flush();
            } else {
                BelroRiaLogger.logMessage("login", "info", "Content: "
                        + pageTo);
                response.sendRedirect(pageTo);
            }

        } catch (BelroRiaExceptionReturnToReferrer hmerf) {

            // Raised by createOrReuseTrialId when the key is empty ("hmreg=nt&key="); the browser
            // is sent back to the Referer header, or to /index.html when there is none.
            String referrer = request.getHeader("Referer");
            if (referrer == null) {
                referrer = "/index.html";
            }
            response.sendRedirect(referrer);

        } catch (Throwable purExcep) {
            // Every other failure, including the plain Exceptions thrown above, is forwarded to
            // /login_fail.html with the throwable stored under the standard JSP error attribute
            // name.
            BelroRiaLogger.logMessage("login", "error", "Error logging in");
            request.setAttribute("javax.servlet.jsp.jspException", purExcep);
            request.getRequestDispatcher("/login_fail.html").forward(request,
                    response);
        }
    }

    private void createOrReuseCookie(Cookie[] cookies,
            HttpServletResponse response, String name, String value)
            {
        Cookie c = BelroRiaUtilities.getCookieObject(cookies, name);
        if (c != null) {
            c.setMaxAge(0);
            c = null;
        }
        if (c != null) {
            c.setValue(value);
        } else {

            c = new Cookie(name, value);
            c.setPath("/");
            response.addCookie(c);
        }
        c.setMaxAge(SEC_IN_ONE_WEEK);
    }

    /**
     * Writes cookies only for a valid subscriber; for an invalid one it adds nothing and returns
     * normally. The account JSON is URL-encoded as UTF-8 because characters such as quotes, commas
     * and spaces are not allowed raw in a cookie value (a space becomes "+").
     */
    public static void setSubscriberCookies(HttpServletRequest request,
            HttpServletResponse response, BelroRiaSubscriber sub) throws Exception {

        if (sub.isValid()) {
            BelroRiaSubscriberLoginInfo loginInfo = BelroRiaSubscriberLoginInfo
                    .createFrom(sub);
            String testCJson = loginInfo.toJson();

            String code = URLEncoder.encode(testCJson, "UTF-8");
            Cookie accountCookie = new Cookie("hm_account", code);
            accountCookie.setPath("/");
            // 60 * 60 * 24 * 7 = 604800 seconds, so both cookies persist for a week instead of
            // ending with the browser session.
            accountCookie.setMaxAge(SEC_IN_ONE_WEEK);
            response.addCookie(accountCookie);

            Cookie cookieRegId = new Cookie("belroria_registration",
                    sub.getId());
            cookieRegId.setPath("/");
            cookieRegId.setMaxAge(SEC_IN_ONE_WEEK);
            response.addCookie(cookieRegId);

            BelroRiaLogger.logMessage("login", "info", "Auto login: "
                    + loginInfo);

        }
    }

    /**
     * Builds the id as the owner's key prefix, "_" and the key, so key "abc" gives getKey_prefix()
     * + "_abc". An existing account is updated and an unknown one is created, and both paths
     * return that id. Any hmreg other than "nt" returns null.
     */
    private String createOrReuseTrialId(String hmreg, String key,
            String timeZoneCode, String type) throws Exception {
        if (hmreg != null && hmreg.equalsIgnoreCase("nt")) {
            HmDemoOwner owner = new HmDemoOwner("Nettreker", "nt");

            PurchasePlan ntPlan = new PurchasePlan("TYPE_NETTREKKER");

            // service has already rejected a null key, so in practice this catches only an empty
            // key, and it sends the user back to the referrer instead of the failure page.
            if (key == null || key.length() == 0) {
                throw new BelroRiaExceptionReturnToReferrer("Nettrekker key is null, security exception");
            }
            String demoId = owner.getKey_prefix() + "_" + key;
            try {
                // An id that is not found lands in the BelroRiaExceptionUserUnknown handler below,
                // which creates the account.
                BelroRiaSubscriber sub = BelroRiaSubscriberManager
                        .findSubscriber(demoId);

                String curTzc = sub.getTimeZoneCode();
                // A blank stored time zone is normalized to null so that it counts as unset in
                // both branches below.
                if(curTzc != null && curTzc.length()==0)
                    curTzc = null;

                // With type "247", an existing account is converted only if it has a stored time
                // zone; without one, nothing changes in this branch.
                if(type != null && type.equals("247")) {
                  if (curTzc != null) {
                    // PO on the way, update profile
                    ntPlan = new PurchasePlan("TYPE_NETTREKKER_60");
                    sub.resetAccount();

                    // add solution service
                    sub.addService(BelroRiaSubscriberServiceFactory.create("solution"), ntPlan);
                    // add video service
                    sub.addService(BelroRiaSubscriberServiceFactory.create("video_school"), ntPlan);

                    // Clearing the zone means a later type=247 login for this account finds curTzc
                    // null and skips the conversion.
                    sub.setTimeZoneCode(null);
                    sub.saveChanges();

                    String msg = "nettrekker account converted to 247 with type=247  (PO on the way)";
                    sub.addComment(msg);
                 }
                } else {
                  // if set by URL param, add to profile
                  if (timeZoneCode != null && curTzc != null && curTzc.trim().equalsIgnoreCase("YY") ) {
                    // Replaces the zone only when a location parameter was given and the stored
                    // zone is "YY" (after trimming, in any case).
                    sub.setTimeZoneCode(timeZoneCode);
                    String msg = "nettrekker updated non timezone with one specified as param";
                    sub.addComment(msg);
                    sub.saveChanges();
                    BelroRiaLogger.logMessage("login", msg, sub.getId());
                  }
                }

                // check if nettrekker has moved to full account, and if so
                // update profile if not updated already
                BelroRiaSubscriberService service = sub.getService("solution");
                // Runs after either branch above. If the solution service is missing or expired,
                // both services are added using ntPlan, which is the _60 plan if the conversion
                // just ran. The zone is then set to "YY", which re-enables the parameter
                // replacement on a later login.
                if (service == null || service.isExpired()) {

                    // add solution service
                    BelroRiaSubscriberService solService = BelroRiaSubscriberServiceFactory
                            .create("solution");
                    sub.addService(solService, ntPlan);

                    // add video service
                    BelroRiaSubscriberService vidService = BelroRiaSubscriberServiceFactory
                            .create("video_school");
                    sub.addService(vidService, ntPlan);

                    sub.setTimeZoneCode("YY");

                    // save changes
                    sub.saveChanges();

                    // add comment to show why this is here
                    String msg = "nettrekker paid account expired, reverted to normal nt account";
                    sub.addComment(msg);

                    BelroRiaLogger.logMessage("login", msg, sub.getId());
                }

            } catch (BelroRiaExceptionUserUnknown shme) {

                // The account is created with the description and expiration of the base plan,
                // because ntPlan is switched to the _60 plan only afterwards; the services added
                // below use whichever plan is current at that point.
                BelroRiaSubscriber sub = BelroRiaSubscriberManager
                        .createBasicAccount(demoId, "netTrekker School: " + key,
                                "ST", "admin@tutoring.example",
                                ntPlan.getDescription(),
                                ntPlan.getExpiration());

                if(type != null && type.equals("247")) {
                    // PO on the way, update to 247
                    ntPlan = new PurchasePlan("TYPE_NETTREKKER_60");
                    // For type "247" the zone is cleared; otherwise a missing or empty location
                    // defaults to "YY", so a new account always has either null or a non-empty
                    // zone.
                    timeZoneCode = null;
                    sub.addComment("nettrekker 247 account create by requested type=247 PO on the way");
                } else {
                   if(timeZoneCode==null || timeZoneCode.length() == 0)
                    timeZoneCode = "YY";
                }
                // The zone is saved before the services are added, the same order used in the
                // existing-account path.
                sub.setTimeZoneCode(timeZoneCode);
                sub.saveChanges();

                // add solution service
                BelroRiaSubscriberService solService = BelroRiaSubscriberServiceFactory
                        .create("solution");
                sub.addService(solService, ntPlan);
                // add video service
                BelroRiaSubscriberService vidService = BelroRiaSubscriberServiceFactory
                        .create("video_school");
                sub.addService(vidService, ntPlan);
            }

            return demoId;

        }

        // Reached only when hmreg is not "nt"; service treats the null as a failure.
        return null;

    }

    /**
     * Writes one link per id and legacy path, 3 × 9 = 27 links in all, with an extra line break
     * after each id's group. For example:
     * /login?hmid=encartaCd&content=/home2/subjects/algebra.html.
     */
    private void printEncartaInfo(PrintWriter pw) throws Exception {

        String[] encartaIds = { "encartaOnline", "encartaAcademic",
                "encartaCd" };

        pw.append("<html><body>\n");

        for (int x = 0; x < encartaIds.length; x++) {
            for (int i = 0; i < __legacyMap.length; i++) {
                String sout = "/login?hmid=" + encartaIds[x] + "&content="
                        + __legacyMap[i][0];
                pw.write("<a href='" + sout + "'>" + sout + "</a><br/>");
            }
            pw.write("<br/>");
        }

        pw.append("</body></html>\n");
    }

    /**
     * Check is login status has changed, if redirect is required for new login
     * status.
     *
     * @param request
     * @return true if refresh required, false if not.
     * @throws Exception
     */
    private boolean checkLoginInfoNeedsRefreshing(HttpServletRequest request)
            throws Exception {
        try {
            /*
             * This method returns true in the event either (1) this is the
             * first time HMA has logged the user in via refresh or this is a
             * new login that needs to cause a refresh in the browser so the new
             * content will apply.
             *
             * If the user is logged in and their login info matches this and
             * there is no change to their current login data just return false
             * so there is no refresh occuring.
             */
            BelroRiaSubscriberLoginInfo subCur = BelroRiaSubscriberLoginInfo
                    .getLoginInfoFromCookie(request);

            // With no login cookie the result stays true, so a first "check" always goes on to the
            // full login.
            boolean isStale = true;
            if (subCur != null) {
                // Reloads the subscriber by the access code stored in the cookie and rebuilds its
                // login info; any difference reported by equals marks the cookie as stale.
                BelroRiaSubscriberLoginInfo subNew = BelroRiaSubscriberLoginInfo
                        .createFrom(BelroRiaSubscriberManager
                                .findSubscriber(subCur.getAccessCode()));
                isStale = !subCur.equals(subNew);

                System.out.println("old: " + subCur + ", new: " + subNew);
            }
            // The access code is logged when a cookie exists; otherwise "not logged in" is logged
            // along with the result.
            BelroRiaLogger.logMessage("login", (subCur != null ? subCur
                    .getAccessCode() : "not logged in")
                    + " stale check: ", isStale + "");

            return isStale;
        } catch (Exception e) {
            // The exception is rethrown after printing, so a failed lookup ends on service's
            // failure page instead of producing OK or REFRESH.
            e.printStackTrace();
            throw e;
        }
    }
}
