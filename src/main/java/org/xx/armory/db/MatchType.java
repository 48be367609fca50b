/*
 * Enumerates the match modes a query parameter can be set to.
 */
package org.xx.armory.db;

/**
 * 匹配模式枚举.
 * <p>
 * 用于设定数据库查询参数的匹配模式.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum MatchType {
    EXACT,
    STARTS_WITH,
    ENDS_WITH,
    CONTAINS
}
