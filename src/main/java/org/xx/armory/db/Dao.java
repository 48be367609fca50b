package org.xx.armory.db;

/**
 * 数据库访问接口.
 * <p>
 * Dao 即访问数据库的对象, 内部持有会话工厂, 用于访问数据库.
 * <p>
 * 对于企业级应用, 数据库访问需求繁多, 每个需求都如果对应这一个方法, 会导致类型方法过大才, 所以
 * 提供这个接口, 用以将数据库访问代码封装在一个自定义的接口, 以满足个性化的功能需求.
 *
 * @see DbContext
 */
public interface Dao extends DbContext {
}
