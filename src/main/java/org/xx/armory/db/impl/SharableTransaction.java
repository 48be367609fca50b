package org.xx.armory.db.impl;

import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.db.Transaction;

/**
 * {@link Transaction}的基本实现，其实例可在多会话间共享。
 * 
 */
@NotThreadSafe
public class SharableTransaction extends AbstractTransaction implements
        Transaction {

}
