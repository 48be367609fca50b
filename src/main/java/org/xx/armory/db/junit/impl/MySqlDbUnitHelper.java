/*
 * MySQL variant that quotes identifiers with backticks and adds resetAutoKey, which issues ALTER
 * TABLE ... AUTO_INCREMENT through the inherited ddl method.
 */
package org.xx.armory.db.junit.impl;

import javax.sql.DataSource;

import org.xx.armory.db.junit.DbUnitHelper;

/**
 * 针对MySQL数据库的相关扩展实现。
 *
 * @see org.xx.armory.db.junit.DbUnitHelper
 */
public class MySqlDbUnitHelper extends AbstractDbUnitHelper implements DbUnitHelper {
    public MySqlDbUnitHelper(DataSource dataSource) {
        super(dataSource);
    }

    public MySqlDbUnitHelper(String url, String user, String password) {
        super(url, user, password);
    }

    @Override
    protected String wrap(String identity) {
        // Backticks are MySQL's identifier quotes, so reserved words can be used as table names.
        return "`" + identity + "`";
    }

    public void resetAutoKey(String tableName) {
        resetAutoKey(tableName, 1L);
    }

    public void resetAutoKey(String tableName, long value) {
        // For table orders and value 1 this runs ALTER TABLE `orders` AUTO_INCREMENT = 1; the
        // one-argument overload passes 1.
        ddl("ALTER TABLE " + wrap(tableName) + " AUTO_INCREMENT = " + value);
    }
}
