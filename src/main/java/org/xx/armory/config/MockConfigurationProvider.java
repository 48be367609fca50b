package org.xx.armory.config;

import org.xx.armory.commons.Validators;

/**
 * {@link ConfigurationProvider} implementation that accepts the mocked {@link Configuration} object as an argument.
 */
public final class MockConfigurationProvider extends AbstractConfigurationProvider implements ConfigurationProvider {

  private final Configuration configuration;

  /**
   * Constructs a ConfigurationProvider that accepts a configuration.
   * 
   * @param configuration The mocked configuration (must be non-null)
   */
  public MockConfigurationProvider(Configuration configuration) {

    // The instance is kept as passed, so later changes to it are visible through the provider.
    this.configuration = Validators.notNull(configuration, "configuration");
  }

  @Override
  protected final Configuration load() {
    // get() caches this result, so every caller receives this same instance.
    return this.configuration;
  }

}
