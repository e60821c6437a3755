package belroria.subscriber;

import belroria.BelroRiaLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One plan row. Its expiration is either a fixed parsed day or a number of months counted from
 * each call.
 */
public class PurchasePlanDef {

	String name;
	String description;
	/**
	 * This default survives only the name-only constructor; the others overwrite it, with null if
	 * given null.
	 */
	String email_id = "Registration";
	String prefix;
	double amount;
	Date expiration;
	int monthsToExpire;
	String schoolType;
	String zip;
    /**
     * This default applies to every constructor that takes no service argument.
     */
    String serviceName = "solution";
	/**
	 * This formatter is shared by all instances and is not safe for concurrent use. Parsing
	 * accepts single-digit months and days, as in "2007-1-31".
	 */
	static DateFormat __dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * construct plan def
	 * 
	 * @param name
	 * @param description
	 * @param email_id
	 * @param prefix
	 * @param amount
	 * @param expireDate string in form "yyyy-MM-dd"
	 */
	public PurchasePlanDef(String name, String description, 
					       String email_id, String prefix, 
					       double amount, String expireDate) {
		this(name,description,email_id,prefix,amount,expireDate,null,null);
	}

	/**
	 * construct plan def
	 * 
	 * @param name
	 * @param description
	 * @param email_id
	 * @param prefix
	 * @param amount
	 * @param expireDate string in form "yyyy-MM-dd"
	 */
	public PurchasePlanDef(String name, String description, String email_id,
			String prefix, double amount, String expireDate, String schoolType, String zip) {
		
		this.name = name;
		this.description = description;
		this.email_id = email_id;
		this.prefix = prefix;
		this.amount = amount;
		this.schoolType = schoolType;
		this.zip = zip;

		// A null date leaves expiration null, so getExpiration falls back to monthsToExpire. A
		// parse failure is only logged. With monthsToExpire still zero, such a plan then expires
		// at the moment of the call.
		if (expireDate != null) {
			try {
				this.expiration = __dateFormat.parse(expireDate);
			} catch (ParseException pe) {
				BelroRiaLogger.logMessage(pe,
						"Error setting purchaseplan expiration date");
			}
		}
	}

	/**
	 * construct plan def
	 * 
	 * @param name
	 * @param description
	 * @param email_id
	 * @param prefix
	 * @param amount
	 * @param monthsToExpire int # of months to expire
	 */
	public PurchasePlanDef(String name, String description, String email_id,
			String prefix, double amount, int monthsToExpire) {
		this(name, description, email_id, prefix, amount, null, null, null);
		// This is set after delegating, which leaves expiration null, so getExpiration uses this
		// month count.
		this.monthsToExpire = monthsToExpire;
	}

    /**
     * construct plan def
     * 
     * @param name
     * @param description
     * @param email_id
     * @param prefix
     * @param amount
     * @param monthsToExpire int # of months to expire
     */
    public PurchasePlanDef(String name, String description, String email_id,
            String prefix, double amount, int monthsToExpire, String service) {
        this(name, description, email_id, prefix, amount, monthsToExpire);
        this.serviceName = service;
    }
	
    static DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * construct plan def
     * 
     * @param name
     * @param description
     * @param email_id
     * @param prefix
     * @param amount
     * @param expireDate
     */
    public PurchasePlanDef(String name, String description, String email_id,
            String prefix, double amount, Date expireDate, String service) {
        // The round trip through "yyyy-MM-dd" drops the time of day, so the expiration lands at
        // midnight in the default time zone. A null date throws NullPointerException in format.
        this(name,description, email_id, prefix, amount, _dateFormat.format(expireDate));
        this.serviceName = service;
    }
	
	/**
	 * Amount and monthsToExpire stay 0 and expiration stays null, so getExpiration returns the
	 * current time.
	 */
	public PurchasePlanDef(String name) {
		this.name = name;
	}

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The result is not cached, and each call adds the months to the current time. When the target
	 * month is shorter, the day is clamped. For example, day 31 plus 2 months into a 30-day month
	 * gives day 30.
	 */
	public Date getExpiration() {
		if (expiration != null) {
			return expiration;
		} else {
			GregorianCalendar gc = new GregorianCalendar();
			gc.add(Calendar.MONTH, monthsToExpire);
			return gc.getTime();
		}
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}

	public String getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
	
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

	
}
