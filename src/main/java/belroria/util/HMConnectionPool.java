/*
 * Keeps one process-wide DBCP pool of JDBC connections, built lazily from the configured data
 * source and handed out through the static getConnection. The pool lives in __instance:
 * getInstance creates it on first use, and the flush hook closes it and clears __instance so the
 * next getInstance builds a new pool. Borrowing failures reach callers as BelroRiaException, and
 * getStatus and getIsOK report on the live pool.
 */
package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

import sb.datasource.DataSource;

public class HMConnectionPool {
    private static Logger __logger = Logger.getLogger(HMConnectionPool.class
            .getName());

    static {

        // Registered once when the class loads; on each flush the pool is closed, and since errors
        // are only logged, __instance is still cleared.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                if (__instance != null) {
                    try {
                        __instance.flushAux();
                    } catch (Throwable th) {
                        __logger.error("Error getting instance", th);
                    }
                }
                __instance = null;
            }
        });
    }

    /**
     * Shared by the pool setting, the status text and the getIsOK threshold.
     */
    private static final int MAX_ACTIVE = 200;

    private static HMConnectionPool __instance;

    BasicDataSource _dataSource;

    /**
     * Synchronized so concurrent first callers build only one pool.
     */
    public static synchronized HMConnectionPool getInstance() {
        if (__instance == null) {
            __instance = new HMConnectionPool();
        }
        return __instance;
    }

    /**
     * Every SQLException from borrowing, including the one getConnectionAux builds from other
     * errors, becomes a BelroRiaException, so callers handle a single exception type.
     */
    public static Connection getConnection() throws BelroRiaException {
        try {
            return getInstance().getConnectionAux();
        } catch (SQLException se) {
            throw new BelroRiaException(se, "Could not not get connection");
        }
    }

    /**
     * Errors are logged, not thrown: if the data source settings cannot be read, _dataSource stays
     * null and later borrows fail with an SQLException.
     */
    private HMConnectionPool() {
        try {

            DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();

            String jdbcURL = source.getInfo().getURL();
            String user = source.getInfo().getUser();
            String password = source.getInfo().getPassword();

            _dataSource = new BasicDataSource();
            // Connections borrowed and never closed are reclaimed by DBCP after its abandonment
            // timeout, and the borrowing stack trace is logged.
            _dataSource.setLogAbandoned(true);
            _dataSource.setRemoveAbandoned(true);
            _dataSource.setMaxWait(1 * 60 * 1000);
            _dataSource.setInitialSize(2);
            _dataSource.setMaxIdle(2);
            _dataSource.setMaxActive(MAX_ACTIVE);
            // Only the idle evictor runs this query, not borrow or return, so a borrow costs no
            // extra round trip.
            _dataSource.setValidationQuery("select 1");
            _dataSource.setTestOnBorrow(false);
            _dataSource.setTestOnReturn(false);
            _dataSource.setTestWhileIdle(true);
            // The evictor runs every minute and drops connections idle longer than 45 seconds; at
            // most 2 are kept idle.
            _dataSource.setTimeBetweenEvictionRunsMillis(60 * 1000);
            _dataSource.setMinEvictableIdleTimeMillis(45 * 1000);
            _dataSource.setDriverClassName(source.getInfo().getDriver());
            _dataSource.setUsername(user);
            _dataSource.setPassword(password);
            _dataSource.setUrl(jdbcURL);
            // This later call replaces the one-minute wait set above. When all 200 connections are
            // out, a borrow waits at most ten seconds before it fails.
            _dataSource.setMaxWait(10 * 1000);

            __logger.info(String.format("Initializing HmConnectionPool: max=%d, info=%s, max_wait=%d", MAX_ACTIVE,
                    _dataSource, _dataSource.getMaxWait()));

        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("Error setting up DB Connection pool", e);
        }

    }

    /**
     * A null _dataSource or any pool error lands in the catch, is logged, and is rethrown as
     * SQLException with its cause kept.
     */
    private Connection getConnectionAux() throws SQLException {
        __logger.debug("Getting JDBC Connection");
        try {
            Connection conn = _dataSource.getConnection();
            if (conn == null) {
                throw new SQLException("DBPool returned null connection!");
            }
            return conn;
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("Error getting connection", e);
            throw new SQLException("Error getting connection", e);
        }
    }

    /**
     * Nulling the source even when close failed makes getStatus report 'Pool is null' and getIsOK
     * return false.
     */
    public void flushAux() {
        try {
            if (_dataSource != null) {
                _dataSource.close();
            }
        } catch (SQLException sqe) {
            LoggerFactory.getLogger(getClass()).error("Error flushing DB Connection pool", sqe);
        }
        _dataSource = null;
    }

    /**
     * Example: with 3 connections out and 2 idle it returns 'HmConnectionPool status: max=200
     * numActive=3   numIdle=2'; on error it returns the exception message.
     */
    public String getStatus() {
        String ret = "";
        try {
            if (_dataSource == null) {
                return "Pool is null";
            }
            ret = String.format("HmConnectionPool status: max=%d  numActive=%d   numIdle=%d",
                    MAX_ACTIVE, _dataSource.getNumActive(), _dataSource.getNumIdle());
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("Error getting DB connection pool status", e);
            ret = e.getMessage();
        }
        return ret;
    }

    public boolean getIsOK() {
        if (_dataSource == null) {
            return false;
        }

        // False once active connections reach MAX_ACTIVE: 199 active passes, 200 does not.
        if (_dataSource.getNumActive() > MAX_ACTIVE - 1) {
            return false;
        }

        return true;
    }

    /**
     * Runs four borrow-query-close cycles and prints each duration and the summed length of the
     * first column. A connection object already in the list prints a reuse notice instead of being
     * added.
     */
    private static void stressTestIt() throws Exception {
        List<Connection> conns = new ArrayList<Connection>();

        long startTotal = System.currentTimeMillis();
        System.out.println("Testing start: " + startTotal);
        for (int i = 0; i < 4; i++) {
            long start = System.currentTimeMillis();
            Connection conn = getConnection();
            if (conns.contains(conn)) {
                System.out.println("CONNECTION REUSE!");
            } else {
                conns.add(conn);
            }
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt
                    .executeQuery("select * from BOOKINFO where textcode like 'cpm%'");

            int dl = 0;
            while (rs.next()) {
                dl += rs.getString(1).length();
            }
            conn.close();

            System.out.println(String.format("Test  %d done. Time: %d Length: %d",
                    i, (System.currentTimeMillis() - start), dl));

        }
        System.out.println("Testing complete: "
                + (System.currentTimeMillis() - startTotal));
    }

    public static void main(String args[]) {
        try {
            stressTestIt();
            // The pause is shorter than the 45-second idle eviction age, so the second run can
            // borrow connections the first left idle.
            Thread.sleep(10 * 1000);
            stressTestIt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
