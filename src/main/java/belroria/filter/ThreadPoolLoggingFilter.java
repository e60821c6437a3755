/*
 * Writes one log line when a request enters the filter chain and another when it returns, each
 * carrying the thread id, request URI, a timestamp and the current thread-pool summary from
 * SystemCheck.
 */
package belroria.filter;

import belroria.system.SystemCheck;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter to print out the ThreadPool information for each request
 */
public class ThreadPoolLoggingFilter implements Filter {
	private final Logger logger =  LoggerFactory.getLogger(ThreadPoolLoggingFilter.class);
	public ThreadPoolLoggingFilter() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		// The URI is read once so the IN and OUT lines of a request name the same path.
		String uri = ((HttpServletRequest)request).getRequestURI();
		if(request instanceof HttpServletRequest) {
			updateLog(uri, "IN");
		}
		// If a later filter or the servlet throws, the exception propagates and no OUT line is
		// written.
		filterChain.doFilter(request, response);
		if(response instanceof HttpServletResponse) {
			updateLog(uri, "OUT");
		}
	}
	
	final static private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	
	private void updateLog(String uri, String inOrOut) {
		Long threadId = Thread.currentThread().getId();
		// Line separators are replaced by spaces so the multi-line pool summary fits on one log
		// line.
		String tpInfo = SystemCheck.getThreadPoolInfo().replaceAll(SystemCheck.LINE_SEP, " ");
		// SimpleDateFormat is not thread safe and this filter runs on many threads
		String now;
		synchronized (fmt) {
			now = fmt.format(new Date()).toString();
		}
		logger.info(String.format("%s doFilter(): threadId: %d, requestURI: %s, [%s], %s", now, threadId, uri, inOrOut, tpInfo));
	}

	public void destroy() {
	}
}
