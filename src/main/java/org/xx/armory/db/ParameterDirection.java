package org.xx.armory.db;

/**
 * 参数输入输出方向枚举.
 * <p>
 * 如果是通过 SQL 参数占位符指定的输入输出参数，那么所有参数一看皆知方向，但是对于存储过程，其参数可以接收输入值，也可以进行输出，所以需要进行指定.
 */
public enum ParameterDirection {
    /**
     * 数据库输入方向.
     */
    IN,
    /**
     * 数据库输出方向.
     */
    OUT
}
