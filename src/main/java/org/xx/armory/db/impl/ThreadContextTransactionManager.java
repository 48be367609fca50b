/*
 * Gives each thread its own SharableTransaction, created lazily by the ThreadLocal. current opens
 * it on first use with a new connection and the manager's properties. close ends the calling
 * thread's transaction and clears its slot; other threads' transactions stay open until those
 * threads call close themselves.
 */
package org.xx.armory.db.impl;

import org.xx.armory.commons.SysUtils;
import org.xx.armory.db.DbException;
import org.xx.armory.db.Transaction;
import org.xx.armory.db.TransactionManager;

/**
 * 支持线程上下文的事务管理器。
 * <p>
 * 该事务管理器提供的事务是线程局部的，即所有线程都有自已的独立事务。
 * </p>
 * <p>
 * 在该事务管理器中创建的事务将持续到调用{@link #close()}方法时才结束。
 * </p>
 * 
 */
public final class ThreadContextTransactionManager extends
        AbstractTransactionManager implements TransactionManager, AutoCloseable {

    /** 线程绑定的Transaction变量。 */
    private final ThreadLocal<SharableTransaction> transactionRef = ThreadLocal
            .withInitial(SharableTransaction::new);

    @Override
    public Transaction current() throws DbException {
        final SharableTransaction transaction = transactionRef.get();

        // When SysUtils.isActive reports the thread's transaction as not active, the transaction
        // gets a connection and properties and is then initialized. Any failure surfaces as
        // IllegalStateException, not DbException.
        if (!SysUtils.isActive(transaction)) { // 该线程尚无活动的事务
            try {
                transaction.setConnection(openConnection());
                transaction.setProperties(getProperties());
                transaction.initialize();
            } catch (final Exception ex) {
                throw new IllegalStateException(
                        "cannot create thread context transaction",
                        ex);
            }
        }

        return transaction;
    }

    @Override
    public void close() throws Exception {
        final SharableTransaction transaction = transactionRef.get();
        // The slot is cleared before closing, so even if close fails, the next current call on
        // this thread starts from a new transaction.
        transactionRef.remove();

        if (SysUtils.isActive(transaction)) {
            transaction.close();
        }
    }
}
