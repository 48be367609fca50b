/*
 * Runs procedure calls against Oracle, where a result set has to come back through an output
 * cursor parameter. When a procedure has a return, prepareProc inserts a placeholder RESULT_SET
 * output parameter at the front of the list. addParameter later registers any parameter whose type
 * maps to REF_CURSOR as an Oracle cursor output on callable statements. getProcResultSet reads
 * that cursor back from JDBC index 1. These overrides depend on that order: the placeholder must
 * be first so that index 1 holds the cursor.
 */
package org.xx.armory.db.impl;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.DbException;
import org.xx.armory.db.MatchType;
import org.xx.armory.db.Parameter;
import org.xx.armory.db.ParameterDirection;
import org.xx.armory.db.ParameterType;
import org.xx.armory.db.Transaction;

/**
 * {@link Session}的Oracle实现。
 * 
 * <p>
 * Oracle过程参数不支持返回结果集，因此对于参数类型为{@link ParameterType#RESULT_SET}的参数需要特殊处理，
 * 以过程声明“<code>create procedure p1(p_1 out sys_cursor,...)</code>”为例：
 * <ul>
 * <li>JDBC提供了用序号注册和设置参数的方法，因此在{@link #addParameter(PreparedStatement, int, Parameter)}
 * 方法中时需要注册结果集类型的输出参数；</li>
 * <li>由{@link #getProcResultSet(CallableStatement)}方法来获取结果集参数。</li>
 * </ul>
 * 在JDBC中，第一个参数肯定为{@link ParameterDirection#OUT 输出参数}的结果集类型参数，这是一个特例。
 */
public final class OracleSession extends AbstractSession {

    /**
     * Oracle结果集类型值。
     * 
     * <p>
     * 在没有oracle相关依赖包的情况下无法通过<code>Types.ORACLE_CURSOR</code>来取得该值，因此直接定义为常量。
     * </p>
     */
    private static final int ORACLE_SYS_CURSOR = (-10);

    /**
     * Per-instance logger; it is used only to warn when a cursor parameter meets a statement that
     * cannot register outputs.
     */
    private final Logger logger = LoggerFactory.getLogger(OracleSession.class);

    /**
     * 新建实例，数据库操作通过指定事务来执行。
     * 
     * @param transaction
     *            数据库事务。
     */
    public OracleSession(Transaction transaction) {
        super(transaction);
    }

    @Override
    protected ResultSet getProcResultSet(CallableStatement stmt)
            throws SQLException {
        // Depends on prepareProc having put the cursor parameter first, so that JDBC index 1 is
        // the cursor. The driver returns it as an Object, which is cast to ResultSet.
        return (ResultSet) stmt.getObject(1);
    }

    @Override
    protected void prepareProc(String procedure, StringBuilder sbSqlStmt,
            boolean hasReturn, final List<? super Parameter> params) {
        /*
         * 由于JDBC不支持根据参数名设置输出参数，因此只能为第一个输出参数放置一个特制结果集参数。
         */
        if (hasReturn) {
            // Inserted at position 0, ahead of the caller's parameters, so it becomes JDBC
            // parameter 1. Its value is null because it is output only, and SimpleParameter keeps
            // null for RESULT_SET.
            params.add(
                    0,
                    new SimpleParameter(
                            "_",
                            ParameterType.RESULT_SET,
                            EnumSet.of(ParameterDirection.OUT),
                            MatchType.EXACT,
                            null));
        }

        // The base class is called after the insertion, so the list it receives already contains
        // the extra parameter.
        super.prepareProc(procedure, sbSqlStmt, hasReturn, params);
    }

    @Override
    protected void addParameter(PreparedStatement stmt, int index,
            Parameter parameter) throws SQLException {
        Validators.notNull(stmt, "stmt");
        Validators.greaterThanOrEqual(index, "index", 1);
        Validators.notNull(parameter, "parameter");

        final ParameterType pType = parameter.getParameterType();
        // Only a parameter whose type converts to Types.REF_CURSOR takes the cursor path; every
        // other type goes to the base implementation.
        final int sqlType = toSqlType(pType);

        if (sqlType == Types.REF_CURSOR) { // 表示一个特制的结果集参数
            if (stmt instanceof CallableStatement) {
                // The parameter is registered with the Oracle cursor code rather than
                // Types.REF_CURSOR. A failure is rethrown as the unchecked DbException, even
                // though the method could throw SQLException.
                try {
                    ((CallableStatement) stmt).registerOutParameter(index,
                            ORACLE_SYS_CURSOR);
                } catch (final SQLException ex) {
                    throw new DbException(ex);
                }
            } else {
                // A plain PreparedStatement cannot register outputs, so the parameter is skipped
                // with a warning instead of failing. Nothing is bound at that index.
                logger.warn("statement does not support out parameter[{}]",
                        index);
            }
        } else { // 一般类型参数
            super.addParameter(stmt, index, parameter);
        }
    }

}
