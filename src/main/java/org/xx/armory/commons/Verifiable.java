package org.xx.armory.commons;

/**
 * This interface denotes there is a simple {@code boolean isValid()} method in an object.
 * <p>
 * The {@code isValid()} method simply return a {@code boolean} state that denotes if the object is valid or not.
 * </p>
 */
public interface Verifiable {

  /**
   * Checks the valid status of this object.
   * 
   * @return {@code true} if the object is valid, {@code false} if invalid
   */
  boolean isValid();

}
