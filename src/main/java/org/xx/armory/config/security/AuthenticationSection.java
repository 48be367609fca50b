/*
 * Plain holder for an authentication hash salt and a default password, both starting as empty
 * strings and stored exactly as set, with no checks.
 */
package org.xx.armory.config.security;

public final class AuthenticationSection {
    private String hashSalt = "";
    private String defaultPassword = "";

    public AuthenticationSection() {
    }

    public final String getHashSalt() {
        return this.hashSalt;
    }

    public final void setHashSalt(String hashSalt) {
        this.hashSalt = hashSalt;
    }

    public final String getDefaultPassword() {
        return this.defaultPassword;
    }

    public final void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }
}
