package org.xx.armory.config;

import java.util.Properties;

import org.xx.armory.commons.NameObjectBag;

/**
 * Base section that contains name-object pairs called {@link Properties}.
 */
public class PropertiesSection extends NameObjectBag {

  /**
   * Sets a string property.
   *
   * @param name Property name
   * @param value Property value
   */
  public final void setProperty(final String name, final String value) {
    // The value is stored as a String, so properties() can convert it back with toString.
    super.putString(name, value);
  }

  /**
   * Gets a property.
   *
   * @param name Property name
   * @return Property value
   */
  public final String getProperty(final String name) {
    return super.getString(name);
  }

  /**
   * Copies values into {@link Properties} object.
   * 
   * @return The non-null Properties object
   */
  public final Properties properties() {

    // A fresh Properties object is built on each call, so later changes to this section do not
    // reach a copy already returned.
    Properties properties = new Properties();
    super.forEach(item -> properties.setProperty(item.getName(), item.getObject().toString()));
    return properties;
  }

}
