/*
 * Base class for DAO implementations that holds a session factory and the id of the most recently
 * affected row. Subclasses record that id through setLastRowId, and callers read it back raw, as a
 * long or as a string. checkState rejects any use before setSessionFactory has been called, and
 * joinFieldNames builds a quoted, comma-separated column list.
 */
package org.xx.armory.db.impl;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.Dao;
import org.xx.armory.db.SessionFactory;

/**
 * This class could provide useful methods for DAO implementation.
 * <p>
 * NOTE: This class is <i>NOT</i> thread-safe.
 */
@NotThreadSafe("AbstractDao需要记录内部的状态，所以不是线程安全的")
public abstract class AbstractDao implements Dao {
  private SessionFactory sessionFactory;
  private Object lastRowId;

  protected AbstractDao() {
  }

  @Override
  public final SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  @Override
  public final void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = Validators.notNull(sessionFactory, "sessionFactory");
  }

  public final Object getLastRowId() {
    return lastRowId;
  }

  protected final void setLastRowId(Object lastRowId) {
    this.lastRowId = lastRowId;
  }

  /**
   * Numbers are converted with longValue and numeric strings are parsed. Anything else, including
   * null or text such as "a1", yields 0, so 0 cannot be told apart from a missing id.
   */
  public final long getLastRowLongId() {
    if (lastRowId instanceof Number) {
      return ((Number)lastRowId).longValue();
    }
    if (lastRowId instanceof String) {
      try {
        return Long.parseLong((String)lastRowId);
      }
      catch (NumberFormatException ex) {
        return 0;
      }
    }
    return 0;
  }

  public final String getLastRowStringId() {
    // Null becomes the empty string rather than the text "null".
    return lastRowId == null ? "" : String.valueOf(lastRowId);
  }

  /**
   * Checks whether this DAO instance is in a legal state.
   */
  protected final void checkState() {
    if (this.getSessionFactory() == null) {
      throw new IllegalStateException("this.sessionFactory is not set");
    }
  }

  protected final String joinFieldNames(String[] fieldNames) {
    Validators.notNull(fieldNames, "fieldNames");
    // Each name is trimmed and wrapped in double quotes, so {" id", "name "} gives "id","name". An
    // empty array gives an empty string, and a null element throws.
    return Arrays.stream(fieldNames).map(fieldName -> '"'+fieldName.trim()+'"').collect(Collectors.joining(","));
  }
}
