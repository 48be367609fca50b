package org.xx.armory.db;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 查询结果行接口.
 */
public interface DbRow {
    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link String} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    String getString(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link Integer} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    Integer getInteger(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link Long} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    Long getLong(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link BigDecimal} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    BigDecimal getDecimal(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link Double} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    Double getDouble(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link Date} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    Date getDate(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 {@link Boolean} 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    Boolean getBoolean(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 byte 数据数组.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    byte[] getBinary(int column);

    /**
     * 获取数据库返回的结果集的指定列的内容，且是 Object 类型.
     *
     * @param column 列序号
     *
     * @return 指定的内容
     */
    Object getObject(int column);

    /**
     * 获取数据库返回的结果集有效列的列数.
     *
     * @return 列数
     */
    int length();

    /**
     * 判断当前行是否有效，如果没有数据记录，则此方法返回 {@code false}.
     * <p>
     * 逻辑上类似遍历器模式的 {@code hasNext()} 方法.
     *
     * @return 数据是否有效
     */
    boolean hasData();

    /**
     * 将行游标移动到下一行，逻辑上类似遍历器模式的 {@code next()} 方法.
     */
    void next();
}
