package org.xx.armory.commons;

/**
 * 可转换为字符串值的枚举。
 */
public interface StringEnum
{
    /**
     * 获取当前枚举的字符串值。
     *
     * @return 当前枚举的字符串值。
     */
    String stringValue();
}
