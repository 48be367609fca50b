/*
 * Checks that PropertyUtils.setProperty writes a value through a bean's setter, and that it throws
 * IllegalStateException for a name the bean has no property for.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PropertyUtilsTest {
    public static final class Bean {
        private int size;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    @Test
    public void setsBeanProperty() {
        final Bean bean = new Bean();
        // The int 3 is passed boxed through the Object-typed argument, and the test expects it to
        // reach the int setter.
        new PropertyUtils().setProperty(bean, "size", 3);
        assertEquals(3, bean.getSize());
    }

    @Test(expected = IllegalStateException.class)
    public void unknownPropertyThrows() {
        // Bean exposes only size, so "colour" matches nothing.
        new PropertyUtils().setProperty(new Bean(), "colour", "red");
    }
}
