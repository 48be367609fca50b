/*
 * Checks that BuilderUtils.build creates an object either from a class name whose properties are
 * set by name, or from a static factory method given as a class-qualified name. It also checks
 * that DataSourceStorage builds a named data source from a configuration registered through
 * ConfigurationManager and gives working connections from in-memory Derby, and that an unknown
 * name throws.
 */
package org.xx.armory.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Test;
import org.xx.armory.commons.BuilderUtils;
import org.xx.armory.config.data.RedisSection;
import org.xx.armory.db.DataSourceStorage;
import org.xx.armory.db.impl.SimpleDataSource;

public class BuildFromConfigurationTest {
    private static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    // factory named as "org.xx.armory.config.BuildFromConfigurationTest.create"
    public static Object create(Properties properties) {
        return new StringBuilder(properties.getProperty("text"));
    }

    @Test
    public void buildsByClassNameOrFactory() {
        final Properties properties = new Properties();
        properties.setProperty("driverClassName", DERBY_DRIVER);
        properties.setProperty("url", "jdbc:derby:memory:built");
        // An empty factory name means the class is built by name and each property is applied as a
        // bean value.
        final SimpleDataSource built = (SimpleDataSource) BuilderUtils.build(SimpleDataSource.class.getName(), "", properties);
        assertEquals(DERBY_DRIVER, built.getDriverClassName());
        assertEquals("jdbc:derby:memory:built", built.getUrl());

        final Properties timeout = new Properties();
        timeout.setProperty("timeout", "500");
        // The string "500" must end up as the int timeout 500.
        assertEquals(500, ((RedisSection) BuilderUtils.build(RedisSection.class.getName(), "", timeout)).getTimeout());

        properties.setProperty("text", "made");
        // An empty class name with a factory name makes build call the static create method above.
        assertEquals("made", BuilderUtils.build("", BuildFromConfigurationTest.class.getName() + ".create", properties).toString());
    }

    @Test
    public void storageBuildsAndStartsNamedDataSource() throws Exception {
        final NamedPropertiesSection section = new NamedPropertiesSection();
        section.setName("db");
        section.setClassName(SimpleDataSource.class.getName());
        section.setProperty("driverClassName", DERBY_DRIVER);
        // create=true lets Derby make the in-memory database on the first connection.
        section.setProperty("url", "jdbc:derby:memory:storage;create=true");
        final Configuration configuration = new Configuration();
        configuration.getData().addDataSource(section);
        ConfigurationManager.register(new MockConfigurationProvider(configuration));

        // "VALUES 42" is a Derby query with one row holding 42, which proves the connection works.
        final DataSource dataSource = DataSourceStorage.getDataSource("db");
        try (Connection connection = dataSource.getConnection();
             ResultSet rs = connection.createStatement().executeQuery("VALUES 42")) {
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
        }
    }

    @Test(expected = IllegalStateException.class)
    public void unknownDataSourceThrows() {
        ConfigurationManager.register(new MockConfigurationProvider(new Configuration()));
        // The registered configuration has no data sources, so looking up "nowhere" is expected to
        // throw IllegalStateException.
        DataSourceStorage.getDataSource("nowhere");
    }
}
