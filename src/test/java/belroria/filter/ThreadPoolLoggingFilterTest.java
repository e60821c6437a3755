/*
 * Checks that the filter passes the request down the chain and logs two lines for it: one "[IN]"
 * line before and one "[OUT]" line after, each naming the request URI. A WriterAppender with a
 * bare message pattern captures the root logger's output. A proxy request answers getRequestURI
 * with "/init".
 */
package belroria.filter;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

import belroria.ServletProxies;

public class ThreadPoolLoggingFilterTest extends TestCase {

	public void testLogsEachRequestInAndOut() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getRootLogger().addAppender(appender);
		final StringBuilder chained = new StringBuilder();
		try {
			// Maps method names to the answers the proxy request returns.
			Map<String, Object> answers = new HashMap<String, Object>();
			answers.put("getRequestURI", "/init");
			new ThreadPoolLoggingFilter().doFilter(ServletProxies.create(HttpServletRequest.class, answers),
					ServletProxies.response(new StringWriter()), new FilterChain() {
						public void doFilter(ServletRequest req, ServletResponse res) {
							chained.append("ran");
						}
					});
		} finally {
			// Removed in finally so later tests do not keep writing into this writer.
			Logger.getRootLogger().removeAppender(appender);
		}
		assertEquals("ran", chained.toString());
		java.util.List<String> lines = new java.util.ArrayList<String>();
		// Other loggers may write to the root as well, so only the filter's lines are kept.
		for (String line : log.toString().split("\n")) {
			if (line.contains("doFilter(): ")) lines.add(line);
		}
		assertEquals(2, lines.size());
		// The layout prints only the message, so the date, thread id and thread-pool info must
		// come from the filter's own text.
		assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d .* doFilter\\(\\): threadId: \\d+, requestURI: /init, \\[IN\\], .*ThreadPool Info \\(jk-8009\\):.*"));
		assertTrue(lines.get(1), lines.get(1).contains("requestURI: /init, [OUT]"));
	}
}
