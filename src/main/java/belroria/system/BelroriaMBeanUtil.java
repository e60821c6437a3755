package belroria.system;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

public class BelroriaMBeanUtil {

	/** The MBean server holding the servlet container's beans, else the platform's. */
	public static MBeanServer getMBeanServer() {
		// A null agent id returns every registered MBean server.
		List<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
		for (MBeanServer server : servers) {
			// The first server with default domain Catalina wins, even if several match.
			if (server.getDefaultDomain().equals("Catalina")) {
				return server;
			}
		}
		return ManagementFactory.getPlatformMBeanServer();
	}
}
