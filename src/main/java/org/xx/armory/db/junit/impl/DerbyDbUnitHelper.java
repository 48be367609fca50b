/*
 * Derby variant that adds static create and drop utilities, both driven by attributes appended to
 * Derby's connection URL; construction and the remaining behaviour come from AbstractDbUnitHelper.
 */
package org.xx.armory.db.junit.impl;

import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.LoggerFactory;
import org.xx.armory.db.junit.DbUnitHelper;

/**
 * 针对Derby数据库的相关扩展实现。
 *
 * @see org.xx.armory.db.junit.DbUnitHelper
 */
public class DerbyDbUnitHelper extends AbstractDbUnitHelper implements DbUnitHelper {
    public DerbyDbUnitHelper(DataSource dataSource) {
        super(dataSource);
    }

    public DerbyDbUnitHelper(String url, String user, String password) {
        super(url, user, password);
    }

    public static void create(String url) {
        try {
            // Appending ;create=true makes Derby create the database if it does not exist. The
            // connection is closed at once, and failures are only logged, so the caller gets no
            // exception.
            DriverManager.getConnection(url + ";create=true").close();
        } catch (SQLException ex) {
            LoggerFactory.getLogger(DerbyDbUnitHelper.class).error("failed to create test data [{}]",
                    url, ex);
        }
    }

    public static void drop(String url) {
        try {
            // Appending ;drop=true asks Derby to remove the database; errors other than the
            // success state are logged, not thrown.
            DriverManager.getConnection(url + ";drop=true");
        } catch (SQLException ex) {
            // Derby成功删除数据库时以SQLState 08006报告
            if (!("08006".equals(ex.getSQLState()))) {
                LoggerFactory.getLogger(DerbyDbUnitHelper.class).error("failed to drop test data [{}]",
                        url, ex);
            }
        }
    }
}
