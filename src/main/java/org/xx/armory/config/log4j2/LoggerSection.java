/*
 * Settings for one logger: its name, a threshold level that defaults to INFO, and its appender
 * references held as a single string.
 */
package org.xx.armory.config.log4j2;

import org.xx.armory.commons.Validators;

public class LoggerSection {
    private String name = "";
    private String level = "INFO";
    private String appenders = "";

    public LoggerSection() {
    }

    public final String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final String getLevel() {
        return this.level;
    }

    public final void setLevel(String level) {
        // Trimmed and upper-cased like appender levels; the appenders string is stored exactly as
        // given.
        this.level = Validators.notBlank(level, "level").trim().toUpperCase();
    }

    public final String getAppenders() {
        return this.appenders;
    }

    public final void setAppenders(String appenders) {
        this.appenders = appenders;
    }
}
