/*
 * Gathers the logging setup: an optional root logger plus ordered sets of loggers and appenders,
 * exposed read-only so that additions go through the add methods.
 */
package org.xx.armory.config.log4j2;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xx.armory.commons.Validators;

public final class Log4j2Section {
    private final Set<LoggerSection> loggers;
    private final Set<AppenderSection> appenders = new LinkedHashSet<>();
    /**
     * Stays null until setRoot is called.
     */
    private RootLoggerSection root;

    public Log4j2Section() {
        // Insertion-ordered sets keep loggers and appenders in the order they were added; the same
        // instance added twice is kept once.
        this.loggers = new LinkedHashSet<>();
    }

    public RootLoggerSection getRoot() {
        return this.root;
    }

    public void setRoot(RootLoggerSection root) {
        this.root = root;
    }

    public final Set<AppenderSection> getAppenders() {
        return Collections.unmodifiableSet(this.appenders);
    }

    public final Set<LoggerSection> getLoggers() {
        return Collections.unmodifiableSet(this.loggers);
    }

    public final void addLogger(LoggerSection item) {
        this.loggers.add(Validators.notNull(item, "item"));
    }

    public final void addAppender(AppenderSection item) {
        this.appenders.add(Validators.notNull(item, "item"));
    }
}
