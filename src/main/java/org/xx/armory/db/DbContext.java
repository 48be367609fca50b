package org.xx.armory.db;

/**
 * 数据库工具持有数据库会话工厂的接口.
 * <p>
 * 持有会话工厂的类往往也具备访问数据库的能力, 比如 DAO 类, 所以用户可以直接使用这些类访问数据库而不必在使用现场 new 出一个会话工具类的实例.
 */
public interface DbContext {

    /**
     * 获取数据库会话工厂.
     *
     * @return 数据库会话工厂
     */
    SessionFactory getSessionFactory();

    /**
     * 设置数据库会话工厂, 用于注入自定义的会话工厂, 比如不同的会话工厂访问不同的数据库.
     *
     * @param sessionFactory 数据库会话工厂
     */
    void setSessionFactory(final SessionFactory sessionFactory);
}
