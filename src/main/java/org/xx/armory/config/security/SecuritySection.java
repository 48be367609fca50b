/*
 * Holds the authentication settings and named key sections, and looks keys up by a trimmed,
 * non-blank name.
 */
package org.xx.armory.config.security;

import java.util.HashMap;
import java.util.Map;

import org.xx.armory.commons.Validators;

public final class SecuritySection {
    private final Map<String, KeySection> keys = new HashMap<>();
    /**
     * Starts as a fresh section, so getAuthentication returns non-null until setAuthentication
     * replaces it.
     */
    private AuthenticationSection authentication = new AuthenticationSection();

    public SecuritySection() {
    }

    public AuthenticationSection getAuthentication() {
        return this.authentication;
    }

    public void setAuthentication(AuthenticationSection authentication) {
        this.authentication = authentication;
    }

    public void addKey(KeySection item) {
        Validators.notNull(item, "item");
        // The first key under a name wins, and no enabled check is made here.
        this.keys.putIfAbsent(item.getName(), item);
    }

    public KeySection getKey(String name) {
        name = Validators.notBlank(name, "name").trim();
        return this.keys.get(name);
    }
}
