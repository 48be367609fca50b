/*
 * Configures Log4j 2 from an XML file through Log4j2Configurator and checks where five events end
 * up: two log files in a temporary directory, the captured standard output and a list in a Redis
 * server started for the test. The template resource is copied with its REDIS_URI and LOG_DIR
 * markers replaced. Stdout is swapped for a buffer before configuring and restored afterwards, and
 * the outputs are read only after LogManager.shutdown.
 */
package org.xx.armory.log4j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.Test;
import org.xx.armory.RedisServerProcess;
import org.xx.armory.config.XmlFileConfigurationProvider;

import redis.clients.jedis.Jedis;

public class Log4j2ConfiguratorTest {
    @Test
    public void routesEventsToConsoleFileAndRedis() throws Exception {
        final Path dir = Files.createTempDirectory("armory-log4j2");
        final PrintStream stdout = System.out;
        final ByteArrayOutputStream console = new ByteArrayOutputStream();
        try (RedisServerProcess server = new RedisServerProcess();
             InputStream template = getClass().getResourceAsStream("log4j2.xml")) {
            final Path xml = dir.resolve("armory.xml");
            // Both markers are replaced by plain text substitution before the provider reads the
            // file.
            Files.writeString(xml, new String(template.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("REDIS_URI", server.getUri()).replace("LOG_DIR", dir.toString()));

            // Output is redirected before configure so that a console appender created during
            // configuration writes into the buffer.
            System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
            try {
                Log4j2Configurator.newInstance(new XmlFileConfigurationProvider(xml.toString()).get()).configure();
                // The built configuration must not contain an appender named "off".
                assertFalse(((LoggerContext) LogManager.getContext(false)).getConfiguration().getAppenders().containsKey("off"));

                final Logger app = LogManager.getLogger("app");
                final Logger other = LogManager.getLogger("other");
                app.debug("debug one");
                app.info("info two");
                // The AUDIT marker is all that sets this event apart from the other app events in
                // the expectations below.
                app.warn(MarkerManager.getMarker("AUDIT"), "audit three");
                other.warn("other four");
                other.error("other five");
            } finally {
                // Shutdown stops the appenders so pending output reaches the files before they are
                // read; being in finally, it and the stdout restore run even when configuration
                // fails.
                LogManager.shutdown();
                System.setOut(stdout);
            }

            // app.log holds every app event, DEBUG included, while audit.log holds only the marked
            // one.
            assertEquals(List.of("DEBUG debug one", "INFO info two", "WARN audit three"), Files.readAllLines(dir.resolve("app.log")));
            assertEquals(List.of("audit three"), Files.readAllLines(dir.resolve("audit.log")));
            final String out = console.toString(StandardCharsets.UTF_8);
            // The console gets the audited warning and the error, but neither the INFO event nor
            // the WARN from logger "other".
            assertTrue(out, out.contains("[WARN] audit three") && out.contains("[ERROR] other five"));
            assertFalse(out, out.contains("info two") || out.contains("other four"));
            try (Jedis jedis = new Jedis(server.getUri())) {
                final List<String> events = jedis.lrange("logs", 0, -1);
                // Redis receives exactly two events, in order: the INFO event, whose text starts
                // as a JSON object, then the audited WARN.
                assertEquals(2, events.size());
                assertTrue(events.get(0), events.get(0).startsWith("{") && events.get(0).contains("\"info two\""));
                assertTrue(events.get(1), events.get(1).contains("\"audit three\"") && events.get(1).contains("\"WARN\""));
            }
        }
    }
}
