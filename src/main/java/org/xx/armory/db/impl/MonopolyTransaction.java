package org.xx.armory.db.impl;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.db.Transaction;

/**
 * This transaction ensures that there is only one user for a single instance of this class.
 */
public class MonopolyTransaction extends AbstractTransaction implements Transaction {
  private final Logger logger = LoggerFactory.getLogger(MonopolyTransaction.class);

  @Override
  protected boolean doEnroll(Set<Object> users, Object user) {
    // Any second enroll throws, even for the same user again.
    if (users.size() > 0) {
      throw new IllegalStateException("user " + users.iterator().next() + " already exists");
    }
    return super.doEnroll(users, user);
  }

  @Override
  protected boolean doRevoke(Set<Object> users, Object user) {
    // Revoking the owner empties the set so that another user can enroll. Revoking anyone else
    // does nothing.
    if (users.contains(user)) {
      users.clear();
      return true;
    }
    return false;
  }
}
