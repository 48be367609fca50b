package org.xx.armory.db;

import java.util.List;
import java.util.Optional;

import org.xx.armory.commons.NotThreadSafe;

/**
 * RDB 服务微型封装, 数据库访问工具, 提供数据库操作 API.
 */
@NotThreadSafe("Session需要记录内部的状态，所以不是线程安全的")
@SuppressWarnings("unused")
public interface Session extends AutoCloseable {

    /**
     * 根据参数名称创建新参数，使用建造者模式创建参数，以支持更加流畅的调用流程.
     * <p>
     * 新创建的参数是未被加入参数列表的，所以一定要使用 {@code then()} 方法将其撮合成一体.
     * <p>
     * 示例请见 {@link ParameterBuilder} 接口说明.
     *
     * @param name 参数名称，可以是占位符名称，建议是 {@code $xxx} 形式
     *
     * @return 参数值管理器
     */
    ParameterBuilder newParameter(final String name);

    /**
     * 添加参数.
     * <p>
     * 最常见的方式是先通过 {@link #newParameter(String)} 方法创建参数并设置值，然后将参数加入参数列表中。
     *
     * @param parameter 参数
     */
    void addParameter(final Parameter parameter);

    /**
     * 清除全部参数.
     *
     * @return 语法糖，将当前会话返回
     */
    Session clearParameters();

    /**
     * 设置查询结果的开始行号，用于进行结果分页.
     *
     * @param startRowIndex 结果的开始行号
     *
     * @return 当前会话
     */
    Session setStartRowIndex(final int startRowIndex);

    /**
     * 设置查询结果的最大行数，用于进行结果分页.
     *
     * @param maximumRows 结果的最大行数
     *
     * @return 当前会话
     */
    Session setMaximumRows(final int maximumRows);

    /**
     * 设置每次从数据库获取的行数.
     *
     * @param fetchSize 每次获取的行数
     *
     * @return 当前会话
     */
    Session setFetchSize(final int fetchSize);

    /**
     * 设置自增主键的字段，通常都是主键字段.
     *
     * @param autoKey 自增主键字段名称
     *
     * @return 当前会话
     */
    Session setAutoKey(final String autoKey);

    /**
     * 查询数据.
     *
     * @param clause 查询语句, 也可以是 SQL 语句
     * @param mapper 结果集映射器
     * @param <T>    返回结果实体对象的类型
     *
     * @return 符合条件的结果集实体对象列表
     */
    <T> List<T> query(final String clause, final Mapper<T> mapper);

    /**
     * 查询单条数据.
     * <p>
     * 如果数据库返回了多条数据, 那么将得到的是第一条数据, 所以如果希望根据唯一主键查询数据, 那么一定要确认键是主键, 否则数据获取可能会出现异常.
     *
     * @param clause 查询语句, 也可以是 SQL 语句
     * @param mapper 结果集映射器
     * @param <T>    返回结果实体对象的类型
     *
     * @return 符合条件的结果集实体对象, 可能不存在
     */
    <T> Optional<T> querySingle(final String clause, final Mapper<T> mapper);

    /**
     * 数据修改, 对于当前方法来说, clause 一般就是 SQL 语句, 因为是数据库更新操作.
     *
     * @param sql SQL 更新语句, 也可以是 where 后的子句
     *
     * @return 影响的行数
     */
    int update(final String sql);

    /**
     * 根据存储过程名称查询数据
     *
     * @param procName 存储过程名称
     * @param mapper   结果集映射器
     * @param <T>      返回结果实体对象的类型
     *
     * @return 符合条件的结果集实体对象列表
     */
    <T> List<T> queryProc(final String procName, final Mapper<T> mapper);

    /**
     * 根据存储过程名称查询单条数据, 如果数据库返回了多条数据, 那么将得到的是第一条数据.
     *
     * @param procName 存储过程名称
     * @param mapper   结果集映射器
     * @param <T>      返回结果实体对象的类型
     *
     * @return 符合条件的结果集实体对象, 可能不存在
     */
    <T> Optional<T> querySingleProc(final String procName, final Mapper<T> mapper);

    /**
     * 根据存储过程名称执行数据修改.
     *
     * @param procName 存储过程名称
     *
     * @return 影响的行数
     */
    int updateProc(final String procName);

    /**
     * 获取最后一次插入操作的唯一记录 ID
     *
     * @return 最后一次插入操作的唯一记录 ID
     */
    Object getLastRowId();
}
