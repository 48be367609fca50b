package org.xx.armory.config;

/**
 * Properties section with a name, an enable state, and the class or factory that builds an object from the
 * properties.
 */
public class NamedPropertiesSection extends PropertiesSection implements NamedSection {

  private String name = "";
  private boolean enabled = true;
  private String className = "";
  private String factoryName = "";

  @Override
  public final String getName() {
    return this.name;
  }

  @Override
  public final void setName(final String name) {
    this.name = name;
  }

  @Override
  public final boolean isEnabled() {
    return this.enabled;
  }

  @Override
  public final void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Gets the name of class to build.
   *
   * @return The class name
   */
  public final String getClassName() {
    return this.className;
  }

  /**
   * Sets the name of class to build.
   *
   * @param className The class name
   */
  public final void setClassName(final String className) {
    this.className = className;
  }

  /**
   * Gets the factory method, such as {@code com.example.Factory.create}.
   *
   * @return The factory name
   */
  public final String getFactoryName() {
    return this.factoryName;
  }

  /**
   * Sets the factory method, such as {@code com.example.Factory.create}.
   *
   * @param factoryName The factory name
   */
  public final void setFactoryName(final String factoryName) {
    this.factoryName = factoryName;
  }

}
