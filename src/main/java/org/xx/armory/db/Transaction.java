package org.xx.armory.db;

import java.util.Set;

import org.xx.armory.commons.LifeCycle;

/**
 * 数据库事务管理接口.
 * <p>
 * 管理事务中用到的连接，需要在使用完成后将其关闭，以便回收资源.
 */
public interface Transaction extends AutoCloseable, LifeCycle {
    /**
     * 将用户登记为事务的参与者.
     *
     * @param user 事务用户，可以是会话或 Dao
     *
     * @return 加入事务所使用的连接
     */
    ConnectionRef enroll(final Object user);

    /**
     * 取消特定用户的事务参与者身份.
     *
     * @param user 取消参与事务的用户，可以是会话或 Dao
     */
    void revoke(final Object user);

    /**
     * 获取全部事务参与者.
     *
     * @return 获取全部事务参与者
     */
    Set<Object> getUsers();

    /**
     * 设置事务脏标记，用于标记事务的异常状态.
     */
    void setDirty();

    /**
     * 提交事务.
     */
    void commit();

    /**
     * 回滚事务.
     */
    void rollback();
}
