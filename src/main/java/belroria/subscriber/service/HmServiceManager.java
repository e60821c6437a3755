/*
 * Loads the catalogue of service definitions from HM_SERVICE into a lazily created singleton, and
 * reads, fills in and writes each subscriber's rows in SUBSCRIBERS_SERVICES. Services are built
 * through the factory, which calls back into this singleton for each definition. A flush hook
 * registered at class load drops the instance, so the next getInstance rereads the catalogue.
 * getServices merges a subscriber's own rows with services from a linked school account.
 * getAllServices pads that list with empty entries for catalogue services still absent.
 * addNewService replaces the stored row for a service, carrying over unused time.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

public class HmServiceManager {
    public static String SERVICE_TUTORING = "tutoring";
    public static String SERVICE_VIDEO_ALL = "video_all";
    public static String SERVICE_VIDEO_HS = "video_hs";
    public static String SERVICE_SOLUTION = "solution";

    // singleton
    static private HmServiceManager __instance;    
    static {
        // register with the flusher so the cached instance can be reset
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            @Override
            public void flush() {
                // Locks the class object, which is the same monitor that static synchronized
                // getInstance holds, so a flush cannot interleave with a creation in progress.
                synchronized (HmServiceManager.class) {
                    __instance = null;
                }
            }
        });
    }
    
    /**
     * The first call after class load or after a flush builds the manager, which reads the whole
     * HM_SERVICE table; later calls return the cached object.
     */
    public static synchronized HmServiceManager getInstance() {
        if (__instance == null) {
            __instance = new HmServiceManager();
        }
        return __instance;
    }

    
    /**
     * Catalogue of definitions ordered by service_name. It stays null if the constructor's read
     * fails, because that failure is only logged.
     */
    List<HmService> allServices = null;
    
    Logger _logger = LoggerFactory.getLogger(HmServiceManager.class);
    
    private HmServiceManager() {  
        try {
            allServices = readAllServices();
        }
        catch(Exception e) {
            // Logging instead of throwing lets getInstance still return an instance when the
            // database read fails.
            _logger.warn("Error initializing services", e);
        }
    }
    

    public List<HmService> getAllServices()  {
        return allServices;
    }

    /**
     * Linear, case-sensitive scan of the cached catalogue. A name with no definition throws
     * BelroRiaExceptionSubscriberServiceNotFound, which the factory reports as its own
     * BelroRiaException.
     */
    public HmService getServiceDefinition(String name) throws Exception {
        for(HmService s: allServices) {
            if(s.getName().equals(name)) {
                return s;
            }
        }
        throw new BelroRiaExceptionSubscriberServiceNotFound(name);
    }
    
    
    /**
     * Builds one HmServiceImplDefault per HM_SERVICE row. Columns are read by position, so the
     * select list and the setter order must stay aligned.
     */
    private List<HmService> readAllServices() throws Exception {

        Connection conn = null;
        Statement stmt = null;
        List<HmService> services = new ArrayList<HmService>();
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            String sql = "select service_name"
                    + ", service_cost"
                    + ", is_metered"
                    + ", unit_size"
                    + ", unit_type" 
                    + ",service_label"
                    + " from HM_SERVICE order by service_name";
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                HmServiceImplDefault service = new HmServiceImplDefault();
                // pos advances after each read: 1 is service_name, 2 is service_cost, and so on up
                // to 6, which is service_label.
                int pos = 1;
                service.setName(rs.getString(pos++));
                service.setCost(rs.getDouble(pos++));
                service.setMetered(rs.getInt(pos++));
                service.setUnitSize(rs.getInt(pos++));

                service.setUnitType(rs.getString(pos++));
                
                service.setLabel(rs.getString(pos++));

                services.add(service);
            }
        } finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
        return services;
    }

    
    /**
     * Passes false, so a linked-account service is dropped when the subscriber already holds a
     * service with the same definition.
     */
    public List<BelroRiaSubscriberService> getServices(String id) throws BelroRiaException {
        return getServices(id,false);
    }
    
    /**
     * Passes true, so linked-account services are appended even where the subscriber holds the
     * same service.
     */
    public List<BelroRiaSubscriberService> getLatestServices(String id) throws BelroRiaException {
        return getServices(id,true);
    }
    
    /**
     * Starts from the deduplicated list. When its size differs from the catalogue size, it appends
     * a freshly created, dataless service for each catalogue name not yet present. Example: with a
     * catalogue of four and only tutoring stored, the result is tutoring plus three empty entries,
     * each tied to the subscriber.
     */
    public List<BelroRiaSubscriberService> getAllServices(String id) throws BelroRiaException {
    	List<BelroRiaSubscriberService> services = getServices(id);
    	
    	// need to insert missing services
    	if (services.size() != getAllServices().size()) {
            // Looked up once and shared by every padded entry.
            BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
            
            // For each service not set, create one that has no data
    		for (HmService s: getAllServices()) {
    			boolean found = false;
    			for (BelroRiaSubscriberService srv: services) {
    				// Matches by definition name, not by object, so a stored entry and a catalogue
    				// entry count as the same service whenever their names are equal.
    				if (srv.getService().getName().equals(s.getName())) {
    					found = true;
    					break;
    				}
    			}
    			
    			if (!found) {
    				// A factory failure here propagates as BelroRiaException and aborts the whole
    				// call.
    				BelroRiaSubscriberService newService = BelroRiaSubscriberServiceFactory.create(s.getName());
    				newService.setSubscriber(sub);
    				services.add(newService);
    			}
    		}
    		
    		// return new services with filled in fields for missing services
    		return services;
    	}
    	else {
    		return services;
    	}
    }
    
    /** Query for list of services.
     * 
     * 
     * @param id subscriber id
     * @param includeDups if true, return all services, even if dups,
     *                    otherwise, only first occurence.
     */
    public List<BelroRiaSubscriberService> getServices(String id, boolean includeDups) throws BelroRiaException { 
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // The subscriber is loaded first because its linked account decides whether a second
        // source is read below.
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);

        // get our saved services
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
        
        // used to track what is currently have if looking for additional from linked
        // account
        List<HmService> currAvailServices = new ArrayList<HmService>();
        
        try {
            conn = HMConnectionPool.getConnection();
            // Reads every stored row for the subscriber, sorted by name; each row becomes one
            // entry.
            String sql = "select * from SUBSCRIBERS_SERVICES"
                       + " ss where subscriber_id = ?"
                       + " order by service_name";
            ps = conn.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();
            while(rs.next()) {
                String serviceName = rs.getString("service_name");

                try {
                    // If a row's name has no factory mapping or definition, the row is logged and
                    // skipped instead of failing the call.
                    BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
                    service.setSubscriber(sub);
                    // date_expire must be non-null; a null causes an exception that the outer
                    // handler wraps.
                    service.setDateExpire(new java.sql.Date(rs.getDate("date_expire").getTime()));
                    service.setReferrer(rs.getString("referrer"));
                    service.setStatus(rs.getString("status"));
                    service.setUsage(rs.getInt("usage_count"));
                    service.setFromLinkedAcct(false);
                    services.add(service);
                    
                    // Records the definitions the subscriber owns, so that linked services can be
                    // skipped below when duplicates are excluded.
                    currAvailServices.add(service.getService());
                }
                catch (BelroRiaException hme) {
                    _logger.warn("Error getting service info", hme);
                    continue;
                }
            }
            
            // only look at the linked account when duplicates are wanted
            // or not all services are present yet
            if ((includeDups || services.size() != allServices.size()) && sub.getLinkedAccount() != null) {
                // get additional services from linked account if avail
                BelroRiaSubscriber linkedSub = null;
                // The linked account value is resolved through findSubscriberSchoolByIdPassword.
                // If it is unknown, the subscriber's own services are returned as they are.
                linkedSub = BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(sub.getLinkedAccount());
                if (linkedSub == null) {
                    _logger.warn("linked school '" + sub.getLinkedAccount() + "' does not exist for '" + sub.getId());
                    return services;
                }
                else {
                    List<BelroRiaSubscriberService> linkedServices = linkedSub.getServices();
                    for (BelroRiaSubscriberService linkedService: linkedServices) {
                        // Without includeDups, a linked service whose definition the subscriber
                        // already owns is dropped; with it, both copies are kept.
                        if (!includeDups && currAvailServices.contains(linkedService.getService())) {
                            continue;
                        }
                        
                        // The linked entry is reassigned to this subscriber and flagged, so
                        // addNewService ignores it when carrying over remaining time.
                        linkedService.setSubscriber(sub);
                        linkedService.setFromLinkedAcct(true);
                        services.add(linkedService);
                    }                    
                }
            }
        }
        catch(Exception e) {
            // Any other failure, including a null linked subscriber record, is logged and rethrown
            // as BelroRiaException.
            _logger.error(String.format("*** Error getting services for subscriber_id: %s", id), e);
            throw new BelroRiaException(e, "Error getting services");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return services;
    }

    /**
     * add new service to the system for the given plan that has been purchased
     * 
     * @param sub           the subscriber to add the plan to
     * @param service       configured service object purchased 
     * @param plan          the plan purchased
     */
    public void addNewService(BelroRiaSubscriber sub, BelroRiaSubscriberService service, PurchasePlan plan)
            throws BelroRiaException {
        // A missing expiry defaults to the plan's expiration, and a missing status defaults to A,
        // before anything is written.
        if (service.getDateExpire() == null) {
            service.setDateExpire(plan.getExpiration());
        }
        
        if (service.getStatus() == null) {
        	service.setStatus("A");
        }
        
        // add time left in previous plan to new plan
        // (if same service name)

        // check for current plan still running and save expire date if so
        long prevExpireDate = 0;
        // Remaining time on an existing service of the same name that the subscriber owns carries
        // over. A service inherited from the linked account contributes nothing. Example: a
        // current expiry 10 days ahead and a service expiring 30 days ahead give a stored expiry
        // 40 days ahead.
        BelroRiaSubscriberService currService = sub.getService(service.getService().getName());
        if (currService != null && !SbUtilities.getBoolean(currService.getFromLinkedAcct())) {
            prevExpireDate = currService.getDateExpire().getTime() - System.currentTimeMillis();
            // An expired service gives a negative remainder, which is clamped to zero so the new
            // expiry is never pulled earlier.
            if (prevExpireDate < 0) {
                prevExpireDate = 0;
            }
        }
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();

            // remove any current instance of this service and 
        	// INSERT latest as only the latest is the current service
            PreparedStatement stmtDel = null;
            try {
                // Deleting first leaves only the row inserted next for this subscriber and service
                // name.
                String sql = "delete from SUBSCRIBERS_SERVICES where subscriber_id = ? and service_name = ?";
                stmtDel = conn.prepareStatement(sql);
                stmtDel.setString(1, sub.getId());
                stmtDel.setString(2, service.getService().getName());
                stmtDel.executeUpdate();
            }
            finally {
                SqlUtilities.releaseResources(null, stmtDel, null);
            }

            String sql = "insert into SUBSCRIBERS_SERVICES" + "(subscriber_id"
                    + ", service_name" + ", date_created" + ",status"
                    + ", date_expire" + ", referrer" + ")" + "VALUES"
                    + "(?,?,?,?,?,?)";
            

            stmt = conn.prepareStatement(sql);
            int pos = 1;
            stmt.setString(pos++, sub.getId());
            stmt.setString(pos++, service.getService().getName());
            java.sql.Date createDate = null;
            // Keeps the service's own creation date when set; otherwise uses the current time.
            if (service.getDateCreated() != null) {
                createDate = new java.sql.Date(service.getDateCreated().getTime());
            } else {
                createDate = new java.sql.Date(System.currentTimeMillis());
            }
            stmt.setDate(pos++, createDate);
            stmt.setString(pos++, service.getStatus());

            // add time left in previous plan to new plan
            java.sql.Date expireDate = new java.sql.Date(service.getDateExpire().getTime() + prevExpireDate);
            // Adds the carried-over milliseconds from above to the expiry.
            stmt.setDate(pos++, new java.sql.Date(expireDate.getTime()));
            stmt.setString(pos++, service.getReferrer());
            
            int rows = stmt.executeUpdate();
            // Exactly one inserted row is expected. Anything else aborts before the service is
            // installed or the comment and plan rows are written.
            if (rows != 1) {
                throw new BelroRiaException("Subscriber service was not added");
            }
            
            
            // perform the actions associated with
            // installing a given service/option
            service.installService(sub, plan);
            
            // add comment
            String msg = "service " + service.getService().getName() + " added: "
                    + service.getStatusMessage() + " (" + plan.getName() + ")";

            // Records the purchase on the subscriber, using the status message from after
            // installService has run.
            sub.addComment(msg);
            
            
            PreparedStatement stmtPlan = null;
            try {
                // Logs the plan purchase as a separate row. A failure here is only printed, so the
                // service insert above still stands.
                sql = "insert into SUBSCRIBERS_SERVICES_PLAN(subscriber_id, plan_name, date_created, amount)values(?,?,?,?);";
                stmtPlan = conn.prepareStatement(sql);
                stmtPlan.setString(1, sub.getId());
                stmtPlan.setString(2, plan.getName());
                stmtPlan.setDate(3, new java.sql.Date(System.currentTimeMillis()));
                // The plan amount is converted through SbUtilities.getInt before it is stored as
                // an integer.
                stmtPlan.setInt(4,SbUtilities.getInt(plan.getAmount()));
                
                stmtPlan.executeUpdate();
            }catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                SqlUtilities.releaseResources(null, stmtPlan, null);
            }
        } 
        catch(BelroRiaException hme) {
            // BelroRiaException passes through unchanged, so messages such as the row-count
            // failure reach the caller; other exceptions are wrapped below.
            throw hme;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new BelroRiaException(e, "Error saving service plan info");
        } finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }

    /**
     * Unions the subscriber's rows holding the latest expiry per service name with the same rows
     * for the linked account. Column 6 is a constant that flags linked rows. All three parameters
     * take the subscriber id.
     */
    private static final String SELECT_LATEST_SERVICES_SQL = "select ss.service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 0 as from_linked_acct, null as linked_account "
            + "from SUBSCRIBERS_SERVICES ss "
            + "where ss.subscriber_id = ? "
            + "   and ss.date_expire = (select max(date_expire) from SUBSCRIBERS_SERVICES where service_name = ss.service_name"
            + "   and subscriber_id = ?) "
            + "union " 
            + "select ss.service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 1 as from_linked_acct, ss.subscriber_id as linked_account "
            + "from SUBSCRIBERS_SERVICES ss, "
            + "(select linked_account from SUBSCRIBERS where id = ?) la "
            + "where la.linked_account is not null and ss.subscriber_id = la.linked_account"
            + "   and ss.date_expire = (select max(date_expire) from SUBSCRIBERS_SERVICES where service_name = ss.service_name"
            + "  and subscriber_id = la.linked_account) " 
            + "order by linked_account, service_name";

    /**
     * Runs SELECT_UNIQUE_SERVICES_SQL with the subscriber id in all three parameters and maps
     * columns by position. Column 6 sets the linked flag; payment_method and linked_account are
     * not read.
     */
    public List<BelroRiaSubscriberService> getServicesOld(String id) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);

        // get our saved services
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SELECT_UNIQUE_SERVICES_SQL);
            ps.setString(1, id);
            ps.setString(2, id);
            ps.setString(3, id);
            rs = ps.executeQuery();
            while(rs.next()) {
                String serviceName = rs.getString(1);
                BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
                service.setSubscriber(sub);
                // Every row here must have an expiry; a null causes an exception that is wrapped
                // below.
                service.setDateExpire(new java.sql.Date(rs.getDate(3).getTime()));
                service.setReferrer(rs.getString(4));
                service.setStatus(rs.getString(5));
                service.setFromLinkedAcct(rs.getInt(6) > 0);
                services.add(service);
            }
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error getting services");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return services;
    }
    
    /**
     * Returns the subscriber's active, unexpired rows, plus active, unexpired linked-account rows
     * whose service name the subscriber does not also hold active and unexpired.
     */
    private static final String SELECT_UNIQUE_SERVICES_SQL = "select service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 0 as from_linked_acct, null as linked_account "
    + "from SUBSCRIBERS_SERVICES ss "
    + "where ss.subscriber_id = ?"
    + "   and ss.date_expire > now() and ss.status = 'A' "
    + "union " 
    + "select service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 1 as from_linked_acct, ss.subscriber_id as linked_account "
    + "from SUBSCRIBERS_SERVICES ss, "
    + "(select linked_account from SUBSCRIBERS where id = ?) la "
    + "where la.linked_account is not null and ss.subscriber_id = la.linked_account"
    + "   and ss.date_expire > now() and ss.status = 'A'"
    + "   and service_name not in ("
    + "     select service_name from SUBSCRIBERS_SERVICES a"
    + "     where a.subscriber_id = ? and a.date_expire > now() and a.status = 'A'"
    + "   ) order by linked_account, service_name";
    
    /**
     * Uses the same positional mapping as getServicesOld, but against the latest-expiry query.
     */
    public List<BelroRiaSubscriberService> getLatestServicesOld(String id) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SELECT_LATEST_SERVICES_SQL);
            int paramCol = 1;
            ps.setString(paramCol++, id);
            ps.setString(paramCol++, id);
            ps.setString(paramCol++, id);
            rs = ps.executeQuery();
            while(rs.next()) {
                String serviceName = rs.getString(1);
                BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
                // A null expiry leaves the date unset instead of failing the row.
                if (rs.getDate(3) != null) {
                    service.setDateExpire(new java.sql.Date(rs.getDate(3).getTime()));
                }
                service.setSubscriber(sub);
                service.setReferrer(rs.getString(4));
                service.setStatus(rs.getString(5));
                service.setFromLinkedAcct(rs.getInt(6) > 0);
                services.add(service);
            }
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error getting latest services");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return services;
    }
}
