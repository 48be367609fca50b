/*
 * Log4j2 plugin that supplies Redis connections to the NoSql appender. The factory method gets
 * uri, timeout and key from plugin attributes and builds one JedisPool. Each getConnection call
 * wraps a new resource from that pool, together with the key, in a RedisConnection.
 */
package org.xx.armory.log4j2;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.nosql.appender.NoSqlProvider;
import org.apache.logging.log4j.status.StatusLogger;
import org.xx.armory.db.JedisPoolFactory;

import redis.clients.jedis.JedisPool;

/**
 * 名为 Redis 的Log4j2插件, 为 NoSql Appender 提供Redis连接.
 */
@Plugin(name = "Redis", category = "Core", printObject = true)
public class RedisProvider implements NoSqlProvider<RedisConnection> {

  private static final Logger LOGGER = StatusLogger.getLogger();

  private final JedisPool pool;
  private final String key;

  private RedisProvider(JedisPool pool, String key) {
    if (pool == null) {
      LOGGER.fatal("argument \"pool\" cannot be null");
    }
    this.pool = pool;

    // A null or blank key is logged and stored as an empty string. RedisConnection then throws
    // AppenderLoggingException for it on every getConnection.
    if (key == null) {
      LOGGER.fatal("argument \"key\" cannot be null");
      this.key = "";
    } else {
      key = key.trim();

      if (key.isEmpty()) {
        LOGGER.fatal("argument \"key\" cannot be blank");
        this.key = "";
      } else {
        this.key = key;
      }
    }
  }

  /**
   * 这里的 PluginAttribute 与配置是相关的, 参考: RedisAppenderSection / Log4j2Configurator
   *
   * @param uri     Redis地址
   * @param timeout 超时
   * @param key     数据命名空间
   *
   * @return RedisProvider
   */
  @PluginFactory
  public static RedisProvider newInstance(@PluginAttribute("uri") final String uri,
      @PluginAttribute("timeout") final int timeout, @PluginAttribute("key") final String key) {
    // The pool is built once per provider here, and every connection it hands out draws from it.
    JedisPool pool = JedisPoolFactory.createPool(uri, timeout);

    return new RedisProvider(pool, key);
  }

  @Override
  public RedisConnection getConnection() {
    return new RedisConnection(pool.getResource(), key);
  }
}
