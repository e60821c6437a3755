/*
 * Static helpers for subscriber accounts stored in the SUBSCRIBERS table: credential lookups,
 * basic account creation, registration key checks, member directories and emailing a user their
 * active accounts. Each database method takes a connection from HMConnectionPool and hands it back
 * through SqlUtilities.releaseResources in a finally block, so the connection is released on
 * success and on error. The credential lookups read only the id of the first matching row and then
 * load the full subscriber with findSubscriber, which builds a BelroRiaSubscriber from that key.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import sb.logger.SbLogger;
import sb.mail.SbMailManager;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class BelroRiaSubscriberManager {
	static public final String TEST_ID_SUCCESS = "123456654321";
	static public final String TEST_ID_FAIL = "123456123456";
	
    /**
     * Matches only active (A) subscribers of type PS by student email and password.
     */
    private static final String FIND_SUBSCRIBER_BY_EMAIL_PASSWD_SQL = "select id from SUBSCRIBERS where " +
    "type = 'PS' and status = 'A' and student_email = ? and password = ?";
    /**
     * Requires the id column to equal the password column; createBasicAccount writes the same
     * value into both, so accounts made there match this query by their id.
     */
    private static final String SUBSCRIBER_BY_ID_PASSWORD_SQL = "select id from SUBSCRIBERS where " +
	    "type = 'PS' and status = 'A' and id = password and password = ?";
    /**
     * School accounts of type ST or O are matched on the password alone, so if several rows match,
     * the lookup uses the first one returned.
     */
    private static final String SUBSCRIBER_SCHOOL_BY_ID_PASSWORD = "select id from SUBSCRIBERS where " +
    "type IN ('ST','O') and status = 'A' and password = ?";

    
    /**
     * Only prints each request parameter name to standard output; nothing is checked and nothing
     * is returned.
     */
    public static void validateRegistration(HttpServletRequest request) {
        @SuppressWarnings("unchecked")
        Enumeration<String> en=request.getParameterNames();
        while(en.hasMoreElements()) {
            System.out.println(en.nextElement());
        }
        
    }

    public static BelroRiaSubscriber newSubscriber(String type, String responsible_name, String responsible_email, String student_name,
            String student_email, String student_zip, String how_heard,
            String store_code, String comments, String school_type,
            String payment_method) throws BelroRiaException {

        BelroRiaSubscriber subscriber = new BelroRiaSubscriber(type, responsible_name, responsible_email, student_name,
                student_email, student_zip, how_heard,
                store_code, comments, school_type, payment_method);
        return subscriber;
    }
    
	/** Find the subscriber using the ID.  
	 * 
	 * @param key
	 * @return
	 * @throws BelroRiaException
	 */
	public static BelroRiaSubscriber findSubscriber(String key) throws BelroRiaException {
		// Any loading or not-found behaviour comes from the BelroRiaSubscriber key constructor.
		return new BelroRiaSubscriber(key);
	}

	/**
	 * Find a subcriber that is active using the email.
	 * 
	 * @param email
	 * @return
	 * @throws BelroRiaException
	 */
    public static BelroRiaSubscriber findSubscriberByEmail(String email) throws BelroRiaException {
        // Defaults to matching only active subscribers.
        return findSubscriberByEmail(email,true);
    }

    /* @param onlyActive - only subs that are active
     */
    public static BelroRiaSubscriber findSubscriberByEmail(String email, boolean onlyActive) throws BelroRiaException {
        BelroRiaSubscriber member = new BelroRiaSubscriber();
        member.lookupByEmail(email, onlyActive);
        return member;
    }
    
    /** Use email and password, return subscription
     * 
     * @param email
     * @param password
     * @return
     * @throws BelroRiaExceptionUserUnknown
     */
	public static BelroRiaSubscriber findSubscriberByEmailPassword(String email, String password) throws BelroRiaException {

		Connection conn = null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try {
	        conn = HMConnectionPool.getConnection();
	        ps = conn.prepareStatement(FIND_SUBSCRIBER_BY_EMAIL_PASSWD_SQL);
	        ps.setString(1, email);
	        ps.setString(2, password);
	        
	        rs = ps.executeQuery();
	        // Only the first matching row is used; with no match the user-unknown exception is
	        // thrown.
	        if (rs.next()) {
	             return findSubscriber(rs.getString("id"));
	        } else {
	            throw new BelroRiaExceptionUserUnknown(email);
	        }
	    } catch (BelroRiaException hme) {
			throw hme;
	    } catch (Exception e) {
	        throw new BelroRiaException(e,"Could not lookup user");
	    } finally {
	    	SqlUtilities.releaseResources(rs, ps, conn);
	    }		
	}
	
	/** Find subscriber using id/password (same thing when person creates an account)
	 * 
	 * @param password
	 * @return
	 * @throws BelroRiaException
	 */
	public static BelroRiaSubscriber findSubscriberByIdPassword(String password) throws BelroRiaException {

		Connection conn = null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try {
	        conn = HMConnectionPool.getConnection();
	        ps = conn.prepareStatement(SUBSCRIBER_BY_ID_PASSWORD_SQL);
	        ps.setString(1, password);
	        rs = ps.executeQuery();
	        if (rs.next()) {
	             return findSubscriber(rs.getString("id"));
	        } else {
	        	// Unlike the email lookup, a missing match returns null, so callers must check for
	        	// it.
	        	return null;
	        }
	    } catch (BelroRiaException hme) {
			throw hme;
	    } catch (Exception e) {
	        throw new BelroRiaException(e,"Could not lookup user");
	    } finally {
	    	SqlUtilities.releaseResources(rs, ps, conn);
	    }
	}
	
	/** Find an active school subscriber (type ST or O) using the password
	 * 
	 * @param password
	 * @return
	 * @throws BelroRiaException
	 */
	public static BelroRiaSubscriber findSubscriberSchoolByIdPassword(String password) throws BelroRiaException {

		Connection conn = null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try {
	        conn = HMConnectionPool.getConnection();
	        ps = conn.prepareStatement(SUBSCRIBER_SCHOOL_BY_ID_PASSWORD);
	        ps.setString(1, password);
	        rs = ps.executeQuery();
	        if (rs.next()) {
	             return findSubscriber(rs.getString("id"));
	        } else {
	        	// No match returns null rather than throwing.
	        	return null;
	        }
	    } catch (BelroRiaException hme) {
			throw hme;
	    } catch (Exception e) {
	        throw new BelroRiaException(e,"Could not lookup user");
	    } finally {
	    	SqlUtilities.releaseResources(rs, ps, conn);
	    }
		
	}

	/**
	 * check that the number inside the key is divisible by 7
	 * 
	 * @param key
	 * @return
	 */
	public static boolean isValidRegistration(String key) {

		try {
			// Keys shorter than five characters are rejected before any parsing.
			if(key.length()<5) 
				return false;		// min length of numbers to look at

			// Takes the token that SbUtilities.getToken returns for index 1 and separator ':',
			// then trims the first two and last two characters; for the key 'ac861cd' built in
			// main this leaves 861.
			key = SbUtilities.getToken(key, 1, ":").trim();
			key = key.substring(2);
			key = key.substring(0,key.length()-2);

			// A non-numeric or empty remainder throws here, and the catch below logs it and
			// returns false; 861 = 7 * 123, so that example passes.
			long keyNumber = new Long(key).longValue();
			if((keyNumber % 7) != 0) {
				return false;
			}
			return true;
		}
		catch(Exception e) {
			SbLogger.postMessage("Error checking registration key '"+key+"': ", "error", e);
			return false;
		}
	}



	public static BelroRiaSubscriber createBasicAccount(String idToUse,
			String schooltype,
			String type,
			String email,
			String comments,
			Date expireDate) throws Exception {
		
		Connection conn = null;
		PreparedStatement ps=null;
		
		try {
	        conn = HMConnectionPool.getConnection();
	        // The id is also used as the password and the email fills both the student and
	        // responsible email columns, which is what SUBSCRIBER_BY_ID_PASSWORD_SQL relies on.
	        String sql="INSERT INTO SUBSCRIBERS(ID, " +
	        		                           "PASSWORD," +
	        		                           "TYPE, " +
	        		                           "SCHOOL_TYPE, " +
	        		                           "STUDENT_EMAIL," +
	        		                           "RESPONSIBLE_EMAIL," +
	        		                           "COMMENTS," +
	        		                           "STATUS," +
	        		                           "DATE_CREATED," +
	        		                           "DATE_EXPIRE)" +
	        		      "VALUES(?,?,?,?,?,?,?,?,?,?)";
	        ps = conn.prepareStatement(sql);
	        ps.setString(1, idToUse);
	        ps.setString(2, idToUse);
	        ps.setString(3, type);
	        ps.setString(4, schooltype);
	        ps.setString(5, email);
	        ps.setString(6, email);
	        ps.setString(7, comments);
	        ps.setString(8, "A");
	        // java.sql.Date keeps only the date, so the creation time of day is not stored.
	        ps.setDate(9,new java.sql.Date(System.currentTimeMillis()));
	        // A null expireDate is written as SQL NULL.
	        ps.setDate(10,expireDate == null ? null : new java.sql.Date(expireDate.getTime()));
	        ps.execute();
	        // Rereads the new row so the caller receives a fully loaded subscriber; every failure,
	        // including this lookup, is wrapped as "Could not create account".
	        return findSubscriber(idToUse);
	    } catch (Exception e) {
	        throw new BelroRiaException(e,"Could not create account");
	    } finally {
	    	// There is no result set here, so null is passed in its place.
	    	SqlUtilities.releaseResources(null, ps, conn);
	    }
		

	}

	public static File createMemberDirectory(String id) {
		// Builds the path from the web base and static directory properties followed by /member/.
		File baseOut = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + "/" +
		    BelroRiaProperties.getInstance().getStaticDir() + "/member/");
		
		// mkdirs creates any missing parent directories, while mkdir then adds only the final id
		// folder; the File is returned whether or not either call created anything, for example
		// when the folder already exists.
		baseOut.mkdirs();
		File memberDir = new File(baseOut, id);
		memberDir.mkdir();		
		
		return memberDir;
	}
	
	
	public static void main(String args[]) {
		
		// 7 * 123 = 861, so the key "ac861cd" exercises the divisible-by-7 path; the result is
		// discarded.
		long num = 7*123;
		isValidRegistration("ac"+num+"cd");
		
		
	}
	
	/**
	 * before we use a user email, see if it exists
	 * 
	 * @param email
	 * @return
	 * @throws BelroRiaException
	 */
	public static Boolean doesEmailExistInAPersonaAccount(String email) throws BelroRiaException {
	    Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try {
            conn = HMConnectionPool.getConnection();

            // Only active PS accounts count; the query selects a constant because only the
            // existence of a row matters.
            String sql = "select 'x' from SUBSCRIBERS where " +
            "student_email = ? and TYPE = 'PS' and STATUS = 'A'";
            
            ps = conn.prepareStatement(sql);
	        ps.setString(1, email);
	        rs = ps.executeQuery();
	        // true if at least one row matches.
	        return rs.next();
	        
	    }
		catch(SQLException sqe) {
			throw new BelroRiaException(sqe, "Error checking if email exists");
		}
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
	
	/**
	 * As a static synchronized method, only one call runs at a time, so concurrent requests never
	 * write the shared fixed-name temp file together.
	 */
	static public synchronized void emailAllUserInfo(String email) throws BelroRiaException {
		ResultSet rs = null;
        ResultSet rs2 = null;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        Connection conn = null;
		
		try {
			conn = HMConnectionPool.getConnection();
			 
	        // Collects every active account for the email whose expiry date is still after the
	        // database's current time.
	        String sql="SELECT id, date_expire from SUBSCRIBERS " +
	        		"where student_email = ? AND STATUS = 'A' and date_expire > now() ";
	        ps = conn.prepareStatement(sql);
	        ps.setString(1, email);
	        rs = ps.executeQuery();

			List<PasswordData> list = new ArrayList<PasswordData>();
	        while (rs.next()) {
				list.add(new PasswordData(rs.getString("id"), rs.getDate("date_expire")));
	        }
	        
			// No current account means nothing is emailed and the caller gets an exception naming
			// the email.
			if (list.size()==0) {
				throw new BelroRiaException("No valid subscriber information found for '" + email + "'");
			}
			
			sql = "select * from EMAIL_TEMPLATES " +
	    		"where template_name = 'User Requested Password'";
	        ps2 = conn.prepareStatement(sql);
	        rs2 = ps2.executeQuery();
			// The template row is looked up by its fixed name; if it is absent, no mail is sent.
			if (!rs2.next()) {
				throw new BelroRiaException("Email Template Not Found");
			}
			String templateText = rs2.getString("TEMPLATE_TEXT");
			String templateSubject = rs2.getString("TEMPLATE_SUBJECT");
					
			File fOut = new File(BelroRiaProperties.getInstance().getTempDirectory());
			fOut = new File(fOut, "tmpFindPass.vm");
			SbFile sfile = new SbFile(fOut);
			// Writes the raw template text to the temp file; the text that is mailed comes from
			// processTemplate, which works on the string itself.
			sfile.setFileContents(templateText);
			sfile.writeFileOut();
			Map<String,Object> mapData = new HashMap<String,Object>();
			// The template reaches the collected PasswordData entries through the name
			// accountList.
			mapData.put("accountList", list);
			String processedText = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText, mapData);

			// Sent as plain text from a fixed sender to the requested email.
			SbMailManager.getInstance().sendMessage(templateSubject, processedText, email, "registration@mailer.example", "text/plain");
			
		}
		catch(BelroRiaException hme) {
			throw hme;
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Could not find user information");
		}
        finally {
        	// The second statement is closed first with a null connection, so the shared
        	// connection is released only once, together with the first statement.
        	SqlUtilities.releaseResources(rs2, ps2, null);
            SqlUtilities.releaseResources(rs, ps, conn);
        }
		
	}

}
