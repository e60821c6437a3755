package belroria.system;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import junit.framework.TestCase;

public class SystemCheckTest extends TestCase {

	/** a servlet container's thread pool, with its attribute names */
	public static class ThreadPool implements DynamicMBean {
		public MBeanInfo getMBeanInfo() {
			MBeanAttributeInfo[] attributes = {
					new MBeanAttributeInfo("currentThreadsBusy", "int", "", true, false, false),
					new MBeanAttributeInfo("currentThreadCount", "int", "", true, false, false) };
			return new MBeanInfo(getClass().getName(), "", attributes, null, null, null);
		}
		public Object getAttribute(String name) { return name.equals("currentThreadsBusy") ? 3 : 25; }
		public void setAttribute(Attribute attribute) { }
		public AttributeList getAttributes(String[] names) { return null; }
		public AttributeList setAttributes(AttributeList attributes) { return null; }
		public Object invoke(String action, Object[] params, String[] signature) { return null; }
	}

	public void testStatusReportsDiskPoolAndSearchPage() {
		String status = SystemCheck.getStatus();
		// nothing serves the search page during the tests, so the whole is not OK
		assertTrue(status, status.startsWith("Not OK"));
		assertTrue(status, status.contains("File System: /"));
		assertTrue(status, status.matches("(?s).*Avail \\(%\\)  : \\d+\\.\\d\\d % (OK| \\*\\*\\* OVER LIMIT \\*\\*\\*).*"));
		assertTrue(status, status.contains("HmConnectionPool status: max=200"));
		assertTrue(status, status.contains("belroria-search.jsp?search_page_term=test&x=0&y=0&type=textsearch' *** NOT OK ***"));
	}

	public void testThreadPoolInfoFromTheMBeanServer() throws Exception {
		String missing = SystemCheck.getThreadPoolInfo();
		assertTrue(missing, missing.contains("Problem encountered accessing ThreadPool MBean"));

		ObjectName name = new ObjectName("Catalina:type=ThreadPool,name=jk-8009");
		ManagementFactory.getPlatformMBeanServer().registerMBean(new ThreadPool(), name);
		try {
			String info = SystemCheck.getThreadPoolInfo();
			assertTrue(info, info.contains("currentThreadsBusy: 3"));
			assertTrue(info, info.contains("currentThreadCount: 25"));
			SystemCheck.setCheckThreadPool(false);
			assertTrue(SystemCheck.getThreadPoolInfo().contains("*** ThreadPool Info Deactivated ***"));
		} finally {
			SystemCheck.setCheckThreadPool(true);
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
		}
	}
}
