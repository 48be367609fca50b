/*
 * Opens a URL's path as a class path resource. connect resolves the path to a resource URL, and
 * getInputStream connects on first use and then opens that resource's stream.
 */
package org.xx.armory.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ClassPathURLConnection extends URLConnection {
    private URL resource = null;

    protected ClassPathURLConnection(final URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        String path = getURL().getPath();
        if (path == null || path.isEmpty()) {
            throw new IOException("path cannot be null or empty");
        }
        // A relative path is made absolute, e.g. config/app.xml becomes /config/app.xml.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // absolute resource name, resolved relative to the class path root
        resource = getClass().getResource(path);
        if (resource == null) {
            throw new IOException("cannot find resource: " + path);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Connects lazily, so callers may skip connect.
        if (resource == null)
            connect();
        return resource.openStream();
    }
}
