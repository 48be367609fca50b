/*
 * Looks up data sources by name, building each one on first request from the configuration's data
 * source section and caching it in a process-wide concurrent map. Later calls with the same
 * trimmed name return the cached instance. A build or initialization failure throws and leaves
 * nothing cached, so the next call tries again.
 */
package org.xx.armory.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.BuilderUtils;
import org.xx.armory.commons.LifeCycle;
import org.xx.armory.commons.Validators;
import org.xx.armory.config.ConfigurationManager;

/**
 * 数据源储藏室，全局唯一的数据源管理工具，通过数据源名称提供程序的数据源。
 */
public final class DataSourceStorage {
    /**
     * Keyed by the trimmed name, so " main " and "main" share one entry.
     */
    private static final Map<String, DataSource> DATA_SOURCE_MAP = new ConcurrentHashMap<>();

    private DataSourceStorage() {
    }

    private static Logger getLogger() {
        return LoggerFactory.getLogger(DataSourceStorage.class);
    }

    /**
     * 根据数据源名称获取数据源，首次获取时根据配置创建并缓存。
     *
     * @param name 数据源名称
     *
     * @return 数据源
     */
    public static DataSource getDataSource(String name) {
        name = Validators.notBlank(name, "name").trim();
        // computeIfAbsent runs createDataSource at most once per key, even under concurrent calls.
        return DATA_SOURCE_MAP.computeIfAbsent(name, DataSourceStorage::createDataSource);
    }

    private static DataSource createDataSource(final String name) {
        final var dataSourceSection = ConfigurationManager.getConfiguration().getData().getDataSource(name);
        if (dataSourceSection == null) {
            throw new IllegalStateException("cannot find data source: " + name);
        }
        getLogger().trace("find data source: {}", name);
        final var result = (DataSource)BuilderUtils.build(dataSourceSection.getClassName(), dataSourceSection.getFactoryName(), dataSourceSection.properties());
        // Sources that implement LifeCycle are initialized before being cached, and a failure
        // surfaces as IllegalStateException carrying the name.
        if (result instanceof LifeCycle lifeCycle) {
            try {
                lifeCycle.initialize();
            } catch (Exception ex) {
                throw new IllegalStateException("cannot initialize data source: " + name, ex);
            }
        }
        getLogger().trace("data source created: {}", result);
        return result;
    }
}
