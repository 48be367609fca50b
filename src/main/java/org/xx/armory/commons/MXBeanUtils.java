/*
 * Registers an object with the platform MBean server, or removes one, under a JMX object name
 * built from a domain, an optional type and a required name. Domain and type are trimmed and null
 * becomes empty; the name must not be blank and is trimmed. JMException from the server is
 * rethrown as IllegalStateException with the three parts in the message. To unregister, the caller
 * must pass parts that produce the same name as at registration.
 */
package org.xx.armory.commons;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;

public final class MXBeanUtils {
    
    private MXBeanUtils() {
        // constructor
    }
    
    // ------------------------------------------------------------------------
    
    public static void registerMBean(Object bean, String domain, String type, String name) {
        Validators.notNull(bean, "bean");
        domain = StringUtils.trimToEmpty(domain);
        type = StringUtils.trimToEmpty(type);
        name = Validators.notBlank(name, "name").trim();
        try {
            String objectName;
            // With domain "app" and name "cache", type "Pool" gives "app:type=Pool,name=cache" and
            // an empty type gives "app:name=cache". An empty domain refers to the server's default
            // domain.
            if (!type.isEmpty()) {
                objectName = domain + ":type=" + type + ",name=" + name;
            } else {
                objectName = domain + ":name=" + name;
            }
            ManagementFactory
                    .getPlatformMBeanServer()
                    .registerMBean(bean, new ObjectName(objectName));
        } catch (JMException ex) {
            throw new IllegalStateException(
                    "cannot register MBean: domain=" + domain + ",type=" + type + ",name=" + name,
                    ex
            );
        }
    }
    
    public static void unregisterMBean(String domain, String type, String name) {
        domain = StringUtils.trimToEmpty(domain);
        type = StringUtils.trimToEmpty(type);
        name = Validators.notBlank(name, "name").trim();
        try {
            String objectName;
            if (!type.isEmpty()) {
                objectName = domain + ":type=" + type + ",name=" + name;
            } else {
                objectName = domain + ":name=" + name;
            }
            ManagementFactory
                    .getPlatformMBeanServer()
                    .unregisterMBean(new ObjectName(objectName));
        } catch (JMException ex) {
            throw new IllegalStateException(
                    "cannot unregister MBean: domain=" + domain + ",type=" + type + ",name=" + name,
                    ex
            );
        }
    }
    
}
