/*
 * Servlet whose init requests the configured data source object and logs start-up, and which
 * answers every request with a text/html line giving the time of first initialisation.
 */
package belroria;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sb.logger.SbLogger;

public class BelroRiaInitializationServlet extends HttpServlet {

	static String __initedwhen;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			// A failure to obtain the data source is only printed, so initialisation still
			// completes.
			BelroRiaProperties.getInstance().getDataSourceObject();			
		}catch (Exception e) {
			e.printStackTrace();
		}		
		
		Logger logger = Logger.getLogger(this.getClass().getName());
		logger.info("Belroria Server Initialization complete!");
		
		// The static time stamp lets the log listener be registered just once per loaded class,
		// even if init runs for several instances.
		if(__initedwhen == null) {
			__initedwhen = new Date().toString();
			SbLogger.addLogListener(new BelroRiaLogListener());
			SbLogger.postMessage("Belroria Servlet Initialized");
		}
	}
	
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		res.setContentType("text/html");
		PrintWriter pw = res.getWriter();
		pw.write("Belroria Servlet Initialized: " + __initedwhen);
	}
}
