/*
 * Base transaction manager that keeps a data source and a shared TransactionProperties value, and
 * hands out lazily opened connection references through openConnection. Replacing the properties
 * with a value that is not equal calls transactionPropertiesChanged under the properties lock.
 * Subclasses override that hook to react, and the default does nothing. Each ConnectionWrapper
 * gets a connection from the data source on first use, or again after it was closed, and close
 * releases it.
 */
package org.xx.armory.db.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import javax.sql.DataSource;

import org.xx.armory.commons.Validators;
import org.xx.armory.db.ConnectionRef;
import org.xx.armory.db.SqlAction;
import org.xx.armory.db.TransactionManager;
import org.xx.armory.db.TransactionProperties;

/**
 * This class holds an instance of {@code DataSource} which could open an instance of {@code ConnectionRef} used by
 * current transaction, and has the ability to remember the global transaction properties.
 */
public abstract class AbstractTransactionManager implements TransactionManager {
  private final Object propertiesLock;
  private TransactionProperties properties;

  private DataSource dataSource;

  protected AbstractTransactionManager() {
    propertiesLock = new Object();
    synchronized (this.propertiesLock) {
      this.properties = new TransactionProperties();
    }
  }

  protected final ConnectionRef openConnection() {
    // Each call creates a new wrapper with no open connection. The data source must already be
    // set, because the wrapper constructor rejects null.
    return new ConnectionWrapper(this.dataSource);
  }

  @Override
  public final DataSource getDataSource() {
    return this.dataSource;
  }

  @Override
  public final void setDataSource(DataSource dataSource) {
    this.dataSource = Validators.notNull(dataSource, "dataSource");
  }

  public final TransactionProperties getProperties() {
    synchronized (this.propertiesLock) {
      return this.properties;
    }
  }

  @Override
  public final void setProperties(TransactionProperties properties) {
    Validators.notNull(properties, "properties");
    synchronized (this.propertiesLock) {
      // Equal properties are ignored, so the hook only sees real changes. If the hook throws, the
      // new value has already been stored.
      if (!Objects.equals(this.properties, properties)) {
        final TransactionProperties oldProperties = this.properties;
        this.properties = properties;
        transactionPropertiesChanged(oldProperties, properties);
      }
    }
  }

  protected void transactionPropertiesChanged(TransactionProperties oldProperties, TransactionProperties newProperties) {
  }

  private static final class ConnectionWrapper implements ConnectionRef {
    private final Object connectionLock;
    private final DataSource dataSource;
    /**
     * Volatile so that the unlocked first check in execute and close sees writes made under
     * connectionLock.
     */
    private volatile Connection connection;

    ConnectionWrapper(DataSource dataSource) {
      this.dataSource = Validators.notNull(dataSource, "dataSource");
      connectionLock = new Object();
      connection = null;
    }

    private static boolean isAlive(Connection connection) throws SQLException {
      return connection != null && !connection.isClosed();
    }

    @Override
    public final <R> R execute(SqlAction<R> action) throws SQLException {

      Connection connection = this.connection;
      // Double-checked locking: the lock is taken only when no live connection is seen, and the
      // repeated check inside it keeps concurrent callers from opening two connections.
      if (!isAlive(connection)) {
        synchronized (this.connectionLock) {
          connection = this.connection;
          if (!isAlive(connection)) {
            connection = dataSource.getConnection();
            this.connection = connection;
          }
        }
      }
      // The action runs outside the lock, so several threads may use the same connection at the
      // same time.
      return action.call(connection);
    }

    @Override
    public final void close() throws SQLException {
      Connection connection = this.connection;
      if (connection != null) {
        synchronized (this.connectionLock) {
          connection = this.connection;
          if (connection != null) {
            connection.close();
            // The field is cleared after closing so that a later execute opens a fresh connection.
            this.connection = null;
          }
        }
      }
    }
  }

}
