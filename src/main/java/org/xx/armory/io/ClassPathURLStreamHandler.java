/*
 * Hands every URL it serves to a new ClassPathURLConnection, one per openConnection call.
 */
package org.xx.armory.io;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class ClassPathURLStreamHandler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(final URL url)
            throws IOException {
        return new ClassPathURLConnection(url);
    }

}
