/*
 * Stand-in for Tomcat's AJP connector thread pool MBean, Catalina:type=ThreadPool,name=jk-8009, which
 * belroria.system.SystemCheck reads. The web app runs under Jetty, which has no such bean: this one is registered
 * on the platform MBean server when the web app starts (listener in web/WEB-INF/web.xml) and answers
 * currentThreadsBusy and currentThreadCount live from Jetty's request thread pool, the QueuedThreadPool bean
 * that Jetty's MBeanContainer publishes (src/main/jetty/jetty-jmx.xml).
 */
package catalina;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ThreadPool implements DynamicMBean, ServletContextListener {

	public static final String NAME = "Catalina:type=ThreadPool,name=jk-8009";
	private static final String JETTY_POOLS = "org.eclipse.jetty.util.thread:type=queuedthreadpool,*";

	public void contextInitialized(ServletContextEvent event) {
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName(NAME));
		} catch (JMException e) {
			event.getServletContext().log("ThreadPool stand-in not registered", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(NAME));
		} catch (JMException e) {
			event.getServletContext().log("ThreadPool stand-in not unregistered", e);
		}
	}

	public MBeanInfo getMBeanInfo() {
		MBeanAttributeInfo[] attributes = {
				new MBeanAttributeInfo("currentThreadsBusy", "int", "busy request threads", true, false, false),
				new MBeanAttributeInfo("currentThreadCount", "int", "request threads", true, false, false) };
		return new MBeanInfo(getClass().getName(), "request thread pool", attributes, null, null, null);
	}

	/** the attribute read from Jetty's thread pool bean */
	public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException {
		String jettyName = name.equals("currentThreadsBusy") ? "busyThreads" : name.equals("currentThreadCount") ? "threads" : null;
		if (jettyName == null)
			throw new AttributeNotFoundException(name);
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> pools = server.queryNames(new ObjectName(JETTY_POOLS), null);
			if (pools.isEmpty())
				throw new AttributeNotFoundException("no Jetty thread pool bean: " + JETTY_POOLS);
			return server.getAttribute(pools.iterator().next(), jettyName);
		} catch (JMException e) {
			throw new MBeanException(e);
		}
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String name : names) {
			try {
				list.add(new Attribute(name, getAttribute(name)));
			} catch (JMException e) {
				// left out, as the interface allows
			}
		}
		return list;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName() + " is read-only");
	}

	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}

	public Object invoke(String action, Object[] params, String[] signature) throws MBeanException {
		throw new MBeanException(new UnsupportedOperationException(action));
	}
}
