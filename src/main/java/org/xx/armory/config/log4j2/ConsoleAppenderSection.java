/*
 * Console appender settings whose name defaults to "console" and whose target defaults to
 * SYSTEM_OUT.
 */
package org.xx.armory.config.log4j2;

import org.xx.armory.commons.Validators;

public final class ConsoleAppenderSection extends AppenderSection {
    private String target;

    public ConsoleAppenderSection() {
        this.setName("console");
        this.target = "SYSTEM_OUT";
    }

    public final String getTarget() {
        return this.target;
    }

    public final void setTarget(String target) {
        // Normalised like the level: " system_err " is stored as "SYSTEM_ERR".
        this.target = Validators.notBlank(target, "target").trim().toUpperCase();
    }
}
