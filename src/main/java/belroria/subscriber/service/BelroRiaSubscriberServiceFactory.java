/*
 * Maps service names to concrete subscriber-service classes in one shared static map. create
 * instantiates the mapped class through its no-argument constructor and attaches the matching
 * definition from HmServiceManager. addServiceType registers or replaces a mapping at runtime.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;

import java.util.HashMap;
import java.util.Map;

public class BelroRiaSubscriberServiceFactory {
    static Map<String, Class>serviceTypes = new HashMap<String,Class>();
    static {
        serviceTypes.put("solution", BelroRiaSubscriberServiceSolution.class);
        serviceTypes.put("tutoring", BelroRiaSubscriberServiceTutoring.class);
        serviceTypes.put("video_all", BelroRiaSubscriberServiceVideoAll.class);
        serviceTypes.put("video_school", BelroRiaSubscriberServiceVideoSchool.class);
    }

    public static void addServiceType(String serviceName, Class clazz) {
        serviceTypes.put(serviceName, clazz);
    }

    public static BelroRiaSubscriberService create(String serviceName) throws BelroRiaException {
        try {
            // An unknown name gives a null class here; the resulting exception, like any lookup or
            // reflection failure, is reported as the BelroRiaException below.
            BelroRiaSubscriberService service = (BelroRiaSubscriberService) serviceTypes.get(serviceName).newInstance();
            service.setService(HmServiceManager.getInstance().getServiceDefinition(serviceName));
            return service;
        }
        catch(Exception e) {
            throw new BelroRiaException("Could not create service: " + serviceName);
        }
    }
}
