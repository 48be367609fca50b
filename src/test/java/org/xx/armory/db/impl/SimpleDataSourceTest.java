/*
 * Checks the pooling of SimpleDataSource on in-memory Derby. The pool hands out three connections
 * and makes a fourth request wait until one is closed, then returns the same wrapper. Closing a
 * wrapper keeps the driver connection open, while dispose closes it. It also checks that
 * connections that fail to open do not use up the pool.
 */
package org.xx.armory.db.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimpleDataSourceTest {
    @Test
    public void poolsConnections() throws Exception {
        final SimpleDataSource dataSource = new SimpleDataSource();
        dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        dataSource.setUrl("jdbc:derby:memory:pool;create=true");
        dataSource.initialize();

        final Connection first = dataSource.getConnection();
        // unwrap gives the driver's own connection, kept so the test can see when it is really
        // closed.
        final Connection real = first.unwrap(Connection.class);
        // The second and third connections stay open, so the pool of three is fully in use.
        dataSource.getConnection();
        dataSource.getConnection();
        // The fourth request runs on another thread because it is expected to wait.
        final CompletableFuture<Connection> fourth = CompletableFuture.supplyAsync(() -> {
            try {
                return dataSource.getConnection();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // After 200 ms the test expects the fourth request still waiting.
        Thread.sleep(200);
        assertFalse("a pool of 3 must not serve a 4th connection", fourth.isDone());

        // Closing the wrapper returns it to the pool, and the wrapper itself reports closed.
        first.close();
        assertTrue(first.isClosed());
        final Connection again = fourth.get(5, TimeUnit.SECONDS);
        // The waiting request gets the very same wrapper object, which is open again and works.
        assertSame(first, again);
        assertFalse(again.isClosed());
        try (ResultSet rs = again.createStatement().executeQuery("VALUES 1")) {
            assertTrue(rs.next());
        }
        // The wrapper's close never reached the driver connection.
        assertFalse(real.isClosed());

        dataSource.dispose();
        assertTrue(real.isClosed());
    }

    @Test(timeout = 10000)
    public void failedConnectionGoesBackToPool() throws Exception {
        final SimpleDataSource dataSource = new SimpleDataSource();
        dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        // Without create=true and with no such database, every connection attempt fails.
        dataSource.setUrl("jdbc:derby:memory:nowhere");
        dataSource.initialize();
        // Four failures against a pool of three would make the fourth call wait if failed attempts
        // kept their slots, and the 10-second timeout would then fail the test.
        for (int i = 0; i < 4; i++) {
            assertThrows(SQLException.class, dataSource::getConnection);
        }
    }
}
