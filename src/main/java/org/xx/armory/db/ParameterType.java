package org.xx.armory.db;

/**
 * 参数类型枚举.
 * <p>
 * 参数类型的定义，基于 {@link java.sql.Types} 做了简化和扩展。
 * <p>
 * 包括：
 * <ul>
 * <li>将 Integer / BigInteger 即 Long 等类型作为 {@link #INTEGER} 处理</li>
 * <li>将 Date / Time 以及 Time stamp 类型作为 {@link #DATETIME} 处理</li>
 * </ul>
 */
@SuppressWarnings("SpellCheckingInspection")
public enum ParameterType {
    /**
     * 字符串类型
     */
    STRING,
    /**
     * 整形数值类型
     */
    INTEGER,
    /**
     * 高精度数值类型
     */
    DECIMAL,
    /**
     * 低精度、误差大的数值类型
     */
    DOUBLE,
    /**
     * 日期和时间类型
     */
    DATETIME,
    /**
     * 布尔类型
     */
    BOOLEAN,
    /**
     * 二进制类型
     */
    BINARY,
    /**
     * 开始的年份类型
     */
    START_YEAR,
    /**
     * 开始的月份类型
     */
    START_MONTH,
    /**
     * 开始的日期类型
     */
    START_DATE,
    /**
     * 结束的年份类型
     */
    END_YEAR,
    /**
     * 结束的月份类型
     */
    END_MONTH,
    /**
     * 结束的日期类型
     */
    END_DATE,

    /**
     * 结果集类型
     */
    RESULT_SET
}
