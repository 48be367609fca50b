package org.xx.armory.config.log4j2;

public final class RootLoggerSection extends LoggerSection {
    public RootLoggerSection() {
        // This calls the no-op override, so the name stays "" from LoggerSection.
        this.setName("");
    }

    // The root logger always keeps an empty name.
    public final void setName(String name) {
    }
}
