package org.xx.armory.config;

import org.xx.armory.commons.Validators;
import org.xx.armory.config.app.AppSection;
import org.xx.armory.config.data.DataSection;
import org.xx.armory.config.log4j2.Log4j2Section;
import org.xx.armory.config.security.SecuritySection;
import org.xx.armory.config.service.ServiceSection;

/**
 * System configuration.
 */
public final class Configuration {

  private AppSection app;

  private SecuritySection security;

  private DataSection data;

  private ServiceSection service;

  private Log4j2Section log4j2;

  /**
   * Constructs a configuration object.
   */
  public Configuration() {

    // Every section starts as an empty instance, so the getters return non-null even when the XML
    // omits a section.
    this.app = new AppSection();
    this.security = new SecuritySection();
    this.data = new DataSection();
    this.service = new ServiceSection();
    this.log4j2 = new Log4j2Section();
  }

  /**
   * Gets the section for application info.
   *
   * @return The application info section object.
   */
  public AppSection getApp() {
    return this.app;
  }

  /**
   * Sets the section for application info.
   *
   * @param app The application info section object
   */
  public void setApp(AppSection app) {
    // The setters reject null, so the non-null invariant set by the constructor holds. The
    // Digester rules call these setters when each section element ends.
    this.app = Validators.notNull(app, "app");
  }

  /**
   * Gets the section for data access.
   *
   * @return The data access section object.
   */
  public DataSection getData() {
    return this.data;
  }

  /**
   * Sets the section for data access.
   *
   * @param data The data access section object
   */
  public void setData(DataSection data) {
    this.data = Validators.notNull(data, "data");
  }

  /**
   * Gets the section for security settings.
   *
   * @return The security section object.
   */
  public SecuritySection getSecurity() {
    return this.security;
  }

  /**
   * Sets the section for security settings.
   *
   * @param security The security section object
   */
  public void setSecurity(SecuritySection security) {
    this.security = Validators.notNull(security, "security");
  }

  /**
   * Gets the section for Log4j 2 settings.
   *
   * @return The Log4j2 section object
   */
  public Log4j2Section getLog4j2() {
    return this.log4j2;
  }

  /**
   * Sets the section for Log4j2 settings.
   *
   * @param log4j2 The Log4j2 section object
   */
  public void setLog4j2(Log4j2Section log4j2) {
    this.log4j2 = Validators.notNull(log4j2, "log4j2");
  }

  /**
   * Gets the section for service settings.
   *
   * @return The service section object
   */
  public ServiceSection getService() {
    return this.service;
  }

  /**
   * Sets the section for service settings.
   *
   * @param service The service section object
   */
  public void setService(ServiceSection service) {
    this.service = Validators.notNull(service, "service");
  }

}
