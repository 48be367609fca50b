package org.xx.armory.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库连接操作代码块.
 *
 * @param <R> 返回结果类型
 */
@FunctionalInterface
public interface SqlAction<R> {
    /**
     * 执行数据库操作, 并返回操作结果.
     *
     * @param connection 数据库连接
     *
     * @return 返回结果
     *
     * @throws SQLException 数据库操作可能出现的异常
     */
    R call(final Connection connection) throws SQLException;
}
