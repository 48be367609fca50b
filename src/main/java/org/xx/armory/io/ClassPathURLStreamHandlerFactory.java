/*
 * Supplies the class path stream handler only for the classpath protocol.
 */
package org.xx.armory.io;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class ClassPathURLStreamHandlerFactory implements URLStreamHandlerFactory {
    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if ("classpath".equals(protocol)) {
            return new ClassPathURLStreamHandler();
        }
        // Returning null lets the JVM fall back to its built-in handler for other protocols.
        return null;
    }
}
