/*
 * Session factory that opens Derby sessions on the transaction manager's current transaction, and
 * forks into a new factory that shares the data source.
 */
package org.xx.armory.db.impl;

import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.DbException;
import org.xx.armory.db.Session;
import org.xx.armory.db.SessionFactory;

@NotThreadSafe
class DerbySessionFactory extends AbstractSessionFactory {
  public DerbySessionFactory() {
  }

  @Override
  public Session newSession() {
    final DerbySession session = new DerbySession(getTransactionManager().current());
    try {
      // A failed initialization is wrapped in a DbException, so callers get either a ready session
      // or an unchecked error.
      session.initialize();

      return session;
    }
    catch (Exception ex) {
      throw new DbException("cannot initialize session", ex);
    }
  }

  @Override
  public SessionFactory fork() {
    DerbySessionFactory other = new DerbySessionFactory();
    forkTo(other);
    return other;
  }

  @Override
  protected void forkTo(SessionFactory other) {
    Validators.notNull(other, "other");
    super.forkTo(other);
  }
}
