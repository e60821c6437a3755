/*
 * Stand-in for the LWL (Live Web Learning) tutoring service's XML-RPC API, which this project can't reach:
 * an Apache XML-RPC WebServer on localhost, on the port of the lwl_api_url setting. It keeps the registered
 * students (by PLStudentNumber) and their tutoring minutes in memory and answers from them.
 * purchasePricePlan is billing: it answers unpaid unless a test's own call to setApproved(true) approves it.
 * Started by the tests, and for tries by its main.
 */
package lwl;

import belroria.BelroRiaProperties;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class LwlTutoringServer implements XmlRpcHandlerMapping, XmlRpcHandler {

	static private WebServer __server;
	static private boolean __approved;

	/** minutes of each LWL price plan */
	static final Map<Integer, Integer> PLAN_MINUTES = new HashMap<Integer, Integer>();
	static {
		int[][] plans = { { 78, 0 }, { 79, 180 }, { 81, 50 }, { 83, 100 }, { 85, 50 }, { 88, 600 }, { 72, 50 },
				{ 91, 25 }, { 90, 100 } };
		for (int[] plan : plans)
			PLAN_MINUTES.put(plan[0], plan[1]);
	}

	/** remaining minutes of each registered student */
	private final Map<String, Integer> _students = new HashMap<String, Integer>();

	/** For tests only: whether purchases are approved from now on. */
	static public void setApproved(boolean approved) {
		__approved = approved;
	}

	/** starts the server on the port of lwl_api_url, unless it runs */
	static public synchronized void start() throws Exception {
		if (__server != null)
			return;
		URL url = new URL(BelroRiaProperties.getInstance().getProperty("lwl_api_url", ""));
		WebServer server = new WebServer(url.getPort(), InetAddress.getByName("localhost"));
		server.getXmlRpcServer().setHandlerMapping(new LwlTutoringServer());
		server.start();
		__server = server;
	}

	static public synchronized void stop() {
		if (__server != null)
			__server.shutdown();
		__server = null;
	}

	public XmlRpcHandler getHandler(String name) {
		return this;
	}

	public synchronized Object execute(XmlRpcRequest request) throws XmlRpcException {
		String method = request.getMethodName();
		Map<?, ?> params = (Map<?, ?>) request.getParameter(0);
		String student = (String) params.get("PLStudentNumber");
		Map<String, Object> result = new HashMap<String, Object>();
		if (method.equals("registerStudent")) {
			if (_students.containsKey(student))
				return status(result, 0, "Student " + student + " already exists");
			_students.put(student, 0);
			return status(result, 1, "Student registered");
		}
		if (!method.equals("isStudentActive") && !method.equals("unregisterStudent")
				&& !method.equals("getRemainingMinute") && !method.equals("purchasePricePlan"))
			throw new XmlRpcException("No such method: " + method);
		if (!_students.containsKey(student))
			return status(result, 0, "Unknown student: " + student);

		if (method.equals("isStudentActive")) {
			// no tutoring session is ever open here
			result.put("isActive", Boolean.FALSE);
		} else if (method.equals("unregisterStudent")) {
			_students.remove(student);
		} else if (method.equals("getRemainingMinute")) {
			result.put("RemainingMinute", _students.get(student));
		} else {
			Integer minutes = PLAN_MINUTES.get(params.get("PricePlan"));
			if (minutes == null)
				return status(result, 0, "Unknown price plan: " + params.get("PricePlan"));
			if (!__approved)
				return status(result, 0, "Payment not approved");
			_students.put(student, _students.get(student) + minutes);
		}
		return status(result, 1, "OK");
	}

	private Map<String, Object> status(Map<String, Object> result, int status, String message) {
		result.put("Status", status);
		result.put("StatusMessage", message);
		return result;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("LWL stand-in listening at "
				+ BelroRiaProperties.getInstance().getProperty("lwl_api_url", "") + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}
}
