package org.xx.armory.db;

import java.sql.SQLException;

/**
 * 封装 {@link java.sql.Connection} 的使用类, 严格限制了对 {@link java.sql.Connection} 接口的使用, 仅仅保留核心的事务操作, 避免受到误操作的破坏.
 * <p>
 * 继承自 {@link AutoCloseable}, 通过显式调用能够将连接资源返回 {@link javax.sql.DataSource} 或连接池.
 */
public interface ConnectionRef extends AutoCloseable {

    /**
     * 对连接执行操作.
     *
     * @param action 操作代码块
     * @param <R>    返回值类型
     *
     * @return action 代码块的执行结果
     *
     * @throws SQLException 代码块执行过程中可能产生的异常
     */
    <R> R execute(final SqlAction<R> action) throws SQLException;

    /**
     * 关闭连接, 可用于 try-with-resource 语句.
     * <p>
     * 方法签名来源于接口 {@link AutoCloseable}.
     *
     * @throws Exception 关闭连接过程中有可能产生的异常
     */
    @Override
    void close() throws Exception;
}
