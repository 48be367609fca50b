/*
 * Base JDBC transaction bound to one connection reference and one set of properties, both of which
 * must be set before initialize. Initialize turns off auto-commit and picks serializable or
 * read-committed isolation. Users enroll to get the connection and revoke when done, and under
 * auto-commit properties a revoke that removes a user triggers a commit. The dirty flag, raised by
 * setDirty, decides whether commit and rollback touch the connection at all, and dispose rolls
 * back pending work and closes the connection.
 */
package org.xx.armory.db.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.AbstractLifeCycle;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.ConnectionRef;
import org.xx.armory.db.DbException;
import org.xx.armory.db.Transaction;
import org.xx.armory.db.TransactionProperties;

abstract class AbstractTransaction extends AbstractLifeCycle implements Transaction {
  private final Logger logger = LoggerFactory.getLogger(AbstractTransaction.class);

  private final Set<Object> users;
  private ConnectionRef connection;
  private TransactionProperties properties;
  /**
   * Marks uncommitted work. It is reset at initialize and cleared after each commit, rollback or
   * dispose.
   */
  private boolean dirty;

  protected AbstractTransaction() {
    this.users = new HashSet<>();
    this.connection = null;
    this.properties = null;
    this.dirty = false;
  }

  @Override
  public void initialize() throws Exception {
    super.initialize();
    logger.trace("{} initialized with {}", this, this.properties);
    // Both connection and properties are dereferenced here, so setConnection and setProperties
    // must be called before initialize.
    this.connection.execute(connection -> {
      connection.setAutoCommit(false);
      connection.setTransactionIsolation(
          properties.isSerializable() ? Connection.TRANSACTION_SERIALIZABLE : Connection.TRANSACTION_READ_COMMITTED
      );
      dirty = false;
      logger.trace("begin transaction, connection = {}", connection);
      return null;
    });
  }

  @Override
  public void dispose() throws Exception {
    super.dispose();
    this.connection.execute(connection -> {
      try {
        if (isDirty()) {
          logger.trace("rollback un-committed data before closing transaction {}", this.connection);
        }
        // Rolls back whether or not the transaction is dirty, so uncommitted work never survives
        // closing. The finally block closes the connection even if the rollback throws.
        connection.rollback();
        dirty = false;
      }
      finally {
        connection.close();
        logger.trace("close transaction {}", connection);
      }
      return null;
    });
  }

  private boolean isDirty() {
    return dirty;
  }

  protected final ConnectionRef getConnection() {
    return connection;
  }

  public final void setConnection(ConnectionRef connection) {
    assertNotInitialized();
    this.connection = Validators.notNull(connection, "connection");
  }

  @Override
  public final ConnectionRef enroll(Object user) {
    Validators.notNull(user, "user");
    // The user set is guarded by its own monitor, and doEnroll decides whether another user is
    // accepted. The connection is returned even when the user was already enrolled.
    synchronized ( users ) {
      if (doEnroll(users, user)) {
        this.logger.trace(toString() + " enroll " + user);
      }
    }
    return getConnection();
  }

  @Override
  public final void revoke(Object user) {
    Validators.notNull(user, "user");
    synchronized (this.users) {
      if (doRevoke(this.users, user)) {
        this.logger.trace(toString() + " revoke " + user);
        // A commit happens only when the user was actually removed, so revoking an unknown user
        // never commits.
        if (getProperties().isAutoCommit()) {
          this.logger.trace(toString() + " should commit automatically");
          commit();
        }
      } // end of if
    } // end of synchronized
  }

  @Override
  public final Set<Object> getUsers() {
    synchronized (this.users) {
      // The returned view is unmodifiable but live, so it reflects later enrolls and revokes.
      return Collections.unmodifiableSet(this.users);
    }
  }

  @Override
  public final void setDirty() {
    this.dirty = true;
  }

  @Override
  public void commit() {
    assertInitialized();
    // 当事务未被使用时，commit不需要做任何动作
    if (isDirty()) {
      try {
        this.connection.execute(connection -> {
          // Under read-only properties, a commit discards the pending work instead of saving it.
          if (properties.isReadOnly()) {
            connection.rollback();
            dirty = false;
            logger.trace("rollback readonly transaction, connection = {}", connection);
          } else {
            connection.commit();
            dirty = false;
            logger.trace("commit transaction, connection = {}", connection);
          }
          return null;
        });
      }
      catch (SQLException ex) {
        // The SQLException is rethrown unchecked as a DbException.
        throw new DbException(ex);
      }
    } else {
      logger.trace("transaction is not dirty, skip committing");
    }
  }

  @Override
  public void rollback() {
    assertInitialized();
    // 当事务未被使用时，rollback不需要做任何动作
    if (isDirty()) {
      try {
        this.connection.execute(connection -> {
          connection.rollback();
          dirty = false;
          logger.trace("rollback transaction {}", connection);
          return null;
        });
      }
      catch (SQLException ex) {
        throw new DbException(ex);
      }
    }
  }

  /**
   * Hooks that let subclasses restrict membership. A return of true means the set changed, which
   * is then logged.
   */
  protected boolean doEnroll(Set<Object> users, Object user) {
    return users.add(user);
  }

  protected boolean doRevoke(Set<Object> users, Object user) {
    return users.remove(user);
  }

  protected final TransactionProperties getProperties() {
    return properties;
  }

  public final void setProperties(TransactionProperties properties) {
    assertNotInitialized();
    this.properties = Validators.notNull(properties, "properties");
  }

  @Override
  public final String toString() {
    return super.toString() + "{users=[" + StringUtils.join(this.users, ",") + "]}";
  }
}
