/*
 * Oracle variant that quotes identifiers with double quotes and resets a sequence by dropping and
 * recreating it. Every resetSequence overload ends in the five-argument form. That form
 * upper-cases the name, resolves each bound through checkBigInteger, and then issues DROP SEQUENCE
 * followed by CREATE SEQUENCE through the inherited ddl method.
 */
package org.xx.armory.db.junit.impl;

import java.math.BigInteger;

import javax.sql.DataSource;

import org.xx.armory.commons.Validators;
import org.xx.armory.db.junit.DbUnitHelper;

/**
 * 针对Oracle数据库的相关扩展实现。
 *
 * @see org.xx.armory.db.junit.DbUnitHelper
 */
public class OracleDbUnitHelper extends AbstractDbUnitHelper implements DbUnitHelper {
    public OracleDbUnitHelper(DataSource dataSource) {
        super(dataSource);
    }

    public OracleDbUnitHelper(String url, String user, String password) {
        super(url, user, password);
    }

    @Override
    protected String wrap(String identity) {
        // Quoted Oracle identifiers are case-sensitive, which is why resetSequence upper-cases
        // names before wrapping them.
        return "\"" + identity + "\"";
    }

    /**
     * 重置指定序列。
     *
     * @param name 序列名，不能为<code>null</code>或空白字符串
     */
    public final void resetSequence(String name) {
        // All bounds are passed as null, leaving each one to what the five-argument form resolves.
        resetSequence(name, null, null, null);
    }

    /**
     * 重置指定序列。方法会将序列的最小值和起始值都设为<code>value</code>指定的值，步长值
     * 设为1。
     *
     * @param name  序列名，不能为<code>null</code>或空白字符串
     * @param value 序列重置后初始值
     */
    public final void resetSequence(String name, long value) {
        // Uses value as both the minimum and the start; the maximum and the increment stay null.
        resetSequence(name, value, value, null);
    }

    /**
     * 重置指定序列。
     *
     * @param name        序列名，不能为<code>null</code>或空白字符串
     * @param minValue    序列的最小值（包括）
     * @param startValue  序列重置后初始值
     * @param incremental 序列的增量
     */
    public final void resetSequence(String name, Long minValue, Long startValue, Long incremental) {
        name = Validators.notBlank(name, "name").trim();
        resetSequence(name, minValue, null, startValue, incremental);
    }

    /**
     * 重置指定序列。
     *
     * @param name        序列名，不能为<code>null</code>或空白字符串
     * @param minValue    序列的最小值（包括）
     * @param maxValue    序列的最大值
     * @param startValue  序列重置后初始值
     * @param incremental 序列的增量
     */
    public final void resetSequence(String name, Long minValue, Long maxValue, Long startValue,
                                    Long incremental) {
        // For the name "seq_a" the DDL targets "SEQ_A", matching how Oracle stores unquoted names.
        name = Validators.notBlank(name, "name").trim().toUpperCase();
        BigInteger bMinValue = checkBigInteger(minValue, 1L);
        BigInteger bMaxValue = checkBigInteger(maxValue, "9999999999999999999999999999");
        // The start value's fallback is the long value of the already-resolved minimum, so this
        // line must stay after bMinValue is computed.
        BigInteger bStartValue = checkBigInteger(startValue, bMinValue.longValue());
        BigInteger bIncremental = checkBigInteger(incremental, 1L);
        ddl("DROP SEQUENCE " + wrap(name));
        // CACHE 20 preallocates twenty values in memory, NOORDER gives no guarantee of request
        // order across instances, and NOCYCLE stops at MAXVALUE rather than wrapping around.
        ddl("CREATE SEQUENCE " + wrap(name) + " MINVALUE " + bMinValue + " MAXVALUE "
                + bMaxValue + " INCREMENT BY " + bIncremental + " START WITH " + bStartValue
                + " CACHE 20 NOORDER  NOCYCLE");
    }
}
