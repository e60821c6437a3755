/*
 * Checks the pool's status text and health flag while one connection is out. It also checks that
 * flushing through BelroriaFlusher drops the pool, so getInstance builds a new one that still
 * serves connections. The second test removes the data source with flushAux and flushes everything
 * in finally, so later tests get a working pool.
 */
package belroria.util;

import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;
import belroria.BelroRiaException;
import belroria.flusher.BelroriaFlusher;

public class HMConnectionPoolTest extends TestCase {

	public void testConnectionStatusAndFlush() throws Exception {
		Connection conn = HMConnectionPool.getConnection();
		ResultSet rs = conn.createStatement().executeQuery("select database()");
		rs.next();
		assertEquals("belroria", rs.getString(1));
		HMConnectionPool pool = HMConnectionPool.getInstance();
		// numActive=1 holds only while conn is open, so it is closed after these checks.
		assertTrue(pool.getStatus(), pool.getStatus().matches("HmConnectionPool status: max=200  numActive=1   numIdle=\\d+"));
		assertTrue(pool.getIsOK());
		conn.close();

		BelroriaFlusher.getInstance().flushAll();
		assertEquals("Pool is null", pool.getStatus());
		assertFalse(pool.getIsOK());
		assertNotSame(pool, HMConnectionPool.getInstance());
		HMConnectionPool.getConnection().close();
	}

	public void testPoolWithoutDataSourceThrows() throws Exception {
		HMConnectionPool.getInstance().flushAux();
		try {
			HMConnectionPool.getConnection();
			fail("no exception");
		} catch (BelroRiaException e) {
		} finally {
			BelroriaFlusher.getInstance().flushAll();
		}
	}
}
