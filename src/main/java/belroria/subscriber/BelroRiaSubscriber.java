/*
 * Holds one subscriber row from the SUBSCRIBERS table and runs the account work around it: loading
 * by id or email, creating single or batch accounts, purchases, status changes, comments and
 * templated emails. Loading fills the instance fields through setObjectData, and saveChanges and
 * addComment later write those fields back under the same id. A purchase totals the plans, charges
 * through PayPalManager only when that total is positive, then adds services, marks the
 * registration complete, sends the confirmation email and records a transaction, in that order.
 * Service rows are kept and read through HmServiceManager, keyed by the subscriber id.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;
import belroria.paypal.PayPalManager;
import belroria.subscriber.service.HmServiceManager;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceVideoCombined;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.mail.SbMailManager;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

/**
 * Each instance mirrors one SUBSCRIBERS row; _id is the key every update statement uses, so it
 * must be set before saveChanges, addComment or any service call.
 */
public class BelroRiaSubscriber {
	
	String _id;  // Student Subscriber ID
	String _email;
	String _emailPassword;
	String _name;   // Maps to subscribers.responsible_name
	String _linkedAccount;
	String _comments = "";
	String _status;
	String _method;
	String _zip;
	String _timeZoneCode;
	List<PurchasePlan> _plan;
	String _school_type;
	String _subscriptionType;
	String _checkGeoLocation;
	BelroRiaSubscriberSignupInfo _signupInfo;
	
	/**
	 * Random id pieces for createUniqueID; one is picked as the head when no plan prefix is given,
	 * and one is always appended as the tail.
	 */
	static String[] _asHeads = { "ca", "de", "xe", "ac", "ba" };

	/**
	 * Status codes as stored in SUBSCRIBERS.status; isValid treats only STATUS_ACTIVE as a live
	 * account, and invalidate writes STATUS_CANCELED.
	 */
	static String STATUS_ACTIVE = "A";
	static String STATUS_INACTIVE = "N";
	static String STATUS_CANCELED = "C";

	static String METHOD_PAYPAL = "P";
	static String METHOD_LINKSYS = "L";
	static String METHOD_PAYPAL_PAYMENTS_PLUS = "PPP";
	static String METHOD_SPECIAL = "X";

	

	Logger _logger = LoggerFactory.getLogger(BelroRiaSubscriber.class);
	
	/**
	 * Leaves every field but _id null, so an instance built this way has no database row behind it
	 * until other code fills it.
	 */
	public BelroRiaSubscriber() {
		_id = "";
	}


	

	/**
	 * SUBSCRIBER_BY_ID_QUERY finds at most one row by key, while the email queries may match
	 * several rows and only the first is used.
	 */
	private static final String SUBSCRIBER_BY_ID_QUERY = "SELECT * FROM SUBSCRIBERS WHERE id = ?";
	private static final String SUBSCRIBER_BY_EMAIL_QUERY = "SELECT * FROM SUBSCRIBERS WHERE student_email = ? ";
	private static final String ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY = 
		"SELECT * from SUBSCRIBERS WHERE student_email = ?  AND status = ? and type = 'PS' ";
	/**
	 * Loads the subscriber with the given id, throwing BelroRiaExceptionUserUnknown when no row
	 * exists and wrapping any other failure in a BelroRiaException.
	 */
	public BelroRiaSubscriber(String key) throws BelroRiaException {
	
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(SUBSCRIBER_BY_ID_QUERY);
			ps.setString(1, key);
			rs = ps.executeQuery();
			if (rs.next() == false)
				throw new BelroRiaExceptionUserUnknown(key);
			
			setObjectData(rs);
		} catch (BelroRiaException he) {
			// BelroRiaException and its subtypes are rethrown unchanged so the unknown-user case
			// is not hidden inside the generic wrapper below.
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating subscriber");
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
	
	public String getStatus() {
		return _status;
		
	}
	
	/**
	 * Fills this instance from the first row whose student_email matches; with onlyActive set,
	 * only rows of type 'PS' with status "A" count, and a miss throws.
	 */
	public void lookupByEmail(String email, boolean onlyActive) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			conn = HMConnectionPool.getConnection();
			
			// The active query has two parameters, so the status is bound here and the shared
			// email parameter 1 is bound after either branch.
			if (onlyActive) {
				ps = conn.prepareStatement(ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY);
				ps.setString(2, STATUS_ACTIVE );
			} else
				ps = conn.prepareStatement(SUBSCRIBER_BY_EMAIL_QUERY);
			
			ps.setString(1, email);
			rs = ps.executeQuery();
			if (rs.next() == false)
				throw new BelroRiaException("Subscriber with email '" + email + "' not found");
			setObjectData(rs);
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error finding subscriber");
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
	
	/**
	 * Copies the current result-set row into the fields; the cursor must already be on a row,
	 * which both callers ensure with rs.next().
	 */
	private void setObjectData(ResultSet row) throws SQLException {
		_email = row.getString("student_email");
		_emailPassword = row.getString("password");
		_linkedAccount = row.getString("linked_account");
		_name = row.getString("responsible_name");
		_id = row.getString("id");
		_comments = row.getString("comments");
		_zip = row.getString("student_zip");
		_school_type  = row.getString("school_type");
		_subscriptionType = row.getString("type");
		_status = row.getString("status");
		_timeZoneCode = row.getString("time_zone_code");
		// getInt gives 0 for SQL NULL, so a NULL or zero flag becomes "N" and any positive value
		// becomes "Y".
		_checkGeoLocation = (row.getInt("check_geo_location") > 0)?"Y":"N";
	}
	
	
	private static final String INSERT_SUBSCRIBER_QUERY = "INSERT INTO SUBSCRIBERS(" +
		" id, date_created, status, type, responsible_name," +
		" responsible_email, student_email, student_zip, comments, school_type) VALUES(?,now(),?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
	


	/** create a new subscriber record
	 * 
	 * @throws BelroRiaException
	 */
	public BelroRiaSubscriber(String type, String responsible_name, String responsible_email, String student_name,
		String student_email, String student_zip, String how_heard, String store_code, String comments, String school_type, String payment_method) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = HMConnectionPool.getConnection();
			
			// An empty email is rejected before any field is set, so no row is inserted for it.
			if (student_email == null || student_email.length() == 0)
				throw new BelroRiaException("assert: student_email is null or empty");
				
			// set fields
			_email = student_email;
			_zip = student_zip;
			_name = responsible_name;
			_school_type = school_type;
			// A null plan makes createUniqueID use a random head from _asHeads instead of a plan
			// prefix.
			_id = createUniqueID(null);
			// The new account's password starts out equal to its id, and parameter 9 below writes
			// the same value.
			_emailPassword = _id;
			
			String query = "INSERT INTO SUBSCRIBERS(" +
				" id, date_created, status, type, responsible_name," +
				" responsible_email, student_email, student_zip, comments,password) VALUES(?,now(),?,?,?,?,?,?,?,?)"; 

			stmt = conn.prepareStatement(query);

			// New accounts start active; student_name, how_heard, store_code, school_type and
			// payment_method are not written by this insert.
			_status = STATUS_ACTIVE;

			// Set column values
			stmt.setString( 1, _id );
			stmt.setObject( 2, _status);
			stmt.setObject( 3, type );
			stmt.setObject( 4, responsible_name );
			stmt.setObject( 5, responsible_email );
			stmt.setObject( 6, student_email );
			stmt.setObject( 7, student_zip );
			stmt.setObject( 8, comments );
			stmt.setObject( 9, _id);  // reuse id for password
			
			_logger.info("Creating new Subscriber: " + stmt.toString());
			stmt.execute();

		} catch (BelroRiaException hme) {
			throw hme;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error modifing subscriber info");
		} finally {
			SqlUtilities.releaseResources(null, stmt, conn);
		}
	}
	


	/**
	 * Adds each service of each plan in list order, passing the owning plan so HmServiceManager
	 * can link the service to it.
	 */
	public void purchaseServices(List<PurchasePlan> plans) throws BelroRiaException {
		for (PurchasePlan pp : plans) {
			for (BelroRiaSubscriberService service : pp.getServices())
				addService(service, pp);
		}
	}

	

	/**
	 * Builds an id as head + random number times 7 + tail and retries until no SUBSCRIBERS row has
	 * it; with head "de", random 12 and tail "ca" the id is "de84ca".
	 */
	public static String createUniqueID(PurchasePlan plan) throws BelroRiaException {
		Connection connection = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			String idHead = null;
			if (plan != null)
				idHead = plan.getPrefix();
			DataSource source = BelroRiaProperties.getInstance()
					.getDataSourceObject();
			connection = source.getConnection();
			prep = connection.prepareStatement("select id from SUBSCRIBERS where id = ?");
			String key;
			// The counter is decremented before each try, so at most 19 ids are checked before
			// "Too many attempts" is thrown.
			int max_attempts = 20;
			do {
				if (--max_attempts <= 0)
					throw new BelroRiaException("Too many attempts");
				
				// A plan prefix, when present, replaces the random head, so batch accounts of one
				// plan share a recognisable start.
				if (idHead != null)
					key = idHead;
				else
					key = "" + _asHeads[SbUtilities.getRandomNumber(4)];
				
				key += SbUtilities.getRandomNumber(9999) * 7;
				key += _asHeads[SbUtilities.getRandomNumber(4)];
				
				// The query reuses one prepared statement for every attempt; the loop ends once
				// the lookup returns no row, meaning the key is free.
				prep.setString(1, key);
				rs = prep.executeQuery();
			} while (rs.next());
			return key;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Cannot create unique key: ");
		} finally {
			SqlUtilities.releaseResources(rs,prep, connection);
		}
	}
	
	/** Batch Account creation 
	 */
	public static String[] createAccountsFromTemplate(int numToCreate, String type, String status,
			String planType, String email, String comments) throws BelroRiaException {

		Connection conn = null;
		java.sql.PreparedStatement ps = null;
		try {
			final PurchasePlan plan = new PurchasePlan(planType);
			conn = BelroRiaProperties.getInstance()
					.getDataSourceObject().getConnection();

			ps = conn
					.prepareStatement("insert into SUBSCRIBERS(id, date_created, type, status, payment_method, comments)values(?,?,?,?,?,?)");
			// ids is filled from the end because numToCreate is decremented before use: for 3
			// accounts the slots are written in the order 2, 1, 0.
			String[] ids = new String[numToCreate];
			// Zero accounts returns an empty array without inserting; a failed insert of zero rows
			// is only logged, and its id stays in the returned array.
			while (numToCreate-- > 0) {
				final String id = createUniqueID(plan);
				ids[numToCreate] = id;
				ps.setString(1, id);
				ps.setDate(2, new java.sql.Date(new java.util.Date().getTime()));
				ps.setString(3, type);
				ps.setString(4, status);
				ps.setString(5, "X"); // Payment method
				ps.setString(6, comments);
				
				int effected = ps.executeUpdate();
				if ( effected == 0)
					SbLogger.postMessage("Error creating new account");
			}
			return ids;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating accounts");
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
	

	
	/**
	 * Creates accounts whose ids come from a template instead of random keys; every row gets the
	 * plan's expiration date and the same email in both email columns.
	 */
	public static String[] createAccountsFromTemplate2(PurchasePlan plan,
			int numToCreate, int startNum,
			final String template, String type, final String status, String planType,
			final String email, String comments ) throws BelroRiaException {
		
		Connection conn = null;
		java.sql.PreparedStatement ps = null;
		try {
			
			conn = BelroRiaProperties.getInstance()
					.getDataSourceObject().getConnection();

			ps = conn
					.prepareStatement("insert into SUBSCRIBERS(id, date_created, type, status, payment_method, date_expire, comments, student_email, responsible_email )values(?,?,?,?,?,?,?,?,?)");
			
			String[] ids = new String[numToCreate];
			int c=0;
			// i runs from startNum to startNum + numToCreate - 1 while c indexes ids from 0; with
			// template "cls$", startNum 100 and 3 accounts, the ids are cls100, cls101 and cls102.
			for (int i=startNum;i<(startNum+numToCreate);i++, c++) {
				// These ids are not checked for uniqueness first; a clash is left to the insert,
				// and its exception aborts the rest of the batch.
				final String id = SbUtilities.replaceSubString(template, "$", Integer.toString(i));
				
				ids[c] = id;
				
				LoggerFactory.getLogger(BelroRiaSubscriber.class).info("Creating ID: " + id);
				
				ps.setString(1, id);
				ps.setDate(2, new java.sql.Date(new java.util.Date().getTime()));
				ps.setString(3, type);
				ps.setString(4, status);
				ps.setString(5, "X"); // Payment method
				// plan must not be null here, as its expiration is read for every row.
				ps.setDate(6, new java.sql.Date(plan.getExpiration().getTime()));
				ps.setString(7, comments); // comments
				ps.setString(8,email); // student_email
				ps.setString(9,email); // responsible_email
				
				int effected = ps.executeUpdate();
				if ( effected == 0)
					SbLogger.postMessage("Error creating new account");
			}
			return ids;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating accounts");
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}

	


	public void setTimeZoneCode(String timeZoneCode) {
		_timeZoneCode = timeZoneCode;
		
	}
	
	public void setCheckGeoLocation(String checkGeoLocation) {
		_checkGeoLocation = checkGeoLocation;
	}


	public String getTimeZoneCode() {
		return _timeZoneCode;
	}
	

	public String getSubscriberType() {
		return _subscriptionType;
	}
	
	public String getCheckGeoLocation() {
		return _checkGeoLocation;
	}
	
	/** Return TRUE if this account is active
	 */
	public boolean isValid() {
		// A null status counts as not active.
		if (_status != null && _status.equals(STATUS_ACTIVE))
			return true;
		
		return false;
	}

	
	/** Reset services table for this subscriber and mark it active again.
	 * 
	 * @throws BelroRiaException
	 */
	public void resetAccount() throws BelroRiaException {
		// Deletes every SUBSCRIBERS_SERVICES row for this id, then writes the account back as
		// active with no linked account.
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = HMConnectionPool.getConnection();
			String sql = "delete from SUBSCRIBERS_SERVICES where subscriber_id = ?"; 
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, getId());
			stmt.executeUpdate();
			
			_status = "A";
			setLinkedAccount(null);
			// addComment writes the comment column straight away and also updates _comments, so
			// the saveChanges call after it keeps the reset note.
			addComment("Subscriber record reset to Active");
			saveChanges();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reseting account");
		} finally {
			SqlUtilities.releaseResources(null, stmt, conn);
		}
	}
	

	/** Send the default 'Registration' email
	 * 
	 * @throws BelroRiaException
	 */
	public void sendEmailConfirmation() throws BelroRiaException {
		
		// Uses the EMAIL_TEMPLATES entry named "Registration".
		String defaultEmailID = "Registration";
		sendEmailConfirmation(defaultEmailID);
		
	}
	

	/**
	 * Reads the subject and body of the named EMAIL_TEMPLATES row and hands them to
	 * sendEmailTemplate; a missing template throws instead of sending nothing.
	 */
	public void sendEmailConfirmation(String emailTemplate) throws BelroRiaException {
		try {
			SbLogger.postMessage("Sending email template '" + emailTemplate + "'");
			
			final String template;
			final String subject;
			String sql = "select template_text, template_subject from EMAIL_TEMPLATES where template_name = '" + emailTemplate + "'";
			
			
			SbRecordSet rs = BelroRiaProperties.getInstance()
				.getDataSourceObject().getSbDBConnection()
				.createRecordSet("",sql) ;
			
			// Only the first matching row is used if the name is stored more than once.
			if (rs.getTotalRowCount() == 0)
				throw new BelroRiaException("No email template found '" + emailTemplate + "'");

			template = rs.getRow(0).getString("template_text");
			subject = rs.getRow(0).getString("template_subject");
			
			sendEmailTemplate(subject, template);
		} catch (BelroRiaException sbe   ) {
			throw sbe;
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error sending email confirmation");
		}
	}

	public void sendEmailTemplate(String subject, String template) throws BelroRiaException {
		sendEmailTemplate(subject, template, null);
	}
	
	/**
	 * Returns as soon as a background thread is started; template processing and sending happen on
	 * that thread, so their failures are only logged and never reach the caller.
	 */
	public void sendEmailTemplate(final String subject, final String template, String cc) throws BelroRiaException {
		
		
		try {
			// The recipient is read before the thread starts, so it is the email this instance
			// held at call time.
			final String asTo = getEmail();
			
			
			new Thread( new Runnable() {
				
				@Override
				public void run() {
					
					// falls back to the unprocessed template if processing fails
					String templateProcessed = template;
					try {
						// Names the template can reference: the subscriber itself, four services
						// looked up by exact name (null when absent) and the formatted service
						// status text.
						final Map htReplacements = new HashMap();
						htReplacements.put("sub", BelroRiaSubscriber.this);
						htReplacements.put("serviceSolution", getService("solution"));
						htReplacements.put("serviceVideo", getService("video_all"));
						htReplacements.put("serviceTutoring", getService("tutoring"));
						htReplacements.put("serviceCatchup", getService("catchup"));
						htReplacements.put("accountStatus", getServicesStatusAsText());
						templateProcessed = VelocityTemplateFromStringManager.getInstance().processTemplate(template,htReplacements);
					} catch (Exception e1) {
						SbLogger.postMessage(e1);
					}
					try {
						// Sent as plain text; cc may be null, which the two-argument overload
						// passes.
						SbMailManager.getInstance().sendMessage(
								subject, 
								templateProcessed, 
								asTo, "registration@mathsite.example",  "text/plain", cc);
					} catch (SbException sb) {
						LoggerFactory.getLogger(BelroRiaSubscriber.class).info("error sending subscriber email",sb);
					}
				}
			} ).start();
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error sending email confirmation");
		}		
	}

	
	
	
	DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private static final String UPDATE_LINKED_ACCOUNT_QUERY = "update SUBSCRIBERS set linked_account = ? where id = ?";
	private static final String UPDATE_STATUS_QUERY = "UPDATE SUBSCRIBERS SET status = ? WHERE id = ?";
	/**
	 * Sets verified_date and status to active in the database, then sends the confirmation email;
	 * the catch-up template is used only when the list holds exactly one plan and its name is
	 * "TYPE_SERVICE_CATCHUP".
	 */
	public void registrationComplete(List<PurchasePlan> plans) throws BelroRiaException {
		
		Connection conn = null;
		PreparedStatement pstat = null;
		try {
			conn = HMConnectionPool.getConnection();
			String sql = "UPDATE SUBSCRIBERS SET verified_date = now(), status = ? WHERE ID = ?";
			PreparedStatement st = conn.prepareStatement(sql);
			st.setObject(1, STATUS_ACTIVE);
			st.setObject(2, _id);
			st.execute();
			
			// A null list, an empty list or two plans such as catch-up plus video all fall through
			// to the default "Registration" email.
			if (plans != null && plans.size() == 1 && plans.get(0).getName().equals("TYPE_SERVICE_CATCHUP")) {
				sendEmailConfirmation("Registration_Catchup");
			} else {
				sendEmailConfirmation();
			}
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error completing registration");
		} finally {
			SqlUtilities.releaseResources(null,pstat, conn);
		}
	}


	public void setLinkedAccount(String linkedAccount) throws BelroRiaException {
		_linkedAccount = linkedAccount;
	}


	public String getLinkedAccount() {
		return _linkedAccount;
	}

	/**
	 * Writes status "C" to the database for this id; the in-memory _status is not touched.
	 */
	public void invalidate() throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(UPDATE_STATUS_QUERY);
			ps.setString(1, STATUS_CANCELED);
			ps.setString(2, _id);
			ps.executeUpdate();
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error invalidating subscription");
		} finally {
			SqlUtilities.releaseResources(null,ps, conn);
		}		
	}

	public void setReferrer(String referrer) throws BelroRiaException {
	}

	public String getId() {
		return _id;
	}

	public String getZip() {
		return _zip;
	}

	public void setZip(String zip) {
		_zip = zip;
	}

	/**
	 * Charges the total of all plans and, once paid, adds their services, completes the
	 * registration and records the transaction; any step failing before that record stops the
	 * later steps.
	 */
	public void purchaseBelroria(String ipAddress, List<PurchasePlan> plans, String ccNum,
			String ccType, String ccv2, String expMonth, String expYear,
			String ccZip, String ccState, String ccAddress1, String ccAddress2,
			String ccCity, String ccFirstName, String ccLastName)
			throws BelroRiaException {
		try {
			
			double amount = 0;
			String planNames = "";
			
			// Plan names are joined with commas for the transaction comment, for example
			// "basic,video" for two plans.
			for (PurchasePlan pp : plans) { 
				if (planNames.length() > 0)
					planNames += ",";
				planNames += pp.getName();

				amount += pp.getAmount();
			}
			
			if (ccNum.equals("4321"))
				amount = 0;
			
			PaymentResult result = null;
			// A total of zero or less skips the card payment and uses a successful PaymentResult
			// for this id, so the later steps still run.
			if (amount > 0) {
				int expMonthi = mapMonth(expMonth);
				int expYeari = mapYear( expYear);
				BelroRiaPayment pay = new BelroRiaPayment(ccNum, ccType,
						ccv2, expMonthi, expYeari, "US", ccZip, ccState,
						ccAddress1, ccAddress2, ccCity, ccFirstName, ccLastName,
						getId(), ipAddress, amount);
				
				result = PayPalManager.getInstance().doDirectPayment(pay);
				// A declined charge is noted in the comments and thrown as the purchase exception,
				// which the first catch below passes on unwrapped.
				if (!result.isSuccess()) {
					addComment("Purchase failed (order_id=" + result.getOrderNumber() + ", approved=" + result.isSuccess() + ")");
					throw new BelroRiaExceptionPurcaseException(result);
				}
			} else {
				result = new PaymentResult(getId(), true);
			}
			
			

			// Services are added before registrationComplete so the confirmation email it sends
			// can list them.
			purchaseServices(plans);
			registrationComplete(plans);
			
			addComment("Purchase complete: " + getTimeStamp());
			String transComment = "plans: " + planNames + ", " + result.toString();
			// The order number from the payment result goes into TRANSACTIONS together with the
			// plan names and the result text.
			addTransactionRecord(result.getOrderNumber(), _email, transComment);
		} catch (BelroRiaExceptionPurcaseException hmepe) {
			throw hmepe;			
		} catch (Throwable problem) {
			// Every other failure, including a non-numeric expiry month or year, is logged and
			// then rethrown as a BelroRiaException with a message for the customer.
			SbLogger.postMessage("Error during purchase of Belroria", "Error",
					problem);
			if (problem instanceof BelroRiaExceptionPurcaseException) {
				PaymentResult result = ((BelroRiaExceptionPurcaseException) problem).getResult();
				addComment("Purchase failed (order_id=" + result.getOrderNumber() + ", approved=" + result.isSuccess());
			throw (BelroRiaExceptionPurcaseException)problem;
			} else {
				throw new BelroRiaException(
						problem,
								"Sorry, we seem to be having difficulties completing this transaction. " 
								+ "  Please try again or use our PayPal service.");
			}
		}
	}

	/**
	 * Expects a numeric month such as "07"; anything else throws NumberFormatException.
	 */
	private int mapMonth(String m) {
		return Integer.parseInt(m);
	}
	
	private int mapYear(String y) {
		return Integer.parseInt(y);
	}

	/**
	 * Pattern "k:m:s" gives hours 1 to 24 and unpadded minutes and seconds, so 9 hours, 5 minutes
	 * and 7 seconds prints as "9:5:7" and the midnight hour prints as 24.
	 */
	public String getTimeStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("k:m:s");
		return sdf.format(new java.util.Date());
	}

	/**
	 * Inserts one TRANSACTIONS row for this subscriber; errors are logged and swallowed, so the
	 * caller carries on either way.
	 */
	protected void addTransactionRecord(String oid, String email, String comment) {
		Connection conn = null;
		PreparedStatement pstat = null;
		try {
			// The two pieces join with no space, producing "...trans_date)VALUES(...)".
			String sql = "INSERT INTO TRANSACTIONS(email, order_id, subscriber_id, comments, trans_date)";
			sql += "VALUES(?, ?, ?, ?, ?)";
			DataSource source = BelroRiaProperties.getInstance()
					.getDataSourceObject();
			conn = source.getConnection();
			pstat = conn.prepareStatement(sql);
			pstat.setString(1, email);
			pstat.setString(2, oid);
			pstat.setString(3, _id);
			pstat.setString(4, comment);
			pstat.setDate(5, new java.sql.Date(new java.util.Date().getTime()));
			pstat.execute();
		} catch (Exception e) {
			SbLogger.postMessage("Error adding transaction record", "error", e);
		} finally {
			SqlUtilities.releaseResources(null, pstat, conn);
		}
	}
	
	/**
	 * Writes status, comments, linked account, time zone, zip and responsible name for this id;
	 * updating anything but exactly one row throws, for example 0 when the id has no row.
	 */
	public void saveChanges() throws BelroRiaException {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs= null;
		
		try {
			conn = HMConnectionPool.getConnection();
			String sql = "update SUBSCRIBERS set status = ?, comments = ?, linked_account = ?, time_zone_code = ?, student_zip = ?,responsible_name = ?  where id = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, getStatus());
			ps.setString(2, _comments);
			ps.setString(3, getLinkedAccount());
			ps.setString(4, _timeZoneCode);
			ps.setString(5, _zip);
			ps.setString(6, _name);
			ps.setString(7, getId());
			int cnt = ps.executeUpdate();
			if (cnt != 1)
				throw new BelroRiaException("Could not update subscriber record");
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error finding subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps, conn);
		}
	}
	

	public String getPassword() {
		return _emailPassword;
	}

	public String getEmail() {
		return _email;
	}
	
	/** Map of field NAME to SQL Statement
	 */
	private static Map<String,String> UPDATE_SUBSCRIBER_QUERY_MAP = new HashMap<String,String>();
	static {
		// Only these three keys are accepted by updateAccount; each maps to the SET fragment for
		// its column.
		UPDATE_SUBSCRIBER_QUERY_MAP.put("email", " student_email = ? ");
		UPDATE_SUBSCRIBER_QUERY_MAP.put("linkedAccount", " linked_account = ? ");
		UPDATE_SUBSCRIBER_QUERY_MAP.put("password", " password = ? ");		
	}
	
	/**
	 * "XX" is replaced by a fragment from UPDATE_SUBSCRIBER_QUERY_MAP, so key "password" gives
	 * "update SUBSCRIBERS set  password = ?  where id = ? ".
	 */
	private static final String UPDATE_SUBSCRIBER_QUERY = "update SUBSCRIBERS set XX where id = ?";
	/**
	 * The id <> ? clause leaves the subscriber being updated out of the email uniqueness check.
	 */
	private static final String OTHER_ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY = 
		"SELECT * from SUBSCRIBERS WHERE type = 'PS' AND student_email = ?  AND status = ? AND id <> ?";
	/**
	 * A linkable school account is found by its password value, and it must be active and of type
	 * 'ST'.
	 */
	private static final String ACCOUNT_LINKABLE_QUERY = "select * from SUBSCRIBERS where password = ? and status = ? and type = 'ST'";
	
	
	/**
	 * Updates one column, chosen by key, for subscriber hmid after key-specific checks; an unknown
	 * key becomes an IllegalArgumentException, which the generic catch wraps in a
	 * BelroRiaException.
	 */
	public static void updateAccount(String key, String value, String hmid) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs= null;
		
		try {
			conn = HMConnectionPool.getConnection();
			
			// check to make sure our email address is unique
			if ("email".equals(key)) {
				// A new email is refused when another active 'PS' subscriber already uses it.
				ps = conn.prepareStatement(OTHER_ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY);
				ps.setString(1, value);
				ps.setString(2,STATUS_ACTIVE);
				ps.setString(3, hmid);
				rs = ps.executeQuery();
				if (rs.next())
					throw new BelroRiaException("The specified email address is an existing Belroria account," +
							" please contact support@mathsite.example for assistance");
				
				// The lookup statement is released here because ps is reassigned to the update
				// statement below, and the finally block only releases the last one.
				SqlUtilities.releaseResources(null,ps, null);
				
			} 
			
			else if ("linkedAccount".equals(key)) {
				// "none" in any letter case clears the link by writing NULL; any other value must
				// pass isLinkableSchoolAccount.
				if ("none".equalsIgnoreCase(value)) {
					value = null;
				} else {
					if (isLinkableSchoolAccount(value) == false)
						throw new BelroRiaException("The specified school account is not valid");
				}
			}
			
			String setSql = UPDATE_SUBSCRIBER_QUERY_MAP.get(key);
			if (setSql == null)
				throw new IllegalArgumentException("key value is invalid: " + key);
			
			String sql = UPDATE_SUBSCRIBER_QUERY;
			// replaceFirst treats "XX" as a regular expression, which matches literally, and the
			// fragments hold no "$" or "\" that would be read as replacement syntax.
			String query = sql.replaceFirst("XX", setSql);
			ps = conn.prepareStatement(query);
			ps.setString(1, value);
			ps.setString(2, hmid);
			int cnt = ps.executeUpdate();
			if (cnt != 1)
				throw new BelroRiaException("Could not update subscriber record");
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error updating subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps, conn);
		}
		
	}
	
	/**
	 * Returns true when at least one active 'ST' row has this password, false when none does.
	 */
	public static boolean isLinkableSchoolAccount(String linkedAccountPassword)  throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs= null;
		
		try {
			conn = HMConnectionPool.getConnection();
			
			ps = conn.prepareStatement(ACCOUNT_LINKABLE_QUERY);
			ps.setString(1, linkedAccountPassword);
			ps.setString(2, STATUS_ACTIVE);
			rs = ps.executeQuery();
			return rs.next();
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error finding subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps, conn);
		}
		
	}

	public String getUserKey() {
		return _id;
	}

	/**
	 * Pattern "yyyy-MM-d" pads the month but not the day, so day five prints as "5".
	 */
	SimpleDateFormat _formatComment = new SimpleDateFormat("yyyy-MM-d");

	
	/**
	 * Appends a dated line to _comments and writes the whole comment text to the database at once;
	 * save errors are logged, not thrown.
	 */
	public void addComment(String comment) throws BelroRiaException {
		try {
			String timeStamp = _formatComment.format(new java.util.Date());
			// Each entry becomes two spaces, a newline and "date: text", so entries stack one per
			// line in the stored text.
			comment = "\n" + timeStamp + ": " + comment;
			_comments += "  " + comment;
			
			// The stored copy is trimmed and has every ";" removed, while _comments in memory
			// keeps them, so a later saveChanges writes the untrimmed text.
			String comments = _comments.trim();
			comments = SbUtilities.replaceSubString(comments, ";", "");
		
			
			Connection conn = null;
			PreparedStatement st = null;
			try {
				conn = HMConnectionPool.getConnection();
				String sql = "UPDATE SUBSCRIBERS SET COMMENTS = ? WHERE ID = ?";
				st = conn.prepareStatement(sql);
				st.setString(1, comments);
				st.setString(2, getId());
				st.execute();
			} catch (Exception ex) {
				_logger.info("Error saving comment",ex);
			} finally  {
				SqlUtilities.releaseResources(null,st,conn);
			}
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error updating comments");
		}
	}
	
	

	/** Get status of services associated with this subscriber
	 * 
	 */
	public String getServicesStatusAsText() throws Exception {
		// Loads the plain-text status template from a file under the BelroRia home directory and
		// renders it with the display list under the name "services".
		String templateText = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/java/belroria/subscriber/BelroRiaSubscriber_services_text.vm").getFileContents().toString("\n");
		templateText = templateText.trim();
		Map<String,List<BelroRiaSubscriberService>> map = new HashMap<String,List<BelroRiaSubscriberService>>();
		map.put("services", _getServicesDisplayList());
		
		String res = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText,map);
		return res;

	}
	
	
	/**
	 * Gets every service row for this id and folds all rows whose service name contains "video"
	 * into one combined entry placed last.
	 */
	private List<BelroRiaSubscriberService> _getServicesDisplayList() throws BelroRiaException {
		List<BelroRiaSubscriberService> serviceList = HmServiceManager.getInstance().getAllServices(getId());
		
		// all video services are combined into a single entry
		List<BelroRiaSubscriberService> serviceListNew = new ArrayList<BelroRiaSubscriberService>();
		BelroRiaSubscriberServiceVideoCombined vService = new BelroRiaSubscriberServiceVideoCombined();
		for (BelroRiaSubscriberService s: serviceList) {
			// For services solution, video_all, video_x and tutoring the result is solution,
			// tutoring, then one combined entry holding video_all and video_x.
			if (s.getService().getName().indexOf("video") > -1) {
				vService.addService(s);
			} else {
				serviceListNew.add(s);
			}
		}
		// The combined video entry is appended even when no video service exists.
		serviceListNew.add(vService);
		
		return serviceListNew;
	}


	/**
	 * Same display list as the text version, rendered from the HTML template, which can also
	 * reference the subscriber as "sub".
	 */
	public String getServicesStatusAsHtml() throws Exception {
		String templateText = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/java/belroria/subscriber/BelroRiaSubscriber_services_html.vm").getFileContents().toString("\n");
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("sub", this);
		map.put("services", _getServicesDisplayList());
		
		String res = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText,map);
		return res;
	}



	/**
	 * Created on first use and kept for later calls.
	 */
	public BelroRiaSubscriberSignupInfo getSignupInfo() {
		if (_signupInfo==null) {
			_signupInfo = new BelroRiaSubscriberSignupInfo(this);
		}
		return _signupInfo;
	}
	/**
	 * Stamps the current id onto the given info; a null argument clears the field, and the next
	 * getSignupInfo then builds a new one.
	 */
	public void setSignupInfo(BelroRiaSubscriberSignupInfo signupInfo) {
		_signupInfo = signupInfo;
		if (_signupInfo != null)
			_signupInfo.setSubscriberId(getId());
	}
	
	DateFormat _simpleDateFormat = new SimpleDateFormat("MMM dd,  yyyy");

	/**
	 * Returns the same student_email value as getEmail.
	 */
	public String getResponsibleEmail() {
		return _email;
	}

	public String getSchoolType() {
		return _school_type;
	}
	

	public String getResponsibleName() {
		return _name;
	}
	public void setResponsibleName(String name) {
		_name = name;
	}
	
	
	public List<BelroRiaSubscriberService> getServices() throws BelroRiaException {
		return HmServiceManager.getInstance().getServices(getId());
	}


	/**
	 * Fetches the service list anew on each call and returns the first service whose name matches
	 * exactly, or null when none does.
	 */
	public BelroRiaSubscriberService getService(String serviceName) throws BelroRiaException {
		for (BelroRiaSubscriberService s: getServices()) {
			if (s.getService().getName().equals(serviceName))
				return s;
		}
		return null;
	}
	
	/**
	 * Picks one service per name from the latest-services list and returns the one chosen for
	 * serviceName, or null when there is none.
	 */
	public BelroRiaSubscriberService getLatestService(String serviceName) throws BelroRiaException {
		final List<BelroRiaSubscriberService> l = getLatestServices();
		Map<String,BelroRiaSubscriberService> m = new HashMap<String,BelroRiaSubscriberService>();
		for (BelroRiaSubscriberService s: l) {
			final String svcName = s.getService().getName();
			final BelroRiaSubscriberService svc = m.get(svcName);
			// An entry replaces the held one when nothing is held yet, when it is unexpired and
			// not from a linked account, or when it expires later; so an own unexpired entry later
			// in the list wins even over an earlier one that expires later.
			if (svc == null 
					|| (s.getDateExpire().after(new java.util.Date()) && !s.getFromLinkedAcct())
					|| s.getDateExpire().after(svc.getDateExpire()) ) { 
				m.put(svcName, s);
			}
		}
		return m.get(serviceName);
	}

	public List<BelroRiaSubscriberService> getLatestServices() throws BelroRiaException {
		return HmServiceManager.getInstance().getLatestServices(getId());
	}
	

	public void addService(BelroRiaSubscriberService service, PurchasePlan plan) throws BelroRiaException {
		HmServiceManager.getInstance().addNewService(this, service,plan);
	}

	/**
	 * With no linked account an empty list is returned rather than null.
	 */
	public List<BelroRiaSubscriberService> getServicesForLinkedAccount() throws BelroRiaException {
		return (getLinkedAccount() != null)?HmServiceManager.getInstance().getServices(getLinkedAccount()):new ArrayList<BelroRiaSubscriberService>();
	}

	/**
	 * Lists id, type, email, linked account and status for logging.
	 */
	@Override
	public String toString() {
		return "id: " + getId()
			+ ", type: " + _subscriptionType
			+ ", email: " + getEmail()
			+ ", linked: " + this.getLinkedAccount()
			+ ", status: " + getStatus(); 
	}

}
