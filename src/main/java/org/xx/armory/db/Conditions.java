package org.xx.armory.db;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * 用于动态查询构造中解决条件判定的工具类.
 */
public final class Conditions {

    /**
     * Throws even when the constructor is reached through reflection, so no instance ever exists.
     */
    private Conditions() {
        throw new UnsupportedOperationException();
    }

    /**
     * 判断指定值是否含义上为空，即指定值为 null.
     *
     * @param value 需要判断的值
     *
     * @return 值是否为 null
     */
    public static boolean isNull(final Object value) {
        return value == null;
    }

    /**
     * 判断指定值是否含义上为非空, 即指定值不是 null.
     *
     * @param value 需要判断的值
     *
     * @return 值是否不为 null
     */
    public static boolean isNotNull(final Object value) {
        return value != null;
    }

    /**
     * 判断指定值是否含义上为空，可以是 null, 空字符串, 空集合或空数组.
     *
     * @param value 需要判断的值
     *
     * @return 值是否属于空值范畴
     */
    public static boolean isEmpty(final Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection<?>) {
            return ((Collection<?>) value).size() == 0;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        // A Map is not a Collection, so an empty map counts as non-empty here, as does any other
        // value such as 0.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    /**
     * 判断指定值是否含义上为非空, 即指定值不属于 null, 空字符串, 空集合或空数组中的任何一个.
     *
     * @param value 需要判断的值
     *
     * @return 值是否属于空值范畴
     */
    public static boolean isNotEmpty(final Object value) {
        return !isEmpty(value);
    }

    /**
     * 判断指定值是否与给定值相等.
     * <p>
     * 相等的判断用到了 equals 方法, 所以需要方法的调用方保证实际值的 equals 方法实现可以正确判断相等逻辑.
     *
     * @param value    需要判断的值
     * @param expected 与之比较的期望值
     *
     * @return 是否与期望值相等
     */
    public static boolean equals(final Object value, final String expected) {
        // Compares value.toString() against the string, so Integer 1 equals "1". A null value is
        // never equal, even when expected is null.
        return value != null && value.toString().equals(expected);
    }

    /**
     * 判断指定值是否与给定值不相等.
     * <p>
     * 相等的判断用到了 equals 方法, 所以需要方法的调用方保证实际值的 equals 方法实现可以正确判断相等逻辑.
     *
     * @param value    需要判断的值
     * @param expected 与之比较的期望值
     *
     * @return 是否与期望值不相等
     */
    public static boolean notEquals(final Object value, final String expected) {
        // A null value also gives false, so notEquals is not the negation of equals for null.
        return value != null && !value.toString().equals(expected);
    }

    /**
     * 判断指定值是否在给定值列表中.
     * <p>
     * 相等的判断用到了 equals 方法, 所以需要方法的调用方保证实际值的 equals 方法实现可以正确判断相等逻辑.
     * <p>
     * 列表使用逗号分隔, 逗号不可以转义! 另外, 列表会把 2 个逗号中间的字符串当做一个值, 对于首尾的空白字符将会被去除.
     *
     * @param value 需要判断的值
     * @param list  期望的值列表, 每个值使用逗号分隔
     *
     * @return 是否在给定列表中
     */
    public static boolean in(final Object value, final String list) {
        if (value == null || list == null) {
            return false;
        }
        // Only list entries are trimmed, not the value: in(2, "1, 2 ,3") is true, in(" 2", "1,2")
        // is false. split drops trailing empty entries, but "a,,b" keeps an empty entry that
        // matches an empty string value.
        final var array = list.split(",");
        final var vs = value.toString();
        for (final var s : array) {
            if (s.trim().equals(vs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断指定值是否不在给定值列表中.
     * <p>
     * 相等的判断用到了 equals 方法, 所以需要方法的调用方保证实际值的 equals 方法实现可以正确判断相等逻辑.
     * <p>
     * 列表使用逗号分隔, 逗号不可以转义! 另外, 列表会把 2 个逗号中间的字符串当做一个值, 对于首尾的空白字符将会被去除.
     *
     * @param value 需要判断的值
     * @param list  期望的值列表, 每个值使用逗号分隔
     *
     * @return 是否不在给定列表中
     */
    public static boolean notIn(final Object value, final String list) {
        // Null value or list gives false, as in in(), so notIn is not the negation of in for null.
        if (value == null || list == null) {
            return false;
        }
        final var array = list.split(",");
        final var vs = value.toString();
        for (final var s : array) {
            if (s.trim().equals(vs)) {
                return false;
            }
        }
        return true;
    }
}
