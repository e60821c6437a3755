/*
 * Drives INeedMoreHelpServlet.doGet with a proxy request and checks the items it puts on the
 * request and the page it forwards to. The proxy answers only getParameter, setAttribute and
 * getRequestDispatcher, and records attributes in the caller's map. The rows come from
 * InmhTestData.lesson plus one more map row and two link rows.
 */
package belroria.inmh;

import belroria.ServletProxies;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

public class INeedMoreHelpServletTest extends TestCase {

	/** a request with parameter index, keeping its attributes and the path it is forwarded to in 'forward' */
	static HttpServletRequest request(final String index, final Map<String, Object> attributes) {
		// A dynamic proxy needs answers only for the methods the servlet calls. Every other method
		// gets null, and a method with a primitive return type would throw on that null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, final Object[] args) {
						if (m.getName().equals("getParameter"))
							return "index".equals(args[0]) ? index : null;
						if (m.getName().equals("setAttribute"))
							attributes.put((String) args[0], args[1]);
						if (m.getName().equals("getRequestDispatcher")) {
							Map<String, Object> answers = new HashMap<String, Object>();
							attributes.put("forward", args[0]);
							// The dispatcher is itself a proxy built from an empty answer map, so
							// the forward reaches no real page.
							return ServletProxies.create(RequestDispatcher.class, answers);
						}
						return null;
					}
				});
	}

	/** the mapped and linked items of a solution, ordered by type and title, then the defaults of the missing types */
	public void testItems() throws Exception {
		// b.html is mapped to a different solution (inmhtest_1_3_Ex_7_10). Its activity link
		// should therefore not appear for inmhtest_1_2_Ex_3_10, while the workbook link from
		// a.html should.
		InmhTestData.lesson("INSERT INTO inmh_map (file, title, guid, `range`) VALUES ('ttopics/b.html', 'Lesson B', 'inmhtest_1_3_Ex_7_10', 'inmhtest,1')",
				"INSERT INTO inmh_link VALUES ('ttopics/a.html', 'workbook', 'inmhgt_4_2_Ex_1_5', 'Section 4.2'),"
						+ " ('ttopics/b.html', 'activity', 'maze', 'Math Game: maze')");
		Map<String, Object> attributes = new HashMap<String, Object>();
		new INeedMoreHelpServlet().doGet(request("inmhtest_1_2_Ex_3_10", attributes), ServletProxies.response(new StringWriter()));
		assertEquals("inmh_index.jsp", attributes.get("forward"));
		INeedMoreHelpItem[] items = (INeedMoreHelpItem[]) attributes.get("items");
		String s = "";
		for (INeedMoreHelpItem item : items)
			s += item.getType() + "|" + item.getFile() + "|" + item.getTitle() + "\n";
		// Review and video come from a.html's map row and video link, and the workbook from
		// a.html's new link. Activity, cmextra and flashcard have no item for this solution, so
		// their defaults follow at the end.
		assertEquals("review|ttopics/a.html|Lesson A\nvideo|10901|Video One\nworkbook|inmhgt_4_2_Ex_1_5|Section 4.2\n"
				+ "activity|/learning_resources/|Index to all learning resources\ncmextra||Extra Practice Problems\nflashcard||Flash Cards\n", s);
		// The workbook entry is the third item and is built as its own subclass.
		assertTrue(items[2] instanceof INeedMoreHelpItemWorkbook);

		try {
			// With a null index, getParameter returns null and the servlet refuses the request
			// with a ServletException.
			new INeedMoreHelpServlet().doGet(request(null, attributes), ServletProxies.response(new StringWriter()));
			fail("no index");
		} catch (ServletException e) {
			assertEquals("'index' must be specified", e.getMessage());
		}
	}
}
