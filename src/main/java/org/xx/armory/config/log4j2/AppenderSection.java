/*
 * Base settings shared by the log appenders: a name, an enabled flag, a threshold level, an output
 * pattern and a marker, each with a default set on its field.
 */
package org.xx.armory.config.log4j2;

import org.xx.armory.commons.Validators;
import org.xx.armory.config.NamedSection;

public abstract class AppenderSection implements NamedSection {
    private String name = "";
    private boolean enabled = true;
    private String level = "INFO";
    /**
     * Log4j2 pattern: timestamp, level padded to five characters, class, file and line, then the
     * message and a newline.
     */
    private String layout = "%d{yyyy-MM-dd HH:mm:ss} [%-5p] %C (%F:%L) - %m%n";
    private String marker = "";

    protected AppenderSection() {
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getLevel() {
        return this.level;
    }

    public final void setLevel(String value) {
        // Stored trimmed and upper-cased, so " warn " becomes "WARN"; name, layout and marker are
        // stored exactly as given.
        this.level = Validators.notBlank(value, "value").trim().toUpperCase();
    }

    public final String getLayout() {
        return this.layout;
    }

    public final void setLayout(String value) {
        this.layout = value;
    }

    public final String getMarker() {
        return this.marker;
    }

    public final void setMarker(String value) {
        this.marker = value;
    }
}
