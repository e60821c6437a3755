/*
 * Stores and fetches session resources in the RT_SESSION_RESOURCE table through a lazily created
 * shared instance. Image bytes arrive from a buffered stream, from a URL fetched over HTTP, or as
 * a byte array. The stream and URL overloads gather the bytes and pass them to the byte-array
 * overload, which inserts a row and returns its generated key. The readers select the HTML or
 * image column by that key and throw BelroRiaException when no row matches. A flush hook
 * registered with BelroriaFlusher clears the shared instance, so the next getInstance call builds
 * a new one.
 */
package belroria.collab.resource;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollabSessionResourceManager {

	/**
	 * Shared instance, set back to null by the flush hook registered below.
	 */
	private static CollabSessionResourceManager __instance;

	/**
	 * Builds the instance on the first call or after a flush, then returns that same object until
	 * the next flush.
	 */
	public static CollabSessionResourceManager getInstance() {
	    if(__instance == null) {
	        __instance = new CollabSessionResourceManager();
	    }
	    return __instance;
	}
	
	Logger _logger = LoggerFactory.getLogger(CollabSessionResourceManager.class);
	
	private CollabSessionResourceManager() {
	}
	
	static {
	    // Runs once when the class loads and registers a callback; each flush drops the cached
	    // instance instead of reloading anything directly.
	    BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            @Override
            public void flush() {
                // ensure singleton gets reloaded
                __instance = null;
            }
	    });
	}
	
    /**
     * Reads resource_html for one id. A missing row throws, while a row whose column is null
     * returns null.
     */
    public String getResourceHtml(int resourceId) throws BelroRiaException {
    	PreparedStatement ps = null;
    	try {
    		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
    		String sql = "select resource_html from RT_SESSION_RESOURCE where resource_id = ?";
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, resourceId);
    		ResultSet rs = ps.executeQuery();
    		if(rs.next() == false) {
    			throw new BelroRiaException("No resource with resource_id " + resourceId);
    		}
    		String html = rs.getString(1);
    		return html;
    	}
    	catch(BelroRiaException hme) {
    		throw hme;
    	}
    	catch(Exception e) {
    		throw new BelroRiaException(e, "Error getting session resource");
    	}
    	finally {
    		try {
    			// Errors from close are swallowed so they cannot replace the returned value or the
    			// exception already being thrown.
    			ps.close();
    		}
    		catch(Exception e) {}
    	}
    }
    
    /**
     * Reads the whole stream into memory in chunks of up to 2048 bytes. For example, a 5000-byte
     * stream may arrive as 2048, 2048 and 904 bytes before read returns -1. An empty stream is
     * rejected before any database work.
     */
    public int saveResource(BufferedInputStream br) throws Exception {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[2048];
    	int count = 0;
    	
    	while((count = br.read(buffer, 0, buffer.length)) > -1) {
    		bos.write(buffer, 0, count);
    	}
    	
    	if(bos.size() == 0) {
    		throw new BelroRiaException("zero length image not allowed");
    	}
    	
    	return saveResource(bos.toByteArray());
    }
    
    /**
     * Downloads the body first. A non-200 response throws before anything is inserted.
     */
    public int saveResource(String url) throws Exception {
    	return saveResource(getUrlResults(url));
    }
    
    
    /**
     * Inserts one row with the bytes, a fixed source label and the current time, and returns the
     * key the database generated for it.
     */
    public int saveResource(byte[] imageData) throws Exception {
    	PreparedStatement ps = null;
    	try {
    		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
    		String sql = "insert into RT_SESSION_RESOURCE(resource_image,resource_source, resource_time)values(?,?,?)";
    		ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
    		ps.setBytes(1, imageData);
    		ps.setString(2,"Image Paster");
    		ps.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
    		int u = ps.executeUpdate();
    		// executeUpdate returns the affected row count, and anything other than exactly one
    		// row is treated as a failed save.
    		if(u != 1) {
    			throw new BelroRiaException("Could not save resource");
    		}
    		
    		ResultSet rs = ps.getGeneratedKeys();
    		int resourceId = 0;
    	    // The generated key becomes the resource_id that callers later pass to
    	    // getResourceImage.
    	    if (rs.next()){
    	    	resourceId = rs.getInt(1);
    	    }else {
    	        // throw an exception from here
    	        throw new RuntimeException("MYSQL : No generated keys.");
    	    }
    		return resourceId;
    	}
    	catch(BelroRiaException hme) {
    		throw hme;
    	}
    	catch(Exception e) {
    		throw new BelroRiaException(e, "Error getting session resource");
    	}
    	finally {
    		try {
    			ps.close();
    		}
    		catch(Exception e) {}
    	}
    }
    
    /**
     * Same lookup as getResourceHtml, but returns the image column as raw bytes.
     */
    public byte[] getResourceImage(int resourceId) throws BelroRiaException {
    	PreparedStatement ps = null;
    	try {
    		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
    		String sql = "select resource_image from RT_SESSION_RESOURCE where resource_id = ?";
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, resourceId);
    		ResultSet rs = ps.executeQuery();
    		if(rs.next() == false) {
    			throw new BelroRiaException("No resource with resource_id " + resourceId);
    		}
    		byte[] image = rs.getBytes(1);
    		return image;
    	}
    	catch(BelroRiaException hme) {
    		throw hme;
    	}
    	catch(Exception e) {
    		throw new BelroRiaException(e, "Error getting session resource");
    	}
    	finally {
    		try {
    			ps.close();
    		}
    		catch(Exception e) {}
    	}
    }
    
    /**
     * One pooled connection manager is shared by every HttpClient that getUrlResults creates.
     */
    static MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager(); 

	/**
	 * Static and synchronized, so only one fetch runs at a time across all callers. It issues a
	 * GET, reads the body whatever the status is, and throws with the status line unless the
	 * status is 200.
	 */
	public static synchronized byte[] getUrlResults(String url) throws Exception {
		BufferedReader br = null;
		GetMethod method = new GetMethod(url);
		
		HttpClient client = new HttpClient(connectionManager);

		try {
			// Execute the method.
			int returnCode = client.executeMethod(method);

			byte[] results = null;
			// Both branches read the body; a 501 status also writes a note to stderr, and the
			// check below then turns it into an exception.
			if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
				System.err.println("The GET method is not implemented by this URI");
				results = method.getResponseBody();
			} else {
				results = method.getResponseBody();
			}
			if (returnCode != HttpStatus.SC_OK) {
				throw new BelroRiaException("Could not get '" + url + "': " + method.getStatusLine());
			}
			return results;
		} finally {
			// Returns the connection to the shared manager whether the request succeeded or threw.
			method.releaseConnection();
			if(br != null) {
				try { br.close(); } catch(Exception e) {}
			}
		}
	}
	
	

}
