package org.xx.armory.config;

/**
 * Provider for {@link Configuration}.
 * <p>
 * This interface enables the late-binding of configuration metadata, and decouples the configuration metadata from
 * consumers.
 * </p>
 */
@FunctionalInterface
public interface ConfigurationProvider {

  /**
   * Provides the non-null {@link Configuration} instance.
   *
   * @return The non-null Configuration instance
   */
  Configuration get();
}
