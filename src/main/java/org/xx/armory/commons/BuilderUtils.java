/*
 * Creates objects by reflection, either through a class's public no-argument constructor followed
 * by setting bean properties from a Properties set, or through a static factory method that
 * receives those Properties. build picks the path and wraps checked reflective failures in an
 * IllegalStateException; constructors found by class name are cached so repeated builds of the
 * same name skip Class.forName.
 */
package org.xx.armory.commons;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.WeakHashMap;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.xx.armory.config.ConfigurationException;

public final class BuilderUtils
{
    /**
     * Maps a trimmed class name to its public no-argument constructor, with weakly held keys.
     */
    private static final WeakHashMap<String, Constructor<?>> CONSTRUCTORS_CACHE = new WeakHashMap<>();

    private BuilderUtils()
    {
        throw new UnsupportedOperationException();
    }

    public static Object build(String className, String factoryName, Properties properties)
    {
        className = StringUtils.trimToEmpty(className);
        factoryName = StringUtils.trimToEmpty(factoryName);

        try
        {
            // A non-blank factory name takes precedence, so className is ignored whenever both are
            // given.
            if (factoryName.isEmpty())
                return buildDirectly(className, properties);
            else
                return buildFromFactory(factoryName, properties);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException("cannot build object", ex);
        }
    }

    public static Object buildDirectly(String className, Properties properties)
        throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException
    {
        className = Validators.notBlank(className, "className").trim();
        Constructor<?> constructor = CONSTRUCTORS_CACHE.get(className);

        if (constructor == null)
        {
            // getConstructor finds only a public constructor taking no arguments; otherwise
            // NoSuchMethodException propagates.
            constructor = Class.forName(className).getConstructor();
            if (constructor == null)
                throw new ConfigurationException("cannot found no-arguments constructor: " + className + ".<init>()");
            constructor.setAccessible(true);
            CONSTRUCTORS_CACHE.put(className, constructor);
        }

        Object obj = constructor.newInstance();

        // Apply properties if any
        if (properties != null && !properties.isEmpty())
        {
            for (String key : properties.stringPropertyNames())
            {
                String value = properties.getProperty(key, "");
                // Each string value is converted to the bean property's declared type before being
                // set, so "30" for an int property becomes 30.
                PropertyUtils.setProperty(obj, key, ConvertUtils.convert(value, PropertyUtils.getPropertyType(obj, key)));
            }
        }
        return obj;
    }

    public static Object buildFromFactory(String factoryName, Properties properties)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        factoryName = Validators.notBlank(factoryName, "factoryName").trim();
        // The text after the last dot is the method name: "a.b.Factory.create" yields class
        // "a.b.Factory" and method "create".
        int p = factoryName.lastIndexOf('.');
        if (p >= 0)
        {
            String factoryClassName = factoryName.substring(0, p);
            String factoryMethodName = factoryName.substring(p + 1);
            Class<?> factoryClass = Class.forName(factoryClassName);
            // The method must be public and take one Properties argument, and invoking it with a
            // null target requires it to be static.
            Method factoryMethod = factoryClass.getMethod(factoryMethodName, Properties.class);
            factoryMethod.setAccessible(true);
            return factoryMethod.invoke(null, properties);
        }
        else
        {
            throw new IllegalArgumentException("argument \"factoryName\" does not contain method name");
        }
    }
}
