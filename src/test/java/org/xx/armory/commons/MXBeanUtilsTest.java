/*
 * Registers a lambda-backed MXBean with the platform MBean server, reads it back, removes it, and
 * checks that removing an unknown name fails.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.Test;

public class MXBeanUtilsTest {
    public interface CounterMXBean {
        int getCount();
    }

    @Test
    public void registersAndUnregistersBeans() throws Exception {
        final ObjectName name = new ObjectName("org.xx.armory:type=Test,name=counter");
        // The domain, type and name arguments form the same ObjectName as above; getCount is
        // exposed as attribute "Count".
        MXBeanUtils.registerMBean((CounterMXBean) () -> 42, "org.xx.armory", "Test", "counter");
        assertEquals(42, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Count"));
        MXBeanUtils.unregisterMBean("org.xx.armory", "Test", "counter");
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
    }

    @Test(expected = IllegalStateException.class)
    public void unregisteringUnknownBeanThrows() {
        // Unregistering a name that was never registered throws IllegalStateException.
        MXBeanUtils.unregisterMBean("org.xx.armory", "", "nothing");
    }
}
