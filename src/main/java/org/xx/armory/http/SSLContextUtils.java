package org.xx.armory.http;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * Utils methods to manipulate SSL Context.
 */
public final class SSLContextUtils {

    /**
     * A <code>SSL</code> context which checks certificates with the platform default trust managers.
     */
    private static final SSLContext DEFAULT_TRUST_CONTEXT = createDefaultTrustContext();

    private SSLContextUtils() {

    }

    /**
     * @return the shared <code>SSL</code> context
     */
    public static SSLContext ignoreCert() {
        // Every caller gets the same context instance, built once when the class loads.
        return DEFAULT_TRUST_CONTEXT;
    }

    /**
     * Create the shared <code>SSL</code> context with the platform default trust managers.
     * 
     * @return created <code>SSL</code> context.
     * @throws IllegalStateException when anything goes wrong with creating context.
     */
    private static SSLContext createDefaultTrustContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null trust managers make JSSE use the platform default trust managers. The empty
            // KeyManager array supplies no client certificate.
            sslContext.init(new KeyManager[0], null, new SecureRandom());
            return sslContext;
        } catch (Exception ex) {
            throw new IllegalStateException("cannot create SSL CONTEXT", ex);
        }
    }
}
