/*
 * Probes a URL with a single HTTP GET and reports whether it answered 200.
 */
package belroria.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {
    private static final Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);
    
    public static boolean checkHttpGetForUrl(String url) {
        GetMethod method = new GetMethod(url);
        HttpClient client = new HttpClient();
        int statusCode=0;
        
        try {
            statusCode = client.executeMethod(method);
            // Only 200 counts. Redirects, 204 and every other status give false, as does an
            // IOException, which is logged.
            return (statusCode == 200);
        } catch (IOException ioe) {
            logger.error(String.format("*** checkHttpGetForUrl(): url: %s", url), ioe);
        } finally {
            // Runs on both paths so the connection is released either way.
            method.releaseConnection();           
        }
        return false;
    }
}
