/*
 * Mutable holder for one named Redis setting: a URI, a timeout and an enable flag, each read and
 * written through plain getters and setters.
 */
package org.xx.armory.config.data;

import org.xx.armory.config.NamedSection;

public final class RedisSection implements NamedSection {
    /**
     * The name and URI start empty rather than null, so readers get an empty string until they are
     * set.
     */
    private String name = "";
    private boolean enabled = true;
    private String uri = "";
    /**
     * Stays zero unless set, and setTimeout accepts any int, including negative values.
     */
    private int timeout;

    public RedisSection() {
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getUri() {
        return this.uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
