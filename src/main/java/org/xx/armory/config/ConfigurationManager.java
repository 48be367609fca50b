package org.xx.armory.config;

import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;

/**
 * Configuration manager to store the {@link ConfigurationProvider} instance.
 */
@NotThreadSafe
public final class ConfigurationManager {

  /**
   * volatile makes a provider registered on one thread visible to readers on other threads.
   */
  private static volatile ConfigurationProvider instance;

  private ConfigurationManager() {
    // Throwing here also blocks instantiation through reflection.
    throw new UnsupportedOperationException();
  }

  /**
   * Registers a {@link ConfigurationProvider} instance.
   * 
   * <p>
   * This method is not thread-safe. All register operations <b>must</b> occur on a single thread as long as the
   * {@code instance} is not null.
   * </p>
   * 
   * @param provider The ConfigurationProvider instance
   * @throws IllegalArgumentException If {@code provider} is null
   * @see #getConfiguration()
   */
  public static void register(final ConfigurationProvider provider) {

    Validators.notNull(provider, "provider");
    // A later registration replaces the earlier provider; configurations already handed out are
    // unaffected.
    instance = provider;
  }

  /**
   * Gets the {@link Configuration} object.
   * <p>
   * It's fine to call this method on multiple threads. Also, multiple calls will return the same object.<br>
   * Application could cache the returning object in performance-critical areas.
   * </p>
   * 
   * @return The Configuration object
   * @throws NullPointerException if {@link ConfigurationProvider} has not been previously registered
   * @see #register(ConfigurationProvider)
   */
  public static Configuration getConfiguration() {

    if (instance == null) {
      throw new NullPointerException("configurationProvider has not been registered");
    }
    // Each call goes to the provider; returning the same object relies on the provider caching it,
    // as AbstractConfigurationProvider does.
    return instance.get();
  }
}
