/*
 * Builds Redis connection pools from a URI and a non-negative timeout, and proves each pool works
 * by borrowing a connection and echoing a string before returning it. The string overload only
 * trims and parses, turning a malformed URI into IllegalArgumentException.
 */
package org.xx.armory.db;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.Validators;

import redis.clients.jedis.JedisPool;

public final class JedisPoolFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(JedisPoolFactory.class);

    private JedisPoolFactory() {
        throw new UnsupportedOperationException();
    }

    private static void testPool(final URI uri, final JedisPool pool) {
        try (final var jedis = pool.getResource()) {
            // 借出一个连接并通过 echo 命令向 Redis 服务器发起请求，以验证连接池可用。
            LOGGER.trace("echo from redis [{}]: \"{}\"", uri, jedis.echo("test jedis pool"));
        }
    }

    public static JedisPool createPool(String uri, final int timeout) {
        uri = Validators.notBlank(uri, "uri").trim();
        Validators.greaterThanOrEqual(timeout, "timeout", 0);
        try {
            return createPool(new URI(uri), timeout);
        } catch (final URISyntaxException ex) {
            throw new IllegalArgumentException("invalid redis uri: " + uri, ex);
        }
    }

    public static JedisPool createPool(final URI uri, final int timeout) {
        Validators.notNull(uri, "uri");
        Validators.greaterThanOrEqual(timeout, "timeout", 0);
        // The pool is checked right after creation. If the echo check throws, the pool is closed
        // before the exception is rethrown, so no failed pool is left open.
        final var pool = new JedisPool(uri, timeout);
        try {
            testPool(uri, pool);
        } catch (final RuntimeException ex) {
            pool.close();
            throw ex;
        }
        return pool;
    }
}
