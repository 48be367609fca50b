/*
 * Builds MySQL sessions bound to the transaction manager's current transaction. fork creates a
 * fresh factory and passes it to forkTo, which checks it and defers to the base class. Instances
 * are marked not thread safe.
 */
package org.xx.armory.db.impl;

import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.DbException;
import org.xx.armory.db.Session;
import org.xx.armory.db.SessionFactory;

/**
 * {@link SessionFactory}的MySQL实现。
 * 
 */
@NotThreadSafe
class MySqlSessionFactory extends AbstractSessionFactory {

    /**
     * 创建新的实例。
     */
    public MySqlSessionFactory() {
        super();
    }

    @Override
    public Session newSession() {
        final MySqlSession session = new MySqlSession(getTransactionManager()
                .current());
        try {
            // The session is returned only after initialize succeeds. Any exception, checked or
            // unchecked, is wrapped in a DbException, so callers never get a session that failed
            // initialization.
            session.initialize();
            return session;
        } catch (final Exception ex) {
            throw new DbException("cannot initialize session", ex);
        }
    }

    @Override
    public SessionFactory fork() {
        MySqlSessionFactory result = new MySqlSessionFactory();
        // The new factory is passed as the target of forkTo, so the base class's forkTo runs
        // against it before it is returned.
        forkTo(result);
        return result;
    }

    @Override
    protected void forkTo(SessionFactory other) {
        Validators.notNull(other, "other");
        super.forkTo(other);
    }

}
