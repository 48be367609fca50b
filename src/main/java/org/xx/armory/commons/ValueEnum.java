package org.xx.armory.commons;

/**
 * Value enumeration interface.
 */
public interface ValueEnum {

  /**
   * Gets the integer value of the enumeration.
   *
   * @return Integer value of the enumeration
   */
  int value();

  /**
   * Gets the long value of the enumeration.
   *
   * @return Long value of the enumeration
   */
  long longValue();

}
