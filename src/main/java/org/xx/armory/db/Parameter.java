package org.xx.armory.db;

import java.util.Set;

/**
 * 参数元数据接口.
 * <p>
 * 维护参数值以及以下元数据： 参数名称、参数类型、参数方向.
 */
public interface Parameter {
    /**
     * 返回当前参数的名称.
     *
     * @return 当前参数名称
     */
    String getName();

    /**
     * 返回当前参数的类型.
     *
     * @return 当前参数类型
     */
    ParameterType getParameterType();

    /**
     * 返回当前参数的输入输出方向.
     *
     * @return 当前参数的输入输出方向
     */
    Set<ParameterDirection> getDirections();

    /**
     * 返回当前参数存储的对象值.
     *
     * @return 存储的值
     */
    Object getValue();

    /**
     * 设置当前参数的对象值.
     *
     * @param value 对象值
     */
    void setValue(final Object value);

    /**
     * 返回当前参数是否为 {@code null}.
     *
     * @return 参数值是否为 {@code null}
     */
    boolean isNull();

    /**
     * 返回当前参数是否为空值.
     *
     * @return 参数值是否为空
     */
    boolean isEmpty();
}
