package org.xx.armory.db;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 结果行映射器接口.
 *
 * @param <T> 返回结果类型
 */
@FunctionalInterface
public interface Mapper<T> {
    /**
     * 直接返回结果行的第一列原始对象.
     *
     * @param row 数据库结果行
     *
     * @return 第一列原始对象值
     */
    static Object toObject(final DbRow row) {
        // Column indexes here are zero-based: 0 is the first column.
        return row.getObject(0);
    }

    /**
     * 直接返回结果行的第一列字符串.
     *
     * @param row 数据库结果行
     *
     * @return 第一列字符串值
     */
    static String toStr(final DbRow row) {
        return row.getString(0);
    }

    /**
     * 直接返回结果行的第一列 Long 值.
     *
     * @param row 数据库结果行
     *
     * @return 第一列 Long 值
     */
    static Long toLong(final DbRow row) {
        return row.getLong(0);
    }

    /**
     * 直接返回结果行的第一列 Integer 值.
     *
     * @param row 数据库结果行
     *
     * @return 第一列 Integer 值
     */
    static Integer toInt(final DbRow row) {
        return row.getInteger(0);
    }

    /**
     * 直接返回结果行的第一列 Double 值.
     *
     * @param row 数据库结果行
     *
     * @return 第一列 Double 值
     */
    static Double toDouble(final DbRow row) {
        return row.getDouble(0);
    }

    /**
     * 直接返回结果行的第一列 BigDecimal 值.
     *
     * @param row 数据库结果行
     *
     * @return 第一列 BigDecimal 值
     */
    static BigDecimal toDecimal(final DbRow row) {
        return row.getDecimal(0);
    }

    /**
     * 直接返回结果行的第一列 Date 值.
     *
     * @param row 数据库结果行
     *
     * @return 第一列 Date 值
     */
    static Date toDate(final DbRow row) {
        return row.getDate(0);
    }

    /**
     * 直接返回结果行的第一列 Boolean 值.
     *
     * @param row 数据库结果行
     *
     * @return 第一列 Boolean 值
     */
    static Boolean toBool(final DbRow row) {
        return row.getBoolean(0);
    }

    /**
     * 直接返回结果行的第一列字节数组.
     *
     * @param row 数据库结果行
     *
     * @return 第一列字节数组
     */
    static byte[] toBinary(final DbRow row) {
        return row.getBinary(0);
    }

    /**
     * 直接返回结果行全部列的对象原始数组.
     *
     * @param row 数据库结果行
     *
     * @return 全部列的对象原始数组
     */
    static Object[] toObjects(final DbRow row) {
        // One element per column in column order; a row of 3 columns yields an array of length 3.
        final var ret = new Object[row.length()];
        for (var i = 0; i < ret.length; i++) {
            ret[i] = row.getObject(i);
        }
        return ret;
    }

    /**
     * 数据库结果行可以作为合格的结果，或者说是否需要得到下一个结果对象，对于普通的实现，只要有数据就可以.
     *
     * @param row 数据库结果行
     *
     * @return 是否可以获取新结果
     */
    default boolean canGetNewResult(final DbRow row) {
        // Every row with data yields one result. ManyToOneMapper overrides this to emit one result
        // per group of rows.
        return row.hasData();
    }

    /**
     * 执行当前结果行的映射，并返回映射后的对象，对于普通的实现，通常都是将每行数据库数据转换成一个对象.
     *
     * @param row 数据库结果行
     *
     * @return 映射后的结果对象.
     */
    T execute(final DbRow row);
}
