/*
 * Loads a full XML configuration from the class path through XmlFileConfigurationProvider and
 * reads each section back. These are app settings with typed getters and defaults, security keys
 * and authentication, data sources and Redis, service decorators, and log4j2 appenders, loggers
 * and root. The same XML is then checked against the schema from ConfigurationRulesModule, which
 * must accept full.xml and reject unknown.xml with SAXException.
 */
package org.xx.armory.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.xml.sax.SAXException;
import org.xx.armory.config.app.AppSection;
import org.xx.armory.config.log4j2.AppenderSection;
import org.xx.armory.config.log4j2.ConsoleAppenderSection;
import org.xx.armory.config.log4j2.LoggerSection;
import org.xx.armory.config.log4j2.RedisAppenderSection;
import org.xx.armory.config.log4j2.RollingFileAppenderSection;

public class ConfigurationTest {
    /**
     * The resource name is resolved relative to this class's package. The validator throws
     * SAXException on a document the schema rejects.
     */
    private static void validate(String resource) throws Exception {
        try (InputStream stream = ConfigurationTest.class.getResourceAsStream(resource)) {
            new ConfigurationRulesModule().loadSchema().newValidator().validate(new StreamSource(stream));
        }
    }

    @Test
    public void loadsEverySectionFromXml() throws Exception {
        ConfigurationManager.register(new XmlFileConfigurationProvider("classpath://org/xx/armory/config/full.xml"));
        final Configuration configuration = ConfigurationManager.getConfiguration();

        final AppSection app = configuration.getApp();
        assertEquals("Armory", app.getString("site.title"));
        // The default applies only to an absent key: site.pageSize gives 20 despite the default 0,
        // and site.missing gives its default 7.
        assertEquals(20, app.getInteger("site.pageSize", 0));
        assertEquals(7, app.getInteger("site.missing", 7));
        // The stored text must parse to the same moment DateUtils gives for that pattern.
        assertEquals(DateUtils.parseDate("2020-03-04 05:06:07", "yyyy-MM-dd HH:mm:ss"), app.getDate("site.opened", null));
        assertArrayEquals(new byte[]{1, 2, 3}, app.getBytes("site.logo", null));
        // The category "old" is absent, yet a string lookup inside it gives "" instead of null.
        assertNull(app.getCategory("old"));
        assertEquals("", app.getString("old.title"));

        // The key named "des" must come back as the eight bytes 1 to 8.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, configuration.getSecurity().getKey("des").getValue());
        assertEquals("salt", configuration.getSecurity().getAuthentication().getHashSalt());
        assertEquals("secret", configuration.getSecurity().getAuthentication().getDefaultPassword());

        final NamedPropertiesSection main = configuration.getData().getDataSource("main");
        assertEquals("org.xx.armory.db.impl.SimpleDataSource", main.getClassName());
        assertEquals("jdbc:derby:memory:config;create=true", main.properties().getProperty("url"));
        // An unknown data source name gives null here, unlike DataSourceStorage, which throws.
        assertNull(configuration.getData().getDataSource("spare"));
        assertEquals("redis://127.0.0.1:6379", configuration.getData().getRedis("cache").getUri());
        assertEquals(2000, configuration.getData().getRedis("cache").getTimeout());

        final List<NamedPropertiesSection> decorators = configuration.getService().getDecorators();
        assertEquals(1, decorators.size());
        assertEquals("org.example.Timing", decorators.get(0).getClassName());
        assertEquals("100", decorators.get(0).getProperty("threshold"));

        // The appenders come back in document order: console, rolling file, then Redis. Each cast
        // depends on that order and on each appender being parsed to its own subclass.
        final Iterator<AppenderSection> appenders = configuration.getLog4j2().getAppenders().iterator();
        final ConsoleAppenderSection console = (ConsoleAppenderSection) appenders.next();
        assertEquals("console", console.getName());
        assertEquals("WARN", console.getLevel());
        assertEquals("SYSTEM_ERR", console.getTarget());
        final RollingFileAppenderSection file = (RollingFileAppenderSection) appenders.next();
        assertEquals("logs/app.log", file.getFileName());
        assertEquals("logs/app-%d{yyyy-MM-dd}-%i.log", file.getFilePattern());
        assertEquals("AUDIT", file.getMarker());
        assertEquals("%m%n", file.getLayout());
        final RedisAppenderSection redis = (RedisAppenderSection) appenders.next();
        assertEquals("cache", redis.getDataSourceName());
        assertEquals("logs", redis.getKey());
        // The Redis appender is configured as disabled.
        assertFalse(redis.isEnabled());
        // Only the first logger is checked.
        final LoggerSection logger = configuration.getLog4j2().getLoggers().iterator().next();
        assertEquals("org.xx", logger.getName());
        assertEquals("DEBUG", logger.getLevel());
        // The appender list of a logger comes back as plain text, not as resolved sections.
        assertEquals("file", logger.getAppenders());
        assertEquals("INFO", configuration.getLog4j2().getRoot().getLevel());
        assertEquals("console", configuration.getLog4j2().getRoot().getAppenders());

        // The same file that loaded above must also pass schema validation.
        validate("full.xml");
    }

    @Test(expected = SAXException.class)
    public void schemaRejectsUnknownElement() throws Exception {
        validate("unknown.xml");
    }
}
