/*
 * Keeps an ordered list of enabled decorator settings that allows duplicates, and hands out copies
 * filtered again by each decorator's enabled flag.
 */
package org.xx.armory.config.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.xx.armory.commons.Validators;
import org.xx.armory.config.NamedPropertiesSection;

public final class ServiceSection {
    private final List<NamedPropertiesSection> decorators = new ArrayList<>();

    public ServiceSection() {
    }

    public List<NamedPropertiesSection> getDecorators() {
        // Builds a new list on each call, so callers cannot change the stored decorators through
        // it.
        return this.decorators.stream().filter(NamedPropertiesSection::isEnabled).collect(Collectors.toList());
    }

    public void addDecorator(NamedPropertiesSection decorator) {
        Validators.notNull(decorator, "decorator");
        if (decorator.isEnabled()) {
            this.decorators.add(decorator);
        }

    }
}
