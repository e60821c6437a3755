/*
 * Tests the session resource store. Resources saved from a byte array, a stream and a URL must
 * come back with the same bytes under rising ids. HTML inserted straight into RT_SESSION_RESOURCE
 * must read back, and an empty stream, a 404 URL and an unknown id must be refused. A local
 * HttpServer on a free loopback port serves a small image and a not-found page for the URL cases.
 * Flushing all caches at the end must drop the singleton, so the next getInstance returns a new
 * manager.
 */
package belroria.collab.resource;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import junit.framework.TestCase;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.flusher.BelroriaFlusher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CollabSessionResourceManagerTest extends TestCase {

	public void testSavedResourcesComeBack() throws Exception {
		final byte[] served = { 'G', 'I', 'F', 8, 0, 1 };
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URLs are built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/paste.gif", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.sendResponseHeaders(200, served.length);
				ex.getResponseBody().write(served);
				ex.close();
			}
		});
		server.createContext("/gone.gif", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A length of -1 sends the 404 with no body.
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		server.start();
		CollabSessionResourceManager manager = CollabSessionResourceManager.getInstance();
		byte[] pasted = { 1, 2, 3 };
		int fromBytes, fromStream, fromUrl;
		try {
			fromBytes = manager.saveResource(pasted);
			// A stream of 5000 zero bytes checks that a stream is saved whole, not just its first
			// chunk.
			fromStream = manager.saveResource(new BufferedInputStream(new ByteArrayInputStream(new byte[5000])));
			fromUrl = manager.saveResource("http://127.0.0.1:" + server.getAddress().getPort() + "/paste.gif");
			try {
				manager.saveResource("http://127.0.0.1:" + server.getAddress().getPort() + "/gone.gif");
				fail("a page not found saved");
			} catch (BelroRiaException e) {
			}
		} finally {
			// The server is stopped in finally, so a failed save cannot leave the port bound.
			server.stop(0);
		}
		// The saves run in this order, so each later save must have received a larger id.
		assertTrue(fromBytes < fromStream && fromStream < fromUrl);
		assertTrue(Arrays.equals(pasted, manager.getResourceImage(fromBytes)));
		assertEquals(5000, manager.getResourceImage(fromStream).length);
		assertTrue(Arrays.equals(served, manager.getResourceImage(fromUrl)));

		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		// The row is inserted directly and its id taken from the generated keys, so
		// getResourceHtml is tested apart from any save path.
		PreparedStatement ps = conn.prepareStatement("insert into RT_SESSION_RESOURCE(resource_html) values('<b>x</b>')", Statement.RETURN_GENERATED_KEYS);
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();
		rs.next();
		assertEquals("<b>x</b>", manager.getResourceHtml(rs.getInt(1)));
		ps.close();

		BelroriaFlusher.getInstance().flushAll();
		assertNotSame(manager, CollabSessionResourceManager.getInstance());
	}

	public void testEmptyStreamAndUnknownIdAreRefused() throws Exception {
		CollabSessionResourceManager manager = CollabSessionResourceManager.getInstance();
		try {
			manager.saveResource(new BufferedInputStream(new ByteArrayInputStream(new byte[0])));
			fail("empty stream saved");
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("zero length"));
		}
		try {
			manager.getResourceImage(-1);
			fail("unknown id found");
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("No resource"));
		}
	}
}
