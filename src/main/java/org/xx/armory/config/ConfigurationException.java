/*
 * Signals a configuration error, passing only its message to the ArmoryGenericException base.
 */
package org.xx.armory.config;

import org.xx.armory.commons.ArmoryGenericException;

/**
 * Thrown when the configuration is wrong.
 */
public class ConfigurationException extends ArmoryGenericException {

  private static final long serialVersionUID = 1L;

  public ConfigurationException(final String message) {
    super(message);
  }

}
