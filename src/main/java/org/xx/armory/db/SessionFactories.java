/*
 * Maps provider names to callables that build SessionFactory instances by reflection. The table is
 * filled once in the static initializer with three provider keys, each bound to a public
 * no-argument constructor found by class name. createFactory trims and lowercases the requested
 * name, looks it up and calls the matching constructor, so every call yields a new factory.
 */
package org.xx.armory.db;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.SysUtils;
import org.xx.armory.commons.Validators;

/**
 * 会话工厂制造车间.
 */
public final class SessionFactories {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionFactories.class);
    private static final Map<String, Callable<SessionFactory>> factories;

    static {
        factories = initializeFactoryFactories();
    }

    private SessionFactories() {
        throw new UnsupportedOperationException();
    }

    private static Map<String, Callable<SessionFactory>> initializeFactoryFactories() {
        final var packageName = SessionFactories.class.getPackage().getName();
        final Map<String, Callable<SessionFactory>> ret = new HashMap<>();
        ret.put("derby", registerFactory(packageName + ".impl.DerbySessionFactory"));
        ret.put("mysql", registerFactory(packageName + ".impl.MySqlSessionFactory"));
        ret.put("oracle", registerFactory(packageName + ".impl.OracleSessionFactory"));
        return ret;
    }

    private static Callable<SessionFactory> registerFactory(String factoryName) {
        factoryName = Validators.notBlank(factoryName, "factoryName").trim();
        try {
            // A class that cannot be loaded, is not a SessionFactory or has no public no-argument
            // constructor is only logged, and its key is stored with a null value.
            final var clazz = Class.forName(factoryName).asSubclass(SessionFactory.class);
            final var constructor = clazz.getConstructor();
            constructor.setAccessible(true);
            return () -> constructor.newInstance();
        } catch (final ReflectiveOperationException | ClassCastException ex) {
            LOGGER.warn("cannot register factory {}, {}", factoryName, SysUtils.dumpException(ex));
        }
        return null;
    }

    /**
     * 根据给定的数据库驱动提供者创建一个新的数据库会话工厂.
     *
     * @param providerName 数据库驱动提供者名称, 如 derby, mysql 或 oracle, 不区分大小写
     *
     * @return 数据库会话工厂
     */
    public static SessionFactory createFactory(String providerName) {
        // For example, " MySQL " becomes "mysql" before the lookup.
        providerName = Validators.notBlank(providerName, "providerName").trim().toLowerCase();
        final var factoryFactory = factories.get(providerName);
        // A provider whose registration failed maps to null, so it is reported as unknown, just
        // like a name that was never registered.
        if (factoryFactory != null) {
            try {
                return factoryFactory.call();
            } catch (final Exception ex) {
                throw new IllegalStateException("cannot create session factory: " + providerName, ex);
            }
        } else {
            throw new IllegalArgumentException("unknown provider: " + providerName);
        }
    }
}
