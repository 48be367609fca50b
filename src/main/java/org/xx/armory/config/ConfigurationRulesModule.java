/*
 * Maps the configuration XML onto the Configuration object tree for Commons Digester and supplies
 * the XSD used to validate it. configure first registers the Base64 and Level converters, then
 * binds each element path to a section class. The object for that element is created, its
 * attributes are copied by setProperties where bound, and it is handed to its parent through the
 * named adder or setter. Nested prop elements become setProperty(name, value) calls on the
 * enclosing section.
 */
package org.xx.armory.config;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.digester3.binder.AbstractRulesModule;
import org.apache.commons.digester3.binder.LinkedRuleBuilder;
import org.apache.commons.digester3.binder.RulesModule;
import org.apache.logging.log4j.Level;
import org.xml.sax.SAXException;
import org.xx.armory.config.app.AppSection;
import org.xx.armory.config.app.CategorySection;
import org.xx.armory.config.data.DataSection;
import org.xx.armory.config.data.RedisSection;
import org.xx.armory.config.log4j2.ConsoleAppenderSection;
import org.xx.armory.config.log4j2.LevelConverter;
import org.xx.armory.config.log4j2.Log4j2Section;
import org.xx.armory.config.log4j2.LoggerSection;
import org.xx.armory.config.log4j2.RedisAppenderSection;
import org.xx.armory.config.log4j2.RollingFileAppenderSection;
import org.xx.armory.config.log4j2.RootLoggerSection;
import org.xx.armory.config.security.AuthenticationSection;
import org.xx.armory.config.security.KeySection;
import org.xx.armory.config.security.SecuritySection;
import org.xx.armory.config.service.ServiceSection;

/**
 * Digester rule module for {@link Configuration}.
 */
public final class ConfigurationRulesModule extends AbstractRulesModule implements RulesModule {

  /**
   * The leading slash makes the lookup start at the classpath root rather than this class's
   * package.
   */
  private static final String XSD_FILE_NAME = "/armory.xsd";

  /**
   * Turns a prop element into setProperty(name, value) on the object at the top of the Digester
   * stack, taking both arguments from the element's name and value attributes.
   */
  private static void setNestedProperties(final LinkedRuleBuilder builder) {

    builder.callMethod("setProperty").withParamTypes(String.class, String.class).then().callParam().fromAttribute("name")
        .ofIndex(0).then().callParam().fromAttribute("value").ofIndex(1);
  }

  /**
   * Loads schema for configuration.
   *
   * @return The schema object for configuration xml file.
   * @throws IOException If cannot load schema XML file
   * @throws SAXException If cannot parse schema XML file
   */
  public Schema loadSchema() throws IOException, SAXException {
    // try-with-resources closes the XSD stream once newSchema has read it.
    try (InputStream xsd = ConfigurationRulesModule.class.getResourceAsStream(XSD_FILE_NAME);) {
      SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      return schemaFactory.newSchema(new StreamSource(xsd));
    }
  }

  @Override
  protected void configure() {

    // ConvertUtils registration is static and global, so these converters serve every BeanUtils
    // conversion in the process after configure runs; setProperties relies on them for byte[] and
    // Level attributes.
    ConvertUtils.register(new Base64Converter(), byte[].class);
    ConvertUtils.register(new LevelConverter(), Level.class);

    // The root Configuration stays at the bottom of the Digester stack, so it is what parse
    // returns; its constructor already fills each section with defaults, which the later setNext
    // calls replace.
    rulesBinder().forPattern("configuration").createObject().ofType(Configuration.class);

    // app
    rulesBinder().forPattern("configuration/app").createObject().ofType(AppSection.class).then().setNext("setApp");
    // Category attributes are copied, but the app element has no setProperties rule, so attributes
    // on app itself are not applied.
    rulesBinder().forPattern("configuration/app/category").createObject().ofType(CategorySection.class).then()
        .setProperties().then().setNext("addCategory");
    rulesBinder().forPattern("configuration/app/category/prop").callMethod("setProperty")
        .withParamTypes(String.class, String.class).then().callParam().ofIndex(0).fromAttribute("name").then()
        .callParam().ofIndex(1).fromAttribute("value");

    // security
    rulesBinder().forPattern("configuration/security").createObject().ofType(SecuritySection.class).then()
        .setProperties().then().setNext("setSecurity");
    // keys has no rule of its own, so each key is passed straight to the SecuritySection created
    // for the security element.
    rulesBinder().forPattern("configuration/security/keys/key").createObject().ofType(KeySection.class).then()
        .setProperties().then().setNext("addKey");
    rulesBinder().forPattern("configuration/security/authentication").createObject()
        .ofType(AuthenticationSection.class).then().setProperties().then().setNext("setAuthentication");

    // data
    rulesBinder().forPattern("configuration/data").createObject().ofType(DataSection.class).then().setProperties()
        .then().setNext("setData");
    // Data sources and service decorators share NamedPropertiesSection and differ only in which
    // parent method receives them.
    rulesBinder().forPattern("configuration/data/dataSource").createObject().ofType(NamedPropertiesSection.class)
        .then().setProperties().then().setNext("addDataSource");
    // prop rules fire while the dataSource object is on top of the stack, so its properties land
    // on that data source.
    setNestedProperties(rulesBinder().forPattern("configuration/data/dataSource/prop"));
    rulesBinder().forPattern("configuration/data/redis").createObject().ofType(RedisSection.class).then()
        .setProperties().then().setNext("addRedis");

    // service
    rulesBinder().forPattern("configuration/service").createObject().ofType(ServiceSection.class).then()
        .setProperties().then().setNext("setService");
    rulesBinder().forPattern("configuration/service/decorator").createObject().ofType(NamedPropertiesSection.class)
        .then().setProperties().then().setNext("addDecorator");
    setNestedProperties(rulesBinder().forPattern("configuration/service/decorator/prop"));

    // log
    rulesBinder().forPattern("configuration/log4j2").createObject().ofType(Log4j2Section.class).then()
        .setNext("setLog4j2");
    // All three appender kinds go to the same addAppender, each with its own section class chosen
    // by element name.
    rulesBinder().forPattern("configuration/log4j2/appenders/consoleAppender").createObject()
        .ofType(ConsoleAppenderSection.class).then().setProperties().then().setNext("addAppender");
    rulesBinder().forPattern("configuration/log4j2/appenders/rollingFileAppender").createObject()
        .ofType(RollingFileAppenderSection.class).then().setProperties().then().setNext("addAppender");
    rulesBinder().forPattern("configuration/log4j2/appenders/redisAppender").createObject()
        .ofType(RedisAppenderSection.class).then().setProperties().then().setNext("addAppender");
    rulesBinder().forPattern("configuration/log4j2/loggers/logger").createObject().ofType(LoggerSection.class).then()
        .setProperties().then().setNext("addLogger");
    // The root logger goes to setRoot and named loggers go to addLogger, both with attributes
    // copied by setProperties.
    rulesBinder().forPattern("configuration/log4j2/loggers/root").createObject().ofType(RootLoggerSection.class).then()
        .setProperties().then().setNext("setRoot");
  }

}
