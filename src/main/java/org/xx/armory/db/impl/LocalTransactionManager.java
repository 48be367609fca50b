/*
 * Transaction manager that keeps at most one live MonopolyTransaction, which current() creates on
 * demand with a fresh connection and the manager's properties. A properties change closes that
 * transaction if nobody is enrolled, so the next current() builds one with the new settings. If
 * users are still enrolled, the change throws IllegalStateException instead. close() closes the
 * live transaction, if there is one.
 */
package org.xx.armory.db.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.SysUtils;
import org.xx.armory.db.DbException;
import org.xx.armory.db.Transaction;
import org.xx.armory.db.TransactionManager;
import org.xx.armory.db.TransactionProperties;

public final class LocalTransactionManager extends AbstractTransactionManager
    implements TransactionManager, AutoCloseable {

  private final Logger logger = LoggerFactory.getLogger(LocalTransactionManager.class);

  private final Object transactionLock;

  private volatile MonopolyTransaction transaction;

  public LocalTransactionManager() {
    transactionLock = new Object();
    transaction = null;
  }

  @Override
  protected void transactionPropertiesChanged(TransactionProperties oldProperties, TransactionProperties newProperties) {
    if (SysUtils.isActive(transaction)) {
      if (transaction.getUsers().isEmpty()) {
        try {
          logger.info("active transaction should be closed since properties changed");
          transaction.close();
        }
        catch (Exception ex) {
          logger.warn("cannot close transaction", ex);
        }
      } else {
        throw new IllegalStateException("transaction is alive and has users");
      }
    }
  }

  @Override
  public Transaction current() throws DbException {
    MonopolyTransaction transaction = this.transaction;
    // Double-checked creation under transactionLock replaces a missing or closed transaction. The
    // field is set only after initialize succeeds, so a failure stores no half-built transaction
    // and closes that transaction's connection.
    if (!SysUtils.isActive(transaction)) {
      synchronized (this.transactionLock) {
        transaction = this.transaction;
        if (!SysUtils.isActive(transaction)) {
          try {
            transaction = new MonopolyTransaction();
            transaction.setConnection(this.openConnection());
            transaction.setProperties(getProperties());
            transaction.initialize();

            this.transaction = transaction;
          }
          catch (Exception ex) {
            SysUtils.closeQuietly(transaction.getConnection());
            throw new IllegalStateException("cannot create local transaction", ex);
          }
        }
      }
    }
    return this.transaction;
  }

  @Override
  public void close() throws Exception {
    Transaction transaction = this.transaction;
    if (SysUtils.isActive(transaction)) {
      synchronized (this.transactionLock) {
        transaction = this.transaction;
        if (SysUtils.isActive(transaction)) {
          transaction.close();
        }
      }
    }
  }
}
