/*
 * Collects enabled data source and Redis settings by name and looks them up again by a trimmed,
 * non-blank name.
 */
package org.xx.armory.config.data;

import java.util.HashMap;
import java.util.Map;

import org.xx.armory.commons.Validators;
import org.xx.armory.config.NamedPropertiesSection;

public final class DataSection {
    private final Map<String, NamedPropertiesSection> dataSources = new HashMap<>();
    private final Map<String, RedisSection> redises = new HashMap<>();

    public DataSection() {
    }

    public final void addDataSource(NamedPropertiesSection section) {
        Validators.notNull(section, "section");
        if (section.isEnabled()) {
            // Disabled sections are never stored, and putIfAbsent keeps the first section
            // registered under a name and ignores later ones.
            this.dataSources.putIfAbsent(section.getName(), section);
        }

    }

    public final void addRedis(RedisSection section) {
        Validators.notNull(section, "section");
        if (section.isEnabled()) {
            this.redises.putIfAbsent(section.getName(), section);
        }

    }

    public NamedPropertiesSection getDataSource(String name) {
        // Only the lookup name is trimmed; a name with no stored match gives null.
        name = Validators.notBlank(name, "name").trim();
        return this.dataSources.get(name);
    }

    public RedisSection getRedis(String name) {
        name = Validators.notBlank(name, "name").trim();
        return this.redises.get(name);
    }
}
