/*
 * Redis appender settings naming a data source and a key, with the appender name defaulting to
 * "redis" and the key to "log4j2".
 */
package org.xx.armory.config.log4j2;

import org.xx.armory.commons.Validators;

public final class RedisAppenderSection extends AppenderSection {
    /**
     * Null until setDataSourceName stores a trimmed name.
     */
    private String dataSourceName;
    private String key;

    public RedisAppenderSection() {
        this.setName("redis");
        this.key = "log4j2";
    }

    public final String getDataSourceName() {
        return this.dataSourceName;
    }

    public final void setDataSourceName(String dataSourceName) {
        this.dataSourceName = Validators.notBlank(dataSourceName, "dataSourceName").trim();
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
