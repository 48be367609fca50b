package org.xx.armory.config;

/**
 * Base class for {@link ConfigurationProvider} implementations.
 */
abstract class AbstractConfigurationProvider implements ConfigurationProvider {

  private final Object configurationLock = new Object();

  private volatile Configuration configuration;

  @Override
  public Configuration get() {

    // Double-checked locking: the volatile field is read once outside the lock, and again inside
    // it so only one thread calls load().
    Configuration configuration = this.configuration;
    if (configuration == null) {
      synchronized (this.configurationLock) {
        configuration = this.configuration;
        if (configuration == null) {
          configuration = load();
        }
        // If load() returns null, nothing is cached and the next call loads again.
        this.configuration = configuration;
      }
    }
    return this.configuration;
  }

  /**
   * Loads or lazy-creates the {@link Configuration} object.
   *
   * @return The non-null, configuration object
   */
  protected abstract Configuration load();

}
