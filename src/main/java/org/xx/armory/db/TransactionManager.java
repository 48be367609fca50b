package org.xx.armory.db;

import javax.sql.DataSource;

/**
 * 事务管理器.
 * <p>
 * 管理事务中用到的连接，以及事务的开始和结束.
 */
public interface TransactionManager {
    /**
     * 获取数据源.
     *
     * @return 事务上下文中的数据源
     */
    DataSource getDataSource();

    /**
     * 设置数据源.
     *
     * @param dataSource 数据源
     */
    void setDataSource(final DataSource dataSource);

    /**
     * 设置默认事务属性.
     *
     * @param properties 默认事务属性
     */
    void setProperties(final TransactionProperties properties);

    /**
     * 获取当前的事务.
     *
     * @return 事务对象
     *
     * @throws DbException 获取事务失败
     */
    Transaction current() throws DbException;
}
