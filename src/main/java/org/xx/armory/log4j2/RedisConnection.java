/*
 * Wraps one Jedis client as a Log4j2 NoSql connection. Each event map the NoSql appender hands
 * over is turned into JSON and appended to a Redis list under a fixed key. The constructor rejects
 * a null client or a blank key with AppenderLoggingException, and stores the key trimmed.
 */
package org.xx.armory.log4j2;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.nosql.appender.DefaultNoSqlObject;
import org.apache.logging.log4j.nosql.appender.NoSqlConnection;
import org.apache.logging.log4j.nosql.appender.NoSqlObject;
import org.xx.armory.commons.JsonUtils;

import redis.clients.jedis.Jedis;

/**
 * 基于Redis的NoSql连接, 将日志数据序列化为JSON后推入Redis列表.
 */
public class RedisConnection implements NoSqlConnection<Map<String, Object>, DefaultNoSqlObject> {

  private final Jedis jedis;
  private final String key;

  /**
   * Guards close and isClosed, so the connection check cannot run while the client is being
   * closed.
   */
  private final Object jedisLock;

  /**
   * 创建并返回一个Redis连接.
   *
   * @param jedis 客户端
   * @param key   数据命名空间
   */
  public RedisConnection(Jedis jedis, String key) {
    if (jedis == null) {
      throw new AppenderLoggingException("argument \"jedis\" cannot be null");
    }
    if (StringUtils.isBlank(key)) {
      throw new AppenderLoggingException("argument \"key\" cannot be blank");
    }

    this.jedis = jedis;
    this.jedisLock = new Object();
    this.key = key.trim();
  }

  @Override
  public DefaultNoSqlObject createObject() {
    return new DefaultNoSqlObject();
  }

  @Override
  public DefaultNoSqlObject[] createList(int length) {
    return new DefaultNoSqlObject[length];
  }

  /**
   * 将数据插入Redis列表.
   *
   * @param data 需要推入Redis的数据
   */
  @Override
  public void insertObject(NoSqlObject<Map<String, Object>> data) {
    try {
      // rpush appends to the list's tail, so entries keep insertion order. Any failure, including
      // JSON conversion, is rethrown as AppenderLoggingException.
      jedis.rpush(key, JsonUtils.toJson(data.unwrap()));
    } catch (Exception ex) {
      throw new AppenderLoggingException("cannot push data to redis", ex);
    }

  }

  @Override
  public void close() {
    synchronized (jedisLock) {
      jedis.close();
    }
  }

  @Override
  public boolean isClosed() {
    synchronized (jedisLock) {
      return !jedis.isConnected();
    }
  }

}
