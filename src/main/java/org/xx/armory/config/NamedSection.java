package org.xx.armory.config;

/**
 * Abstract interface for named section that enable or disable a specified settings.
 */
public interface NamedSection {

  /**
   * Returns the name of this setting.
   *
   * @return The name.
   */
  String getName();

  /**
   * Sets the name of this setting.
   *
   * @param name The name
   */
  void setName(String name);

  /**
   * Denotes if this setting is enabled.
   *
   * @return {@code true} if enabled, {@code false} if disabled
   */
  boolean isEnabled();

  /**
   * Sets the enable state of this section.
   *
   * @param enabled {@code true} for enabled, {@code false} for disabled
   */
  void setEnabled(boolean enabled);

}
