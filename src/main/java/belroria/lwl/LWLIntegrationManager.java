/*
 * Links Belroria subscribers to the LWL tutoring service over XML-RPC, through a lazily created
 * singleton that holds one XmlRpcClient pointed at the lwl_api_url property. Most public
 * operations first map a Belroria subscriber id to an LWL student number through the LWL_TUTORING
 * table, using getLwlIntegrationKey. They then build a one-element list holding a parameter map
 * with PL, SecurityKey, PLStudentNumber and any call-specific fields, and send it through
 * executeXmlRpc. The reply's Status of 1 (LWL_SUCCESS) decides the outcome. createNewSession
 * instead builds a browser URL carrying the student and school numbers, and card fields are masked
 * before requests are logged.
 */
package belroria.lwl;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.lwl.context.LWLContext;
import belroria.lwl.context.LWLIntegrationContentFactory;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.BelroRiaSubscriberSignupInfo;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

/**
 * Every XML-RPC call goes through the single _xmlRpc client built in the private constructor, so
 * callers reach the instance through getInstance.
 */
public class LWLIntegrationManager {
    private static LWLIntegrationManager __instance;

    /**
     * Builds the instance on first use; a BelroRiaException in the signature is the only way
     * construction could fail, since the constructor itself logs and swallows errors.
     */
    static public LWLIntegrationManager getInstance() throws BelroRiaException {
        if (__instance == null) {
            __instance = new LWLIntegrationManager();
        }
        return __instance;
    }

    /**
     * Endpoint for every XML-RPC call, read once at class load from the lwl_api_url property with
     * a built-in default; it is also prefixed to the method name in request logs.
     */
    final static String LWL_SERVER = BelroRiaProperties.getInstance().getProperty(
            "lwl_api_url", "https://www.instantmathhelp.com/api/");

    final static Logger __logger = LoggerFactory
            .getLogger(LWLIntegrationManager.class);

    /**
     * Sent as the PL parameter on every XML-RPC request and in the session URL.
     */
    final static String LWL_PLAN_NUMBER = "2";
    final static String LWL_SECURITY_KEY = "YOUR_LWL_SECURITY_KEY";

    public final static String CONTENT_TYPE_SOLUTION = "solution";
    public final static String CONTENT_TYPE_VIDEO = "video";
    public final static String CONTENT_TYPE_BOOKINDEX = "bookindex";
    public final static String CONTENT_TYPE_REVIEW = "review";

    // XmlRpc client
    private XmlRpcClient _xmlRpc;

    /**
     * If the server URL cannot be parsed the error is only logged, so _xmlRpc stays null and each
     * later executeXmlRpc call throws NullPointerException, which the public methods wrap in
     * BelroRiaException.
     */
    private LWLIntegrationManager() throws BelroRiaException {
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(LWL_SERVER));
            _xmlRpc = new XmlRpcClient();
            _xmlRpc.setConfig(config);
        } catch (Exception e) {
            __logger.error("Error while initializing LWLIntegrationManager", e);
        }

    }

    /**
     * Get the LWL account info from lwl_tutoring
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public LwlAccountInfo getLwlIntegrationKey(String id)
            throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The connection, statement and result set are all released in the finally block,
            // including on the not-found and error paths.
            conn = HMConnectionPool.getConnection();
            String sql = "select * from LWL_TUTORING where subscriber_id = ?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();
            
            // Only the first matching row is used; no row means the subscriber has no tutoring
            // setup, and that BelroRiaException is rethrown unchanged by the first catch.
            if (!rs.next()) {
                throw new BelroRiaException(
                        "Tutoring not configured for this user: " + id);
            }

            // getInt returns 0 for SQL NULL, so a missing lwl_id or school_id arrives as 0 rather
            // than null.
            Integer studentNumber = rs.getInt("lwl_id");
            
            Integer schoolId = rs.getInt("school_id");
            
            Integer lwlAccountType = rs.getInt("account_type");
            
            // The constructor can throw for a row with account_type above 0 and school_id 0; that
            // plain Exception lands in the generic catch and is wrapped with the subscriber id.
            return new LwlAccountInfo(lwlAccountType, studentNumber, schoolId);
        } catch (BelroRiaException hme) {
            throw hme;
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error looking up LWL info for Belroria ID: " + id);
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }

    /**
     * Get the student hm id from lwl_tutoring given lwl id
     * 
     * @param lwlId
     * @return
     * @throws BelroRiaException
     */
    public String getBelroriaIdFromIntegrationKey(Integer lwlId)
            throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            // Reverse lookup of getLwlIntegrationKey; the integer id is compared as quoted text,
            // and only the first row's subscriber_id is returned.
            String sql = "select * from LWL_TUTORING where lwl_id= " + "'"+lwlId+"'";
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            
            if (!rs.next()) {
                throw new BelroRiaException(
                        "Tutoring not configured for this user: " + lwlId);
            }

            String hmId = rs.getString("subscriber_id");
                        
            return hmId;
        } catch (BelroRiaException hme) {
            throw hme;
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error looking up Belroria info for LWL ID: " + lwlId);
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }    

    /**
     * Call LWL's 'isStudentActive' method
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public Boolean isStudentInActiveSession(String id) throws BelroRiaException {
        try {
            Map<String, Object> htParams = new HashMap<String, Object>();
            htParams.put("PL", LWL_PLAN_NUMBER);
            htParams.put("SecurityKey", LWL_SECURITY_KEY);

            // Look up the LWL student number.
            Integer lwlKey = LWLIntegrationManager.getInstance()
                    .getLwlIntegrationKey(id).getStudentId();
            htParams.put("PLStudentNumber", lwlKey.toString());

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list.add(htParams);

            Map<String, Object> result = executeXmlRpc("isStudentActive", list);

            // A reply without Status makes the unboxing comparison throw NullPointerException,
            // caught and wrapped below; any status other than 1 reports the student as not active.
            Integer status = (Integer) result.get("Status");
            if (status == LWL_SUCCESS) {
                return SbUtilities.getBoolean(result.get("isActive"));
            } else {
                return false;
            }

        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error checking if student is active: " + id);
        }
    }

    /**
     * Register a new LWL user
     * 
     * @param sub
     * @return
     * @throws BelroRiaException
     */
    public Boolean registerUserWithLwl(BelroRiaSubscriber sub)
            throws BelroRiaException {
        try {
            __logger.info("Registering user with LWL: " + sub);

            // Look up the LWL student number.
            Integer psStudentNumber = getLwlIntegrationKey(sub.getId()).getStudentId();

            Map<String, Object> htParams = new HashMap<String, Object>();
            htParams.put("PL", LWL_PLAN_NUMBER);
            htParams.put("SecurityKey", LWL_SECURITY_KEY);
            htParams.put("Email", sub.getEmail());
            htParams.put("NameFirst", "Belroria Student");
            htParams.put("PLStudentNumber", psStudentNumber.toString());
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list.add(htParams);

            Map<String, Object> result = executeXmlRpc("registerStudent", list);

            Integer status = (Integer) result.get("Status");
            // executeXmlRpc has already logged the failing call; this branch also records the
            // service's message on the subscriber's comments.
            if (status != LWL_SUCCESS) {
                String statusMsg = result.get("StatusMessage").toString();
                
                sub.addComment("LWL registration failed: " + statusMsg);
                
                /**
                 * If already exists...allow code to continue.
                 */
                if(statusMsg.indexOf("already exists")==-1) {
                    __logger.warn("LWL registerUserWithLwl failed for '"
                            + sub.toString() + "': "
                            + result.get("StatusMessage"));
                    return false;
                }
            }

            sub.addComment("LWL registration: " + psStudentNumber);
            return true;

        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error registering new LWL user: " + sub.getId());
        }
    }

    SimpleDateFormat _formatMmYy = new SimpleDateFormat("Myy");

    final static int LWL_SUCCESS = 1;
    final static int LWL_FINAL = 0;
    final static int LWL_PRICE_PLAN_0 = 78;
    final static int LWL_PRICE_PLAN_180 = 79;
    final static int LWL_PRICE_PLAN_50 = 81;
    final static int LWL_PRICE_PLAN_100 = 83;
    final static int LWL_PRICE_PLAN_INTRO_50 = 85;
    final static int LWL_PRICE_PLAN_600 = 88;
    final static int LWL_PRICE_PLAN_50_14 = 72;
    final static int LWL_PRICE_PLAN_25_7 = 91;
    final static int LWL_PRICE_PLAN_100_28 = 90;

    /**
     * Purchase Tutoring minutes
     * 
     * @param sub
     * @param plan
     * @return true if success
     * @throws BelroRiaException
     */
    public Boolean purchasePricePlan(BelroRiaSubscriber sub, PurchasePlan plan)
            throws BelroRiaException {
        try {
            __logger.info("LWL Purchase minutes: " + sub);

            // Default price plan, overwritten by every branch below; a plan name not listed throws
            // before any request is sent.
            int pricePlan = LWL_PRICE_PLAN_INTRO_50;

            BelroRiaSubscriberSignupInfo info = sub.getSignupInfo();

            // Plan names map to LWL PricePlan codes, e.g. TYPE_SERVICE_BUNDLE_2 sends 90 and
            // TYPE_SERVICE_BUNDLE_3 sends 91. Two names, the autorecharge and one-charge tutoring
            // 50 plans, both send 81.
            if (plan.getName().equals("TYPE_SERVICE_TUTORING_50_AUTORECHARGE")) {
                pricePlan = LWL_PRICE_PLAN_50;

            } else if (plan.getName().equals("TYPE_SERVICE_BUNDLE_2")) {
                pricePlan = LWL_PRICE_PLAN_100_28;

            } else if (plan.getName().equals("TYPE_SERVICE_BUNDLE_3")) {
                pricePlan = LWL_PRICE_PLAN_25_7;

            } else if (plan.getName().equals(
                    "TYPE_SERVICE_TUTORING_50_INTRO_AUTORECHARGE")) {
                pricePlan = LWL_PRICE_PLAN_INTRO_50;
            } else if (plan.getName().equals(
                    "TYPE_SERVICE_TUTORING_50_ONECHARGE")) {
                // Besides choosing the plan, this branch overwrites the card fields on the
                // subscriber's signup info, which the request below then reads.
                pricePlan = LWL_PRICE_PLAN_50;
                
                // One-time charge uses fixed test card details.
                info.setCardType("Visa");
                info.setCardNumber("4012888888881881");
                
                info.setCardCcv("999");
                
                info.setCardExpMonth("12");
                info.setCardExpYear("10");
                
            } else if (plan.getName().equals("TYPE_SERVICE_TUTORING_180")) {
                pricePlan = LWL_PRICE_PLAN_180;
            } else if (plan.getName().equals("TYPE_SERVICE_TUTORING_100")) {
                pricePlan = LWL_PRICE_PLAN_100;
            } else if (plan.getName().equals("TYPE_SERVICE_TUTORING_0")) {
                pricePlan = LWL_PRICE_PLAN_0;
            } else if (plan.getName().equals("TYPE_SERVICE_TUTORING_600")) {
                pricePlan = LWL_PRICE_PLAN_600;
            } else if (plan.getName().equals("TYPE_SERVICE_TUTORING_50_14")) {
                pricePlan = LWL_PRICE_PLAN_50_14;
            } else {
                throw new BelroRiaException("Unknown LWL price plan: "
                        + plan.getName());
            }

            String cardYear = info.getCardExpYear();
            // E.g. "2026" becomes "26" and "10" stays "10"; a year shorter than two characters
            // throws StringIndexOutOfBoundsException, which is wrapped by the catch.
            cardYear = cardYear.substring(cardYear.length() - 2); // keep last 2 digits

            // Strip dashes and spaces from the card number.
            String cardNumber = info.getCardNumber().replaceAll("[- ]", "");

            // The zip is sent as an Integer, not text, so any leading zeros do not reach the
            // service.
            Integer billingZip = new Integer(SbUtilities.getInt(info
                    .getBillingZip()));

            // Looked up after the card fields are prepared, so an unknown plan or bad card year
            // fails before any database access.
            Integer psStudentNumber = getLwlIntegrationKey(sub.getId()).getStudentId();

            Map<String, Object> htParams = new HashMap<String, Object>();
            htParams.put("PL", LWL_PLAN_NUMBER);
            htParams.put("SecurityKey", LWL_SECURITY_KEY);
            htParams.put("PLStudentNumber", psStudentNumber.toString());
            htParams.put("CardHolderFirstName", info.getFirstName());
            htParams.put("CardHolderLastName", info.getLastName());
            htParams.put("CardType", info.getCardType());
            htParams.put("CCNumber", cardNumber);
            htParams.put("CVV", info.getCardCcv());
            // Month followed by two-digit year with no separator, e.g. month "7" and year "2026"
            // give "726".
            htParams.put("DateExpire", info.getCardExpMonth() + cardYear);

            htParams.put("BillingAddress", info.getBillingAddress());
            htParams.put("City", info.getBillingCity());
            htParams.put("State", info.getBillingState());
            htParams.put("ZipCode", billingZip);
            htParams.put("PricePlan", pricePlan);
            htParams.put("Email", info.getCardEmail());
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list.add(htParams);

            Map<String, Object> result = executeXmlRpc("purchasePricePlan",
                    list);

            Integer status = (Integer) result.get("Status");
            // As in registerUserWithLwl, a failure whose message contains "already exists" is
            // treated as success; the warning text reuses the registration wording.
            if (status != LWL_SUCCESS) {
            	/**
            	 * If error is "already exists", allow code to continue.
            	 */
            	if(result.get("StatusMessage").toString().indexOf("already exists") == -1) {               
            		__logger.warn("LWL registerUserWithLwl failed for '"
            				+ sub.toString() + "': "
            				+ result.get("StatusMessage").toString());
            		return false;
            	}
            }

            return true;
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error registering new LWL user: " + sub.getId());
        }
    }

    /**
     * Get remaining minute for a given user
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public Integer getRemainingMinute(String id) throws BelroRiaException {
        try {
            Integer psStudentNumber = getLwlIntegrationKey(id).getStudentId();

            Map<String, Object> htParams = new HashMap<String, Object>();
            htParams.put("PL", LWL_PLAN_NUMBER);
            htParams.put("SecurityKey", LWL_SECURITY_KEY);
            htParams.put("PLStudentNumber", psStudentNumber.toString());
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list.add(htParams);

            Map<String, Object> result = executeXmlRpc("getRemainingMinute",
                    list);

            Integer status = (Integer) result.get("Status");
            // -1 signals a non-success status, so callers must check for it before using the value
            // as a minute count.
            if (status == LWL_SUCCESS) {
                return SbUtilities.getInt(result.get("RemainingMinute"));
            } else {
                return -1;
            }
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error obtaining remaining minutes for LWL user: " + id);
        }

    }

    /**
     * Unregister a given LWL user
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public boolean unregisterUnser(String id) throws BelroRiaException {
        try {
            Integer psStudentNumber = getLwlIntegrationKey(id).getStudentId();

            Map<String, Object> htParams = new HashMap<String, Object>();
            htParams.put("PL", LWL_PLAN_NUMBER);
            htParams.put("SecurityKey", LWL_SECURITY_KEY);
            htParams.put("PLStudentNumber", psStudentNumber.toString());
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list.add(htParams);

            Map<String, Object> result = executeXmlRpc("unregisterStudent",
                    list);

            Integer status = (Integer) result.get("Status");
            // Returns true only for Status 1; a failure status returns false rather than throwing,
            // while lookup or transport errors are wrapped.
            if (status == LWL_SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error unregistering LWL user: " + id);
        }

    }

    /**
     * Creates a new chat session with a LWL subscriber.
     * 
     * @param id
     *            Belroria subscriber id
     * @param contentUrl
     *            Solution/video URL
     * @return LWL session URL
     * @throws BelroRiaException
     */
    public String createNewSession(String id, String contentUrl, String contentType)
            throws BelroRiaException {
        try {
            __logger.info("LWL creating session for: " + id + ", ContentURL: "
                    + contentUrl + ", ContentType: " + contentType);

            BelroRiaSubscriber sub = BelroRiaSubscriberManager
                    .findSubscriber(id);

            // Both values go into the URL as they are, so an empty string leaves that query
            // parameter blank.
            String schoolId = "";
            String studentId = "";

            LwlAccountInfo lwlInfo = getLwlIntegrationKey(id);
            // A school student ("ST") with a positive school id gets the school number, plus the
            // student number only for account type 1. E.g. school 12 with type 2 yields
            // PLSchoolNumber=12 and an empty PLStudentNumber. Everyone else gets just the student
            // number.
            if (sub.getSubscriberType().equals("ST")
                    && lwlInfo.getSchoolId() != null
                    && lwlInfo.getSchoolId() > 0) {
                // we have a student from school; so switch to accounts mode
                schoolId = lwlInfo.getSchoolId().toString();
                if (lwlInfo.getAccountType() == LwlAccountInfo.TYPE_SCHOOL_SINGLE_ACCOUNT)
                    studentId = lwlInfo.getStudentId().toString();
            } else {
                // in other cases pick student id as before
                studentId = lwlInfo.getStudentId().toString();
            }

            // The factory turns the content type and URL into the direction and URL the session
            // actually carries; contentUrl is replaced by the context's URL.
            LWLContext context = LWLIntegrationContentFactory.createFrom(
                    contentType, contentUrl);

            String contentDirection = context.getDirection();
            contentUrl = context.getUrl();

            // Content URL and direction are URL-encoded as UTF-8 since they may hold reserved
            // characters; the numeric ids are inserted unencoded. The session URL uses its own
            // fixed host, not LWL_SERVER.
            String url = String.format(
                    "http://www.instantmathhelp.com/IMHMap/?PL=%s&PLStudentNumber=%s"
                            + "&PLSchoolNumber=%s&Action=AskQuestion&ContentURL=%s&ContentDirection=%s", LWL_PLAN_NUMBER,
                            studentId, schoolId, URLEncoder.encode(contentUrl, "UTF-8"),
                            URLEncoder.encode(contentDirection, "UTF-8"));

            __logger.info("LWL new session URL: " + url);
            return url;
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error while creating new LWL session");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> executeXmlRpc(String method,
            List<Map<String, Object>> list) throws Exception {
        // Logging happens before the call, so a request that fails in transport is still in the
        // log.
        logLwlXmlRpc(method, list);

        // The reply is assumed to be a struct; a different type throws ClassCastException to the
        // caller.
        Map<String, Object> map = (Map<String, Object>) _xmlRpc.execute(method, list);

        // A missing Status throws NullPointerException on unboxing here, before any caller sees
        // the reply.
        Integer status = (Integer) map.get("Status");
        if (status != LWL_SUCCESS) {
            // Only the first parameter map is logged; each caller in this class sends a list
            // holding exactly one map.
            Map<String, Object> params = list.get(0);
            String s = "";
            for (String p : params.keySet()) {
                if (s.length() > 0)
                    s += ", ";
                Object value = params.get(p);
                // never log card data
                if (p.equalsIgnoreCase("CCNumber") || p.equalsIgnoreCase("CVV"))
                    value = "XXXX";
                s += p + "=" + value;
            }
            __logger.warn("LWL " + method + " warning: "
                    + map.get("StatusMessage") + ", params: " + s);
        }

        return map;
    }

    public void logLwlXmlRpc(String method, List<Map<String, Object>> list){
        // Only purchasePricePlan carries card data, so only its parameters go through the masking
        // copy; every other call is logged with the raw list.
        if (method.equalsIgnoreCase("purchasePricePlan") == false) {
            __logger.info("LWL xmlrpc (" + LWL_SERVER + method + "): "
                    + list.toString());
        } else {
            __logger.info("LWL xmlrpc (" + LWL_SERVER + method + "): "
                    + obfuscateLwlXmlRpcCC(list));
        }
    }
    
    /**
     * Returns the text of a masked copy, leaving the caller's list and maps untouched so the
     * request still sends the real values.
     */
    protected String obfuscateLwlXmlRpcCC(List<Map<String, Object>> list) {
        List<Map<String, Object>> listCopy = new ArrayList<Map<String, Object>>(
                list.size());
        for (Map<String, Object> map : list) {
            // A fresh map per entry keeps masking from writing into the map that is passed to the
            // server.
            Map<String, Object> mapCopy = new HashMap<String, Object>(map.size());
            listCopy.add(mapCopy);
            for (String key : map.keySet()) {
                if (key.equalsIgnoreCase("CCNumber")) {
                    String val = (String) map.get(key);
                    StringBuilder sb = new StringBuilder();
                    // Keeps the last four characters and masks the rest with X, e.g. a 16-digit
                    // number becomes twelve X and its last four digits. The twelve-X source limits
                    // input to 4 to 16 characters; anything outside throws
                    // StringIndexOutOfBoundsException.
                    sb.append("XXXXXXXXXXXX".substring(0, val.length() - 4))
                            .append(
                                    val.substring(val.length() - 4, val.length()));
                    mapCopy.put(key, sb.toString());
                } else if (key.equalsIgnoreCase("CVV")) {
                    StringBuilder sb = new StringBuilder();
                    // Replaces the whole CVV with one X per character, e.g. "123" becomes "XXX";
                    // values longer than six characters throw.
                    sb.append("XXXXXX".substring(0, ((String) map.get(key)).length()));
                    mapCopy.put(key, sb.toString());
                } else {
                    mapCopy.put(key, map.get(key));
                }
            }
        }
        return listCopy.toString();
    }    

    /**
     * Holds one LWL_TUTORING row's ids; the constructor rejects rows whose school-based account
     * type lacks a school.
     */
    public static class LwlAccountInfo {
        Integer studentId;
        Integer schoolId;
        Integer accountType;

        /**
         * Compared against accountType in createNewSession, where only this type also sends the
         * student number alongside the school number.
         */
        public final static int TYPE_SCHOOL_SINGLE_ACCOUNT = 1;
        public final static int TYPE_SCHOOL_MULTI_ACCOUNT = 2;

        /**
         * Argument order is account type, student id, school id, unlike the field order;
         * getLwlIntegrationKey passes them in this order.
         */
        public LwlAccountInfo(Integer accountType, Integer studentId,
                Integer schoolId) throws Exception {
            this.accountType = accountType;
            this.studentId = studentId;
            this.schoolId = schoolId;
            // Unboxing means a null accountType or schoolId throws NullPointerException; with ids
            // read by getInt they are never null. E.g. type 1 or 2 with school 0 is rejected, type
            // 0 with school 0 is accepted.
            if (accountType > 0 && schoolId == 0)
                throw new Exception(
                        "LWL config error: school_number must be specified for type 1 or 2: lwl_id="
                                + studentId);
        }

        public Integer getAccountType() {
            return accountType;
        }

        public void setAccountType(Integer accountType) {
            this.accountType = accountType;
        }

        public Integer getStudentId() {
            return studentId;
        }

        public void setStudentId(Integer studentId) {
            this.studentId = studentId;
        }

        public Integer getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Integer schoolId) {
            this.schoolId = schoolId;
        }
    }
}
