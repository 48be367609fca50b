/*
 * A named properties section that adds nothing to NamedPropertiesSection except its own type.
 */
package org.xx.armory.config.app;

import org.xx.armory.config.NamedPropertiesSection;

public final class CategorySection extends NamedPropertiesSection {
    public CategorySection() {
    }
}
