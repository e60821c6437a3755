package belroria;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/** Servlet API objects for tests: each answers the methods named in its map, and null to the rest. */
public class ServletProxies {

	@SuppressWarnings("unchecked")
	public static <T> T create(Class<T> type, final Map<String, Object> answers) {
		// Every method answers with the map's value, and a name missing from the map gives null.
		// Null cannot stand for a primitive return type, so such a method must have an entry.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return answers.get(method.getName());
			}
		});
	}

	/** a response whose writer fills body */
	public static javax.servlet.http.HttpServletResponse response(StringWriter body) {
		Map<String, Object> answers = new java.util.HashMap<String, Object>();
		// Autoflush reaches body only on println, printf and format. Output from print or write
		// stays buffered until a flush.
		answers.put("getWriter", new PrintWriter(body, true));
		return create(javax.servlet.http.HttpServletResponse.class, answers);
	}
}
