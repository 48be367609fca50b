/*
 * Opens classpath: URLs through the custom stream handler and its factory. It checks that resource
 * paths resolve with or without a leading slash, that other protocols get no handler, and that a
 * missing resource fails when opened.
 */
package org.xx.armory.io;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ClassPathURLTest {
    @Test
    public void readsClassPathUrls() throws Exception {
        final URL url = new URL(null, "classpath:org/xx/armory/example/example.xml",
                new ClassPathURLStreamHandlerFactory().createURLStreamHandler("classpath"));
        try (InputStream stream = url.openStream()) {
            assertTrue(new String(stream.readAllBytes(), StandardCharsets.UTF_8).contains("<configuration>"));
        }
        try (InputStream stream = new URL(null, "classpath:/org/xx/armory/example/example.xml",
                new ClassPathURLStreamHandler()).openStream()) {
            assertTrue(stream.read() >= 0);
        }
        // A null handler from a URLStreamHandlerFactory leaves the protocol to the JDK's default
        // handling.
        assertNull(new ClassPathURLStreamHandlerFactory().createURLStreamHandler("http"));
    }

    @Test(expected = IOException.class)
    public void missingResourceThrows() throws Exception {
        // Building the URL succeeds; the IOException is expected only from openStream.
        new URL(null, "classpath:no/such/file.txt", new ClassPathURLStreamHandler()).openStream();
    }
}
