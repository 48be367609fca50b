/*
 * Base session factory that holds a data source and a transaction manager across the
 * AbstractLifeCycle initialize and dispose steps. By default it creates its own
 * LocalTransactionManager, gives it the data source on initialize and closes it on dispose. A
 * manager supplied through setTransactionManager is marked external and is neither configured nor
 * closed here. Both setters are allowed only before initialization.
 */
package org.xx.armory.db.impl;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.AbstractLifeCycle;
import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.SessionFactory;
import org.xx.armory.db.TransactionManager;

@NotThreadSafe
public abstract class AbstractSessionFactory extends AbstractLifeCycle implements SessionFactory {
  private final Logger logger = LoggerFactory.getLogger(SessionFactory.class);

  private DataSource dataSource;
  private TransactionManager transactionManager;
  /**
   * Becomes true once a different manager is injected. Setting the same instance again leaves
   * ownership unchanged.
   */
  private boolean externalTransactionManager;

  public AbstractSessionFactory() {
    this.transactionManager = new LocalTransactionManager();
    this.externalTransactionManager = false;
  }

  @Override
  public DataSource getDataSource() {
    return dataSource;
  }

  @Override
  public void setDataSource(DataSource dataSource) {
    assertNotInitialized();
    Validators.notNull(dataSource, "dataSource");
    this.dataSource = dataSource;
  }

  @Override
  public final TransactionManager getTransactionManager() {
    return transactionManager;
  }

  @Override
  public final void setTransactionManager(TransactionManager transactionManager) {
    assertNotInitialized();
    Validators.notNull(transactionManager, "transactionManager");
    if (this.transactionManager != transactionManager) {
      this.transactionManager = transactionManager;
      this.externalTransactionManager = true;
    }
  }

  @Override
  public void initialize() throws Exception {
    super.initialize();
    if (!this.externalTransactionManager) {
      // The data source is handed over at initialize rather than in setDataSource, so the two
      // setters can be called in either order beforehand.
      this.transactionManager.setDataSource(dataSource);
    }
  }

  @Override
  public void dispose() throws Exception {
    super.dispose();
    if (!this.externalTransactionManager && this.transactionManager instanceof AutoCloseable) {
      ((AutoCloseable)this.transactionManager).close();
    }
  }

  protected void forkTo(SessionFactory other) {
    // Forking copies only the data source, and the new factory keeps its own default transaction
    // manager.
    other.setDataSource(dataSource);
  }
}
