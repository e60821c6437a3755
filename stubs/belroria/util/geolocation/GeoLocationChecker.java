/*
 * Stand-in for the geo-location service that tells whether an IP address may use an account
 * restricted by location (SUBSCRIBERS.check_geo_location). No network: it refuses every address,
 * so the restriction stays in force.
 */
package belroria.util.geolocation;

import belroria.subscriber.BelroRiaSubscriber;

public class GeoLocationChecker {

	static public boolean isIPAddressOKForAccount(String ipAddress, BelroRiaSubscriber sub) throws Exception {
		return false;
	}
}
