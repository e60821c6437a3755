/*
 * Holds a subscriber's login details (type, email, password, access code, linked account, time
 * zone and a per-service summary) as a bean that can be turned into JSON and back. createFrom
 * copies the fields from a BelroRiaSubscriber and builds the service list through the private
 * getServices helper. toJson and fromJson use JSONMapper to convert the bean to and from JSON
 * text. getLoginInfoFromCookie reads that JSON from the hm_account property or cookie. equals
 * compares the identity fields and then the service lists in order.
 */
package belroria.subscriber;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;
import belroria.subscriber.service.BelroRiaSubscriberService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BelroRiaSubscriberLoginInfo {
	
    String type;
	
    String email;
	
    String password;
	
    String accessCode;
	
    String linkedAccount;
	
    String timeZoneCode;
	
    List<BelroRiaSubscriberLoginInfoService> services;
    
	/**
	 * Set to the current epoch milliseconds when the object is constructed; fromJson can later
	 * overwrite it through setInfoCreateTime.
	 */
	Long infoCreateTime = System.currentTimeMillis();
	
    public BelroRiaSubscriberLoginInfo() {
    }

    public void setInTimeWindowRestriction(Boolean b) {
    }

    public List<BelroRiaSubscriberLoginInfoService> getServices() {
		return services;
	}
    
	public void setServices(List<BelroRiaSubscriberLoginInfoService> services) {
		this.services = services;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
    
	public void setInfoCreateTime(Long time) {
		this.infoCreateTime = time;
	}
	
	public Long getInfoCreateTime() {
		return this.infoCreateTime;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	
	public String getLinkedAccount() {
		return this.linkedAccount;
	}
	
	public void setLinkedAccount(String linkedAccount) {
		this.linkedAccount = linkedAccount;
	}

	public String getTimeZoneCode() {
		return this.timeZoneCode;
	}
	public void setTimeZoneCode(String tzc) {
		this.timeZoneCode = tzc;
	}
	
    /** Render this object as compact JSON */
    public String toJson() throws BelroRiaException {
        try {
            // Renders without pretty-printing; any mapping failure is rethrown as a
            // BelroRiaException that keeps the MapperException as its cause.
            String json = JSONMapper.toJSON(this).render(false);
            return json;
        }
        catch(MapperException me) {
            throw new BelroRiaException(me, "Error getting JSON response for CollabSession");
        }
    }
    
    @Override
    public String toString() {
    	return accessCode + ", " + email;
    }

	// Factory method
	public static BelroRiaSubscriberLoginInfo createFrom(BelroRiaSubscriber sub) {
		// The access code is the subscriber's id, so two login infos built from the same
		// subscriber share the same accessCode.
		BelroRiaSubscriberLoginInfo o = new BelroRiaSubscriberLoginInfo();
		o.setAccessCode(sub.getId());
		o.setEmail(sub.getEmail());
		o.setPassword(sub.getPassword());
		o.setType(sub.getSubscriberType());
		
		o.setLinkedAccount(sub.getLinkedAccount());

		o.setTimeZoneCode(sub.getTimeZoneCode());
				
		sub.getTimeZoneCode();

		// If building the service list fails, the stack trace is printed and services stays null,
		// but the object is still returned with its other fields filled.
		try {
			List<BelroRiaSubscriberLoginInfoService> services = getServices(sub);
			o.setServices(services);
		}		
		catch(Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	private static List<BelroRiaSubscriberLoginInfoService> getServices(BelroRiaSubscriber sub) throws BelroRiaException {
		List<BelroRiaSubscriberLoginInfoService> loginServices = new ArrayList<BelroRiaSubscriberLoginInfoService>();
		// One login service per subscriber service, in the subscriber's own order; equals later
		// depends on this order.
		for(BelroRiaSubscriberService ser: sub.getServices()) {
			BelroRiaSubscriberLoginInfoService loginService = new BelroRiaSubscriberLoginInfoService();
			loginService.setName(ser.getService().getName());
			// The expiry is stored as epoch milliseconds; a null expire date throws here, and
			// createFrom catches that.
			loginService.setExpiresDate(ser.getDateExpire().getTime());
			loginService.setFromLinkedAcct(ser.getFromLinkedAcct());
			loginService.setStatus(ser.getStatus());
			loginServices.add(loginService);
		}
		return loginServices;
	}

	// Factory methods
    /** Use Java to JSON mapping to generate new object from JSON literal */
    static public BelroRiaSubscriberLoginInfo fromJson(String json) throws Exception {
        // Reads only the first JSON value from the text; any parse or mapping exception is printed
        // and then rethrown unchanged.
        StringReader sReader = new StringReader(json);
        try {
            JSONParser jsonParser =  new JSONParser(sReader);
            JSONValue value = jsonParser.nextValue();
            return (BelroRiaSubscriberLoginInfo) JSONMapper.toJava(value ,BelroRiaSubscriberLoginInfo.class);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Get login info from the hm_account property or cookie
	 */
	static public BelroRiaSubscriberLoginInfo getLoginInfoFromCookie(HttpServletRequest request) throws BelroRiaException {
		try {
			// A missing or empty value yields null rather than an error; any failure in fromJson
			// is wrapped with a message asking the user to log in again.
			String accountJson = BelroRiaUtilities.getPropertyOrCookie("hm_account", request);
			if(accountJson != null && accountJson.length()>0) {
				return fromJson(accountJson);
			}
			else {
				return null;
			}
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error reading login information.  Please try logging out and back in");
		}
	}

	@Override
	public boolean equals(Object obj) {
	    // timeZoneCode and infoCreateTime are not compared, so copies of the same login made at
	    // different times still count as equal.
	    if (this == obj)
	        return true;
	    if (obj == null)
	        return false;
	    if (getClass() != obj.getClass())
	        return false;
	    BelroRiaSubscriberLoginInfo other = (BelroRiaSubscriberLoginInfo) obj;
	    if (accessCode == null) {
	        if (other.accessCode != null)
	            return false;
	    } else if (!accessCode.equals(other.accessCode))
	        return false;
	    if (email == null) {
	        if (other.email != null)
	            return false;
	    } else if (!email.equals(other.email))
	        return false;
	    if (linkedAccount == null) {
	        if (other.linkedAccount != null)
	            return false;
	    } else if (!linkedAccount.equals(other.linkedAccount))
	        return false;
	    if (password == null) {
	        if (other.password != null)
	            return false;
	    } else if (!password.equals(other.password))
	        return false;
	    if (type == null) {
	        if (other.type != null)
	            return false;
	    } else if (!type.equals(other.type))
	        return false;
	    
	    // check services
	    List<BelroRiaSubscriberLoginInfoService> thisServices = getServices();
	    List<BelroRiaSubscriberLoginInfoService> otherServices = other.getServices();
	    // A null list equals only another null list, which covers login infos whose service list
	    // failed to build in createFrom.
	    if(thisServices == null || otherServices == null)
	        return thisServices == otherServices;
	    if(thisServices.size() != otherServices.size())
	        return false;
	    
	    // Compared by position, so the same services in a different order make the objects
	    // unequal.
	    for(int i=0, t=thisServices.size(); i < t; i++ ) {
	    	BelroRiaSubscriberLoginInfoService o1 = thisServices.get(i);
	    	BelroRiaSubscriberLoginInfoService o2 = otherServices.get(i);
	    	if(!(o1.equals(o2))) {
	    		return false;
	    	}
	    }
	    return true;
	}
	
}
