/*
 * Holds a named key as raw bytes; the value starts null, and the array is stored and returned as
 * the same reference, never copied.
 */
package org.xx.armory.config.security;

public final class KeySection {
    private String name = "";
    private byte[] value;

    public KeySection() {
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final byte[] getValue() {
        return this.value;
    }

    public final void setValue(byte[] value) {
        this.value = value;
    }
}
