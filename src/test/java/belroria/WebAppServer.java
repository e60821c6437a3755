package belroria;

import java.io.File;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.eclipse.jetty.xml.XmlConfiguration;

/** The web app as mvn jetty:run serves it (pom.xml): web/ with its web.xml on port 8080, and src/main/jetty/jetty-jmx.xml.
 *  Tests end it with stop() and destroy(): destroy() unregisters its JMX beans, so the next server's pool is the one read. */
public class WebAppServer {

	public static Server start() throws Exception {
		// The port is fixed, so the server cannot start while another holds 8080.
		Server server = new Server(8080);
		new XmlConfiguration(Resource.newResource(new File("src/main/jetty/jetty-jmx.xml"))).configure(server);
		WebAppContext webApp = new WebAppContext("web", "/");
		// Parent-first loading makes the web app use the classes on the test classpath, the same
		// ones the tests call.
		webApp.setParentLoaderPriority(true);
		webApp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration() });
		// the JSP engine's initializer is the only one to look for
		webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(webApp);
		server.start();
		return server;
	}
}
