/*
 * Database access error that can carry a message, an underlying cause, or both, each passed
 * unchanged to ArmoryGenericException.
 */
package org.xx.armory.db;

import org.xx.armory.commons.ArmoryGenericException;

/**
 * 访问数据库时出现的异常.
 */
public class DbException extends ArmoryGenericException {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
