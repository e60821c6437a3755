/*
 * Maps a plan code to a fixed plan definition and turns it into subscriber service records. A
 * static table of PurchasePlanDef entries holds each plan's price, email id, prefix, expiry rule
 * and service names. A PurchasePlan instance selects one entry: the first, a given definition or a
 * name match. Every getter reads through that entry. getService and getServices ask
 * BelroRiaSubscriberServiceFactory for service objects and stamp each with the current time, the
 * plan's expiration and status A.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchasePlan {

	/**
	 * Columns are name, description, email id, prefix, amount, then either a month count, a
	 * yyyy-MM-dd end date, or a month count plus a comma-separated service list. Rows built from a
	 * month count alone keep the default service name solution. Lookup goes by the first column,
	 * and index 0 is the default plan, so row order matters.
	 */
	private static PurchasePlanDef _plans[] =  {
		new PurchasePlanDef("TYPE_ONE", "Type ONE two months", "Registration","",29.00,2),
		new PurchasePlanDef("TYPE_TWO", "Type TWO 12 months", "Registration", "",49.00,12),
		new PurchasePlanDef("TYPE_THREE", "Type THREE 12 months+Videos", "Registration With Videos", "vs",78.00,12),
		new PurchasePlanDef("TYPE_CLARK_FREE_TRIAL", "Clark County Free Trial", "Registration", "", 0.00,"2006-11-30"),
		new PurchasePlanDef("TYPE_ALICE", "Alice", "Registration", "", 0.00,"2007-1-31"),
		new PurchasePlanDef("TYPE_2006_FALL", "Fall 2006 Show Trials", "Registration", "", 0.00,"2007-1-15"),
		new PurchasePlanDef("TYPE_2006_FALL_BOB", "Fall 2006 Show Trials", "Registration", "", 0.00,"2007-11-30"),
		new PurchasePlanDef("TYPE_NETTREKKER", "netTrekker trial account", "Registration", "", 0.00,"2009-8-31"),
		// 60 day free trial of netTrekker
		new PurchasePlanDef("TYPE_NETTREKKER_60", "netTrekker trial account (60 day)", "Registration", "", 0.00,2),
		
		new PurchasePlanDef("TYPE_DEMO", "Generic Demo Account", "Registration", "",0.00,2),
		new PurchasePlanDef("TYPE_TI_SPECIAL", "Type TI student special", "Registration", "tt", 0.00,2),
		new PurchasePlanDef("TYPE_TI_SPECIAL_TEACHER", 
		        "Type TI teacher special", 
		        "School-Teacher License", 
		        "tt", 
		        0.00,
		        3),
		new PurchasePlanDef("TYPE_CONF_022806", 
		        "Conference - 2/28/2006", 
		        "CONF Password", "ct",
		        0.00,
		        "2006-02-28"),
		new PurchasePlanDef("TYPE_TISHOW_022206", 
		        "TI Show 22 feb", "Registration_TISHOW_022206",  "", 
		        0.00,
		        "2006-05-31"),
		new PurchasePlanDef("TYPE_TELEMARKET_030806", 
		        "School telemarketers",  "Registration",  "", 
		        0.00, 
		        "2006-06-15"),
		new PurchasePlanDef("TYPE_LAC_SHOW_032406", 
		        "LACTMA Trial",  "Registration",  "", 
		        0.00, 
		        "2006-06-30"),
		new PurchasePlanDef("TYPE_QED_PILOT_0406", 
		        "QED Pilot email April 2006",  "Registration",  "", 
		        0.00, 
		        "2006-06-30"),
		new PurchasePlanDef("TYPE_NCTM STL 0406", 
		        "NCTM STL April 2006",  "Registration",  "", 
		        0.00,
		        "2006-06-30"),
		new PurchasePlanDef("TYPE_MDR_PILOT_0506", 
		        "MDR Pilot email May 2006", "Registration", "", 
		        0.00,
		        "2006-07-31"),
		new PurchasePlanDef("TYPE_CAROL_FALL_06_TRIALS", 
		        "Carol Fall 06 Trials", "Registration", "", 
		        0.00,
		        "2006-11-30"),
		new PurchasePlanDef("TYPE_CAMT06", 
                "CAMT06", "Registration", "", 
                0.00,
                "2006-11-30"),
    
		
		/**
		 * Video Access Key
		 */
		new PurchasePlanDef("TYPE_VIDEO", 
		        "Video Access Key","Video Registration","vk",29.00,12),
		        
        new PurchasePlanDef("TYPE_SERVICE_SOLUTION", 
                             "Service Solution","Service Solution","",49.00,12),        
        
		new PurchasePlanDef("TYPE_SERVICE_SOLUTION_DEMO", 
		                    "Service Solution Demo", 
		                    "Service Solution Demo", "", 0.00,3),

        new PurchasePlanDef("TYPE_SERVICE_SOLUTION_3MONTH", 
                    "Service Solution 3 Month", 
                    "Service Solution 3 Month", "", 29.00,3),
		                    
		new PurchasePlanDef("TYPE_SERVICE_VIDEO_ALL", 
		                    "Service Video,All",
		                    "Service Video,All", "", 29.00,12,"video_all"),
		new PurchasePlanDef("TYPE_SERVICE_VIDEO_SCHOOL", 
		                    "Service Video,School",
		                    "Service Video,School", "", 0.00,12,"video_school"),		                 
		 
		new PurchasePlanDef("TYPE_SERVICE_VIDEO_ALL_DEMO", 
		                    "Service Video Demo", 
		                    "Service Video Demo", "", 0.00,3,"video_all"),
                    
		new PurchasePlanDef("TYPE_SERVICE_VIDEO_SCHOOL_DEMO", 
		                    "Service Video Demo", 
		                    "Service Video Demo", "", 0.00,3,"video_school"),                    
        
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_50_AUTORECHARGE", 
                "Service Tutoring",
                "Tutoring Service, 50 minutes, auto-recharge",
                "", 20.00,12,"tutoring"),            

        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_50_INTRO_AUTORECHARGE", 
                "Service Tutoring Introduction",
                "Tutoring Service, 50 minutes introduction, auto-recharge",
                "", 5.00,12,"tutoring"),            
        
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_50_ONECHARGE", 
                "Service Tutoring",
                "Tutoring Service, 50 minutes, one-time charge",
                "", 20.00,12,"tutoring"),        
                
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_0", 
                "Service Tutoring",
                "Tutoring Service, setup only",
                "", 0.00,12,"tutoring"),                
                
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_180", 
                "Service Tutoring",
                "Tutoring Service, 180 minutes",
                "", 49.00,12,"tutoring"),
                
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_100", 
                "Service Tutoring",
                "Tutoring Service, 100 minutes",
                "", 40.00,12,"tutoring"),
        
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_600", 
                "Service Tutoring",
                "Tutoring Service, 600 minutes",
                "", 199.00,12,"tutoring"),
                
        new PurchasePlanDef(
                "TYPE_SERVICE_TUTORING_50_14", 
                "Service Tutoring",
                "Tutoring Service, 50 minutes for 14",
                "", 14.00,12,"tutoring"),        

        new PurchasePlanDef(
                "TYPE_SERVICE_BUNDLE_1", 
                "Service Bundle: solutions, school videos, tutoring",
                "Service Bundle: solutions, school videos, tutoring",
                "", 69.00,12,"solution,video_school,tutoring"),
                
        new PurchasePlanDef(
                "TYPE_SERVICE_BUNDLE_2", 
                "$59 Grades 6-10 Bundle: Answers, Videos and 100 minutes of Live Help",
                "$59 Grades 6-10 Bundle: Answers, Videos and 100 minutes of Live Help",
                "",59.00, 3,"solution,video_school,tutoring"),
                
        new PurchasePlanDef(
                "TYPE_SERVICE_BUNDLE_3", 
                "$19 Super-saver tune-up bundle: Answers and School Videos for 45 days",
                "$19 Super-saver tune-up bundle: Answers and School Videos for 45 days",
                "",19.00, 2,"solution,video_school"),
                
        new PurchasePlanDef(
                "TYPE_SERVICE_CATCHUP", 
                "Catchup Math single signup",
                "Catchup Math single signup",
                "",0, 3,"catchup")        
                
	};
	/**
	 * Holds a reference to a table entry, not a copy, so setters called on the def returned by
	 * getPurchasePlanDef change that shared static entry for every instance.
	 */
	PurchasePlanDef _planInUse;

	/**
	 * With the table as it stands this plan costs 29.00, expires two months after each read and
	 * uses the default service name solution.
	 */
	public PurchasePlan() throws IllegalArgumentException {
		/**
		 * plan default is first one, TYPE_ONE
		 */
		_planInUse = _plans[0];
	}

	/**
	 * Any def is accepted as is, including one outside the table; a null def makes every later
	 * getter throw NullPointerException.
	 */
	public PurchasePlan(PurchasePlanDef p) {
		_planInUse = p;
	}

	/**
	 * The argument is upper-cased and compared exactly against the table names, so type_two finds
	 * TYPE_TWO. A name containing a space matches only if the space is passed too. A null argument
	 * throws NullPointerException at toUpperCase.
	 */
	public PurchasePlan(String type) throws IllegalArgumentException {
		type = type.toUpperCase();
		for(int i=0,t=_plans.length;i<t;i++)
			if(_plans[i].getName().equals(type)) {
				_planInUse = _plans[i];
				break;
			}
		// _planInUse starts null and is set only on a match, so null here means no row matched;
		// the message shows the upper-cased text.
		if(_planInUse == null)
			throw new IllegalArgumentException("unknown plan '" + type +"'");
	}

	public String getName() {
		return _planInUse.getName();
	}

	public String getEmailID() {
		return _planInUse.getEmail_id();
	}

	public String getPrefix() {
		return _planInUse.getPrefix();
	}
	
	public String getDescription() {
		return _planInUse.getDescription();
	}

	public double getAmount() {
		return _planInUse.getAmount();
	}

	DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * A dated plan returns its parsed date. A month plan returns the current time plus
	 * monthsToExpire months, computed anew on every call, so two calls moments apart can differ.
	 */
	public Date getExpiration() {
		return _planInUse.getExpiration();
	}
	
	DateFormat _dateFormatOut = new SimpleDateFormat("dd MMM, yyyy");
	/**
	 * For TYPE_CAMT06 the result is 30 Nov, 2006 in an English locale; the month abbreviation
	 * follows the default locale.
	 */
	public String getExpirationString() {
		return _dateFormatOut.format(getExpiration());
	}

	public PurchasePlanDef getPurchasePlanDef() {
		return _planInUse;
	}
    /**
     * Hands the whole service name to the factory in one piece. For a bundle such as
     * solution,video_school,tutoring the comma-joined string arrives as one name; getServices is
     * the variant that splits it.
     */
    public BelroRiaSubscriberService getService() throws BelroRiaException {
        BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(_planInUse.getServiceName());
        
        // The creation stamp is the moment of this call, and the expiry just after comes from the
        // plan's rule, so a month plan gets now plus its months.
        service.setDateCreated(new Date());
        service.setDateExpire(_planInUse.getExpiration());
        service.setStatus("A");
        
        return service;
    }
    
    public List<BelroRiaSubscriberService> getServices() throws BelroRiaException {
    	
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
    	
        // Pieces are not trimmed, so names must be separated by commas without spaces.
        // TYPE_SERVICE_BUNDLE_3 yields solution and video_school, two services, while a plain name
        // yields a list of one.
        String[] serviceList = _planInUse.getServiceName().split(",");
        for(String serviceName: serviceList) {
            
        	// If the factory throws, the exception leaves the method and the services already
        	// built in this call are dropped with the list.
        	BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
            
            service.setDateCreated(new Date());
            // Read once per service, so for month plans each service's expiry is taken from the
            // clock separately.
            service.setDateExpire(_planInUse.getExpiration());
            service.setStatus("A");
            
            // Services keep the order of names in the plan's service string.
            services.add(service);
        }
        
        return services;
    }

	@Override
	public String toString() {
		// Expiration is evaluated twice, once as Date text and once inside getExpirationString, so
		// for month plans the two fields can describe slightly different instants.
		return new StringBuffer().append("PurchasePlan").
		              append(": name=").
		              append(getName()).
		              append(", expiration=").
		              append(getExpiration()).
		              append(", expiration str=").
		              append(getExpirationString()).
		              toString();
	}
}
