/*
 * Checks that JedisPoolFactory.createPool builds a usable pool against a Redis server started by
 * RedisServerProcess, shown by a set/get round trip, and that a URI with a space in the host gives
 * IllegalArgumentException.
 */
package org.xx.armory.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xx.armory.RedisServerProcess;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class JedisPoolFactoryTest {
    @Test
    public void createsWorkingPool() throws Exception {
        // The resources close in reverse order, so the connection and the pool are released before
        // the server process stops.
        try (RedisServerProcess server = new RedisServerProcess();
             JedisPool pool = JedisPoolFactory.createPool(server.getUri(), 2000);
             Jedis jedis = pool.getResource()) {
            jedis.set("armory", "ok");
            assertEquals("ok", jedis.get("armory"));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void badUriThrows() {
        JedisPoolFactory.createPool("redis://bad host:6379", 2000);
    }
}
