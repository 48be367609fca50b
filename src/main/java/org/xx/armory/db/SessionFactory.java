package org.xx.armory.db;

import javax.sql.DataSource;

import org.xx.armory.commons.LifeCycle;

/**
 * 数据库会话工厂.
 * <p>
 * 通过数据源创建数据库会话, 提供数据库访问入口.
 */
public interface SessionFactory extends LifeCycle {
    /**
     * 获取当前数据库会话工厂的数据源.
     *
     * @return 数据源
     */
    DataSource getDataSource();

    /**
     * 设置数据库工厂的数据源.
     *
     * @param dataSource 数据源
     */
    void setDataSource(final DataSource dataSource);

    /**
     * 获取事务管理器
     *
     * @return 底层事务管理器
     */
    TransactionManager getTransactionManager();

    /**
     * 设置事务管理器.
     *
     * @param transactionManager 底层事务管理器
     */
    void setTransactionManager(final TransactionManager transactionManager);

    /**
     * 创建一个新的数据库会话.
     * <p>
     * 创建的会话需要在使用完成后关闭, 以回收资源.
     *
     * @return 数据库会话
     */
    Session newSession();

    /**
     * 获取当前会话工厂的一个衍生实例.
     *
     * @return 当前会话工厂的一个衍生物
     */
    SessionFactory fork();
}
